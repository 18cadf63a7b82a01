/*
 * Builds the example screen under Robolectric with native drawing and fills a row container and a
 * cover container with badges. It then prints what each control shows, saves a screenshot, and
 * presses the confirm key on the row to print the chooser dialog's items. The order of steps
 * matters. applyState only records a state and requests layout, so the main looper must idle
 * before badges exist to be printed or drawn. The window must also leave touch mode before the row
 * can take focus and the key.
 */
package amazon.fluid;

import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.widget.ClickableState;
import amazon.fluid.widget.ContentStateFactory;
import amazon.fluid.widget.CoverStateContainer;
import amazon.fluid.widget.DownloadedToggle;
import amazon.fluid.widget.FloatingActionButton;
import amazon.fluid.widget.ProgressState;
import amazon.fluid.widget.RowStateContainer;
import amazon.fluid.widget.State;
import amazon.fluid.widget.StateContainer;
import amazon.fluid.widget.TextState;
import amazon.fluid.widget.VolumeButton;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fluid library's example: one screen with each control, badges applied to a row and a cover.
 * Prints what each shows, writes target/FluidExample.png, then presses the row's confirm key and
 * prints the chooser. Not named like a test: run it with `mvn test -Dtest=FluidExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FluidExample {
    @Test
    public void show() throws Exception {
        // The activity is driven through create, start and resume, so its window exists for
        // layout, drawing and key dispatch.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Half the music stream's maximum, rounded down by integer division (a maximum of 15 gives
        // 7), is set before the screen is inflated.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        // The test theme supplies the styled attributes the layout's views resolve. With no
        // parent, the root's layout params come from setContentView.
        View screen = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.TestTheme))
                .inflate(R.layout.example_screen, null);
        activity.setContentView(screen);

        RowStateContainer row = screen.findViewById(R.id.example_row);
        row.setCover(R.color.cover);
        row.setOnClickListener(v -> System.out.println("Row opened"));
        // apply returns the new state so callers can set type-specific fields; the count badge is
        // spoken as "3 items" but shows "3".
        apply(row, R.id.f_state_hd, "HD");
        ((TextState) apply(row, R.id.f_state_count, "3 items")).mText = "3";
        progress(apply(row, R.id.f_state_action_progress, null), 30);
        ((ClickableState) apply(row, R.id.f_state_play, "Play")).mClickListener =
                v -> System.out.println("Play clicked");

        CoverStateContainer cover = screen.findViewById(R.id.example_cover);
        apply(cover, R.id.f_state_downloaded, "Downloaded");
        apply(cover, R.id.f_state_new, null);
        apply(cover, R.id.f_state_audible, null);
        progress(apply(cover, R.id.f_state_content_progress, null), 64);
        // Idling runs the layout that applyState requested. During it the containers bring their
        // presenters up to date, so the badges below are real views.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadedToggle toggle = screen.findViewById(R.id.example_toggle);
        ToggleButton all = toggle.findViewById(DownloadedToggle.ALL_BUTTON_ID);
        // One of the two toggles is taken as checked; if "all" isn't, the downloaded one is
        // reported.
        ToggleButton checked = all.isChecked() ? all : toggle.findViewById(DownloadedToggle.DOWNLOADED_BUTTON_ID);
        System.out.println("DownloadedToggle: checked " + checked.getText());
        VolumeButton volume = screen.findViewById(R.id.example_volume);
        System.out.println("VolumeButton: icon " + shown(volume));
        FloatingActionButton fab = screen.findViewById(R.id.example_fab);
        // The circle colour is printed as eight hex digits, alpha first.
        System.out.printf("FloatingActionButton: %dx%d, circle #%08X%n", fab.getWidth(), fab.getHeight(),
                fab.getCircleColor());
        print("Row", row);
        print("Cover", cover);

        // Drawing the decor view includes the window background. The bitmap takes the decor's
        // laid-out size, so this relies on the layout above; a zero size would make createBitmap
        // throw.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under Maven.
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/FluidExample.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/FluidExample.png");

        // As on a device: a key press takes the window out of touch mode, then the focused row
        // takes the confirm key.
        row.getViewRootImpl().touchModeChanged(false);
        // The touch-mode change must be delivered before requestFocus. In touch mode, a view that
        // isn't focusable in touch mode can't take focus.
        shadowOf(Looper.getMainLooper()).idle();
        row.setFocusable(true);
        row.requestFocus();
        // A down and up pair on the focused row clicks it. The row is expected to open a chooser
        // dialog, whose list is read below.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser's list is the first child of the dialog's content frame.
        ListView chooser = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.f_alert_content)).getChildAt(0);
        System.out.println("Row key press shows the chooser:");
        for (int i = 0; i < chooser.getCount(); i++) {
            System.out.println("  " + chooser.getItemAtPosition(i));
        }
    }

    /**
     * Makes a state of the id through the container's factory, sets its spoken description, and
     * queues it. A null description adds nothing to the merged description. Callers' casts throw
     * if the factory makes another type for that id.
     */
    private static State apply(StateContainer<ContentStateFactory> container, int stateId, String description) {
        State state = container.getStateFactory().createState(stateId);
        state.mContentDescription = description;
        container.getStateTransactionManager().applyState(state);
        return state;
    }

    /**
     * With a max of 100 the progress equals the percent: 30 shows as 30/100. The casts assume a
     * progress state.
     */
    private static void progress(State state, int percent) {
        ((ProgressState) state).setMax(100);
        ((ProgressState) state).setProgress(percent);
    }

    /** Prints each shown badge of the container, in the order they were anchored. */
    private static void print(String name, ViewGroup container) {
        // createAccessibilityNodeInfo makes the container fill a node, whose description holds the
        // container's text joined with its badges'.
        System.out.println(name + " (" + container.createAccessibilityNodeInfo().getContentDescription() + "):");
        printChildren(container, "  ");
    }

    private static void printChildren(ViewGroup group, String indent) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // Groups are entered to reach badges nested in frames; a ListView is treated as a leaf
            // so its rows aren't printed. Only leaf views are checked for visibility.
            if (view instanceof ViewGroup && !(view instanceof ListView)) {
                printChildren((ViewGroup) view, indent);
            } else if (view.getVisibility() == View.VISIBLE && !shown(view).isEmpty()) {
                // Left and top are relative to the view's direct parent, not to the container.
                System.out.println(indent + view.getClass().getSimpleName() + " " + shown(view)
                        + " at " + view.getLeft() + "," + view.getTop());
            }
        }
    }

    /**
     * Progress bars show as progress/max, texts quoted, and colour images as ARGB hex. Anything
     * else gives "", and printChildren skips it.
     */
    private static String shown(View view) {
        if (view instanceof ProgressBar) {
            return ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        } else if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof ColorDrawable) {
            return String.format("#%08X", ((ColorDrawable) ((ImageView) view).getDrawable()).getColor());
        }
        return "";
    }
}
