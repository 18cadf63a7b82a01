/*
 * Tests for the row and cover state containers. Each state is made by the container's factory from
 * an id and applied through the container's transaction manager. The container is then measured
 * and laid out at a fixed size before its badge views are read. The describe helpers turn each
 * badge into a string: a hex colour, its text, progress/max, or "gone". This lets a whole badge
 * region be compared as one list. Click listeners append to a shared list, so tests can check
 * which badge was clicked.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.fluid.R;
import amazon.fluid.app.AlertDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StateContainersTest {
  private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
  /**
   * Layouts are inflated through this themed wrapper so that their styled attributes resolve from
   * the test theme.
   */
  private final Context mThemed = new ContextThemeWrapper(mActivity, R.style.TestTheme);
  private final List<String> mClicks = new ArrayList<>();

  @Test
  public void rowShowsStatesInTheirRegions() {
    RowStateContainer row = (RowStateContainer) LayoutInflater.from(mThemed).inflate(R.layout.test_row, null);
    mActivity.setContentView(row);
    State hd = apply(row, R.id.f_state_hd);
    State downloaded = apply(row, R.id.f_state_downloaded);
    MarketPlaceState prime = (MarketPlaceState) apply(row, R.id.f_state_prime);
    // The marketplace is set after the state is applied, and the layout below still shows the
    // Spanish prime colour.
    prime.mMarketPlace = MarketPlaceMetadata.MarketPlace.SPAIN;
    for (int id : new int[] {R.id.f_state_selected, R.id.f_state_readable, R.id.f_state_audible}) {
      apply(row, id);
    }
    TextState count = (TextState) apply(row, R.id.f_state_count);
    count.mText = "3";
    ((TextState) apply(row, R.id.f_state_published_date)).mText = "2026";
    for (int id : new int[] {R.id.f_state_new, R.id.f_state_sample, R.id.f_state_saved,
        R.id.f_state_queued, R.id.f_state_keep, R.id.f_state_ready_now}) {
      apply(row, id);
    }
    State contentProgress = apply(row, R.id.f_state_content_progress);
    // Content progress of 1 out of 4 appears as "25%", the last badge in the secondary region.
    progress(contentProgress, 1, 4);
    for (int id : new int[] {R.id.f_state_cancel, R.id.f_state_play, R.id.f_state_alert, R.id.f_state_retry}) {
      ((ClickableState) apply(row, id)).mClickListener = v -> mClicks.add("clicked " + id);
    }
    State actionProgress = apply(row, R.id.f_state_action_progress);
    progress(actionProgress, 40, 80);
    // Badges are only read after a measure and layout pass at a fixed 320 x 64.
    layout(row, 320, 64);

    assertEquals(List.of(color(R.color.badge_hd), color(R.color.badge_downloaded), color(R.color.badge_prime_es)),
        shown(row, R.id.f_primary_badge_container));
    assertEquals(List.of(color(R.color.badge_selected), color(R.color.badge_readable), color(R.color.badge_audible),
        "3", "2026", "New", "Sample", "Saved", "Queued", "Keep", "gone", "25%"),
        shown(row, R.id.f_secondary_badge_container));
    String click = color(R.color.badge_click);
    // The four clickable states share one colour. The action progress shows its raw values, 40/80.
    assertEquals(List.of(click, click, click, click, "progress 40/80"), shown(row, R.id.f_tertiary_badge_container));

    ViewGroup tertiary = row.findViewById(R.id.f_tertiary_badge_container);
    // Child 1 is the play state, the second one applied in the clickable loop. The recorded click
    // proves its listener is attached.
    tertiary.getChildAt(1).performClick();
    assertEquals(List.of("clicked " + R.id.f_state_play), mClicks);
    View progress = tertiary.getChildAt(4);
    Drawable actionDrawable = ((ProgressBar) ((ViewGroup) progress).getChildAt(0)).getProgressDrawable();
    // 40 out of 80 is read aloud as "50%".
    assertEquals("50%", progress.getContentDescription().toString());
    // Applying ready-to-use puts its label before the action progress description and gives the
    // bar a different progress drawable. The drawable is compared by reference.
    apply(row, R.id.f_state_ready_to_use);
    layout(row, 320, 64);
    assertEquals("Ready to use, 50%", progress.getContentDescription().toString());
    assertTrue(actionDrawable != ((ProgressBar) ((ViewGroup) progress).getChildAt(0)).getProgressDrawable());

    // Changing a field on an applied state shows only after the state is reapplied. The row's
    // description then joins the shown badges' descriptions with commas.
    hd.mContentDescription = "HD";
    row.getStateTransactionManager().applyState(hd);
    layout(row, 320, 64);
    assertEquals("HD, Prime, Spain, Ready to use, 50%",
        row.createAccessibilityNodeInfo().getContentDescription().toString());
    // Without a positive max there is no percent to show or read.
    for (State state : new State[] {contentProgress, actionProgress}) {
      progress(state, 1, 0);
      row.getStateTransactionManager().applyState(state);
    }
    layout(row, 320, 64);
    // The content percent badge stays at index 11 but now shows empty text.
    assertEquals("", shown(row, R.id.f_secondary_badge_container).get(11));
    assertEquals("Ready to use", progress.getContentDescription().toString());

    // Removing every primary state hides the primary region. Removing the count moves "2026" from
    // index 4 to index 3.
    for (State state : new State[] {hd, downloaded, prime, count}) {
      row.getStateTransactionManager().removeState(state);
    }
    layout(row, 320, 64);
    assertEquals(View.GONE, row.findViewById(R.id.f_primary_badge_container).getVisibility());
    assertEquals("2026", shown(row, R.id.f_secondary_badge_container).get(3));

    row.setCover(R.color.cover);
    // A colour resource given as the cover appears in the row image as a ColorDrawable of that
    // colour.
    assertEquals(color(R.color.cover), describe(row.findViewById(R.id.f_row_image)));
    row.setOnClickListener(v -> mClicks.add("row"));
    row.performClick();
    // After the click, Robolectric's latest dialog is an AlertDialog.
    assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
  }

  @Test
  public void coverShowsStatesWhereTheirStylesAnchorThem() {
    CoverStateContainer cover =
        (CoverStateContainer) LayoutInflater.from(mThemed).inflate(R.layout.test_cover, null);
    mActivity.setContentView(cover);
    State sample = apply(cover, R.id.f_state_sample);
    apply(cover, R.id.f_state_saved);
    apply(cover, R.id.f_state_keep);
    apply(cover, R.id.f_state_readable);
    State contentProgress = apply(cover, R.id.f_state_content_progress);
    progress(contentProgress, 1, 2);
    State readyNow = apply(cover, R.id.f_state_ready_now);
    progress(apply(cover, R.id.f_state_action_progress), 3, 4);
    ((ClickableState) apply(cover, R.id.f_state_play)).mClickListener = v -> mClicks.add("play");
    layout(cover, 120, 180);

    // Sample and saved share the sash presenter; keep has one of its own.
    assertEquals(7, cover.getChildCount());
    assertEquals(List.of("Keep"), shown((ViewGroup) cover.getChildAt(2)));
    TextView immersion = (TextView) cover.getChildAt(3);
    // Content progress of 1 out of 2 gives "50%". It is drawn on the readable badge, which keeps
    // the readable colour and reads the percent before "Readable".
    assertEquals("50%", immersion.getText().toString());
    assertEquals(color(R.color.badge_readable), color(immersion.getBackground()));
    assertEquals("50%, Readable", immersion.getContentDescription().toString());
    assertEquals(List.of(color(R.color.badge_ready_now), "Ready now"), shown((ViewGroup) cover.getChildAt(4)));
    View progress = cover.getChildAt(5);
    // The action progress fills the whole 120 x 180 cover.
    assertEquals(120, progress.getWidth());
    assertEquals(180, progress.getHeight());
    View play = cover.getChildAt(6);
    // The 24 px play badge is centred, then moved by 5 and 7: (120 - 24) / 2 + 5 = 53 and (180 -
    // 24) / 2 + 7 = 85.
    assertEquals((120 - 24) / 2 + 5, play.getLeft());
    assertEquals((180 - 24) / 2 + 7, play.getTop());
    play.performClick();
    assertEquals(List.of("play"), mClicks);

    // With sample removed, the shared sash shows only "Saved".
    cover.getStateTransactionManager().removeState(sample);
    ((TextState) readyNow).mText = "Today";
    cover.getStateTransactionManager().applyState(readyNow);
    layout(cover, 120, 180);
    assertEquals(List.of("Saved"), shown((ViewGroup) cover.getChildAt(1)));
    assertEquals("Today", shown((ViewGroup) cover.getChildAt(4)).get(1));
    // A max of 0 empties the percent text, and the description falls back to "Readable".
    progress(contentProgress, 1, 0);
    cover.getStateTransactionManager().applyState(contentProgress);
    layout(cover, 120, 180);
    assertEquals("", immersion.getText().toString());
    assertEquals("Readable", immersion.getContentDescription().toString());
  }

  /**
   * This returns the state so a test can change its fields and reapply it, or remove it.
   */
  private static State apply(StateContainer<ContentStateFactory> container, int stateId) {
    State state = container.getStateFactory().createState(stateId);
    container.getStateTransactionManager().applyState(state);
    return state;
  }

  /**
   * Both casts assume a progress state; the values are only shown after the state is reapplied and
   * laid out again.
   */
  private static void progress(State state, int progress, int max) {
    ((ProgressState) state).setProgress(progress);
    ((ProgressState) state).setMax(max);
  }

  private static void layout(View container, int width, int height) {
    // EXACTLY specs force the container to take the given size, whatever its children request.
    container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, width, height);
  }

  private static List<String> shown(View container, int groupId) {
    return shown((ViewGroup) container.findViewById(groupId));
  }

  /**
   * Each child is described in child order, so list positions match the order of views in the
   * group.
   */
  private static List<String> shown(ViewGroup group) {
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      shown.add(describe(group.getChildAt(i)));
    }
    return shown;
  }

  /** What a badge shows: gone, its text, its progress, its colour, or the sash text it holds. */
  private static String describe(View badge) {
    // Visibility is checked first, so a hidden badge reports "gone" whatever its type.
    if (badge.getVisibility() == View.GONE) {
      return "gone";
    } else if (badge instanceof TextView) {
      return ((TextView) badge).getText().toString();
    } else if (badge instanceof ImageView) {
      return color(((ImageView) badge).getDrawable());
    }
    // Any other badge is taken to be a group. A progress bar as its first child is read as
    // progress/max; otherwise the first child, such as sash text, is described.
    View inner = ((ViewGroup) badge).getChildAt(0);
    return inner instanceof ProgressBar
        ? "progress " + ((ProgressBar) inner).getProgress() + "/" + ((ProgressBar) inner).getMax()
        : describe(inner);
  }

  private String color(int colorRes) {
    // This gives the resolved colour in the same hex form as color(Drawable), so expected and
    // shown strings compare directly.
    return Integer.toHexString(mActivity.getColor(colorRes));
  }

  private static String color(Drawable drawable) {
    return Integer.toHexString(((ColorDrawable) drawable).getColor());
  }
}
