/*
 * Launches one activity under Robolectric for a person to inspect, with no assertions. It fills
 * Settings from a system property, then starts and settles the activity. It prints the title and a
 * line for each list row, and saves the decor view as a PNG. A recursive describe walks each row's
 * view tree depth-first to build that row's line.
 */
package com.amazon.frameworksettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the activity named by -Dactivity in Robolectric, this app's host here, after putting the
 * -Dsettings values ("global:key=value;secure:key=value;system:key=value") into Settings. Prints
 * what the screen shows and writes it to target/&lt;activity&gt;.png. Not named like a test, so
 * only `mvn test -Dtest=Launcher -Dactivity=...` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Entries are split on ';' and empty entries are skipped, so an unset property or a
        // trailing ';' adds nothing. Both splits use a limit of 2, so "global:k=a=b" stores "a=b"
        // under key k in the global table.
        for (String entry : System.getProperty("settings", "").split(";")) {
            if (entry.isEmpty()) continue;
            String[] table = entry.split(":", 2);
            String[] pair = table[1].split("=", 2);
            switch (table[0]) {
                case "global": Settings.Global.putString(resolver, pair[0], pair[1]); break;
                case "secure": Settings.Secure.putString(resolver, pair[0], pair[1]); break;
                case "system": Settings.System.putString(resolver, pair[0], pair[1]); break;
                default: throw new IllegalArgumentException("Unknown settings table: " + table[0]);
            }
        }
        // The property must name an Activity subclass on the test classpath; otherwise this line
        // throws and the run fails.
        Class<? extends Activity> type = Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The main looper is drained so that posted work, such as filling the list, is done before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getTitle());
        // Only the rows the list has created as children are printed.
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // describe starts the title with a space, which trim removes.
            System.out.println("- " + describe(list.getChildAt(i), new StringBuilder()).toString().trim());
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size into an ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The file name is the activity's simple class name, relative to the working directory.
        String file = "target/" + type.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }

    /** Appends what one preference row shows: its texts, then each control's state. */
    private static StringBuilder describe(View view, StringBuilder out) {
        // Views that are not visible are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Checkable is tested first. A Switch is also a TextView, so this order makes it report
        // its state rather than its text.
        if (view instanceof Checkable) {
            out.append(" [checked=").append(((Checkable) view).isChecked())
                    .append(", enabled=").append(view.isEnabled()).append(']');
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            out.append(" [progress=").append(bar.getProgress()).append('/').append(bar.getMax())
                    .append(", enabled=").append(bar.isEnabled()).append(']');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            // The title is preceded by a space and any other text by " | ". A row titled A with
            // summary B prints as "A | B".
            out.append(view.getId() == android.R.id.title ? " " : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
