/*
 * Robolectric tests, with native graphics rendering, for widgets that work on their own: where an
 * anchor layout places its children, how a floating action button draws and what it reads aloud,
 * whether a circle drawable restores its canvas, a volume button whose popup slider follows and
 * sets the music stream, and a two-button toggle. Views come from a test layout set on a fresh
 * activity, or are built in code. Helpers draw a view into a bitmap, send a tap, and drain the
 * main looper. The looper has to be drained after clicks, broadcasts and settings changes before
 * their posted work can be seen.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandaloneWidgetsTest {
  /**
   * JUnit makes a new instance for each test method, so each test gets its own set-up activity.
   */
  private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void anchorLayoutPlacesChildrenByAlignment() {
    mActivity.setContentView(R.layout.test_widgets);
    ViewGroup anchor = mActivity.findViewById(R.id.test_anchor);
    anchor.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    // Largest child 100 + margin 6 wide and 50 + margin 8 high, plus 10 padding on each side.
    assertEquals(126, anchor.getMeasuredWidth());
    assertEquals(78, anchor.getMeasuredHeight());
    // The anchor is laid out at its measured size so the children's positions can be read.
    anchor.layout(0, 0, 126, 78);
    assertBounds(anchor.getChildAt(0), 14, 12);
    assertBounds(anchor.getChildAt(1), 10 + 23, 10 + 14);
    // Child 2 sits against the bottom-right padding: 126 - 10 = 116 and 78 - 10 = 68, less its
    // margins and its 100 x 50 size, gives left 10 and top 10.
    assertBounds(anchor.getChildAt(2), 116 - 6 - 100, 68 - 8 - 50);
    // A match-parent child fills the space inside the padding, less its own 5 px margins.
    assertEquals(126 - 20 - 10, anchor.getChildAt(3).getWidth());
    assertEquals(78 - 20 - 10, anchor.getChildAt(3).getHeight());
  }

  @Test
  public void floatingActionButtonDrawsCircleAndIcon() {
    mActivity.setContentView(R.layout.test_widgets);
    FloatingActionButton fab = mActivity.findViewById(R.id.test_fab);
    fab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    assertEquals(56, fab.getMeasuredWidth());
    assertEquals(56, fab.getMeasuredHeight());
    assertEquals(6f, fab.getElevation(), 0f);
    fab.layout(0, 0, 56, 56);
    // For a 56 px view, (28, 28) is the centre of the circle and the icon.
    Bitmap shown = draw(fab);
    assertEquals(Color.WHITE, shown.getPixel(28, 28));   // icon, 20 x 10 centred
    assertEquals(Color.BLUE, shown.getPixel(28, 20));    // circle above the icon
    assertEquals(Color.BLUE, shown.getPixel(12, 28));    // circle left of the icon
    // An alpha of 0 at the corner shows the area outside the circle stays transparent.
    assertEquals(0, Color.alpha(shown.getPixel(2, 2)));  // outside the circle

    fab.setEnabled(false);
    // Disabling changes how the icon draws; the test only checks that the centre is no longer
    // white.
    assertNotEquals(Color.WHITE, draw(fab).getPixel(28, 28));

    AccessibilityEvent event = AccessibilityEvent.obtain();
    fab.onPopulateAccessibilityEvent(event);
    // The expected text is the event's text list printed with List.toString, which adds the
    // brackets.
    assertEquals("[Action button]", event.getText().toString());
  }

  @Test
  public void circleDrawableRestoresTheCanvasItDrawsOn() {
    CircleDrawableWithShadow circle = new CircleDrawableWithShadow(mActivity.getResources());
    circle.setBounds(0, 0, 56, 56);
    circle.setCustomBackground(new ColorDrawable(Color.RED));
    // The drawable is drawn once in the empty (disabled) state and once enabled. After each draw,
    // a save count of 1 and a full clip show that every save made during drawing was restored.
    for (int[] state : new int[][] {{}, {android.R.attr.state_enabled}}) {
      circle.setState(state);
      Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
      circle.draw(canvas);
      assertEquals(1, canvas.getSaveCount());
      assertEquals(new Rect(0, 0, 100, 100), canvas.getClipBounds());
    }
  }

  @Test
  public void volumeButtonFollowsAndSetsMusicVolume() throws InterruptedException {
    AudioManager audio = mActivity.getSystemService(AudioManager.class);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // The music stream is set to a third of its maximum before inflation, so the button's first
    // colour reflects that level.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);
    mActivity.setContentView(R.layout.test_widgets);
    VolumeButton button = mActivity.findViewById(R.id.test_volume);
    idle();
    assertEquals(mActivity.getColor(android.R.color.holo_orange_dark), shownColor(button));

    button.performClick();
    assertTrue(button.mPopup.isShowing());
    VerticalSeekBar slider = button.mPopup.getContentView().findViewById(R.id.volume_vertical_seekbar);
    // The slider's progress is the volume scaled to the slider's range with integer division. For
    // example, a volume of 5 out of 15 on a 100-step slider gives 5 * 100 / 15 = 33.
    assertEquals(max / 3 * slider.getMax() / max, slider.getProgress());
    // A system settings change closes an open popup once the looper runs.
    mActivity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
    idle();
    assertFalse(button.mPopup.isShowing());

    button.performClick();
    // A screen-off broadcast closes the popup too.
    mActivity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    idle();
    assertFalse(button.mPopup.isShowing());

    button.performClick();
    // The slider is given a 300 px height so that y 0 maps to its top, the loudest, and y 300 to
    // its bottom.
    slider.layout(0, 0, 40, 300);
    touch(slider, 0);   // the top: the loudest
    assertEquals(slider.getMax(), slider.getProgress());
    assertEquals(mActivity.getColor(android.R.color.holo_green_dark), shownColor(button));
    // The stream volume is written off the main thread, so the test polls for up to five seconds.
    long end = System.currentTimeMillis() + 5000;
    while (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max) {
      assertTrue("volume not set", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
    touch(slider, 300);  // the bottom: mute
    assertEquals(mActivity.getColor(android.R.color.black), shownColor(button));
    // Clicking the button while the popup is open closes it.
    button.performClick();
    assertFalse(button.mPopup.isShowing());
  }

  @Test
  public void downloadedToggleKeepsOneCheckedAndTellsWhich() {
    DownloadedToggle toggle = new DownloadedToggle(mActivity);
    ToggleButton all = toggle.findViewById(DownloadedToggle.ALL_BUTTON_ID);
    ToggleButton downloaded = toggle.findViewById(DownloadedToggle.DOWNLOADED_BUTTON_ID);
    assertEquals("All", all.getText().toString());
    assertEquals("Downloaded", downloaded.getText().toString());
    assertTrue(all.isChecked());
    assertFalse(downloaded.isChecked());
    List<Integer> told = new ArrayList<>();
    toggle.setOnToggleListener((source, checkedId) -> told.add(checkedId));

    // The second click on the already checked button leaves it checked and does not call the
    // listener. That is why the listener sees exactly two ids.
    downloaded.performClick();
    downloaded.performClick();
    assertTrue(downloaded.isChecked());
    assertFalse(all.isChecked());
    all.performClick();
    assertTrue(all.isChecked());
    assertFalse(downloaded.isChecked());
    assertEquals(List.of(DownloadedToggle.DOWNLOADED_BUTTON_ID, DownloadedToggle.ALL_BUTTON_ID), told);

    // The toggle refuses to have children added or removed, so it keeps its two buttons.
    assertThrows(UnsupportedOperationException.class, () -> toggle.addView(new View(mActivity)));
    assertThrows(UnsupportedOperationException.class, () -> toggle.removeView(all));
    assertEquals(2, toggle.getChildCount());
  }

  /**
   * Only the top-left corner is compared; sizes are checked separately.
   */
  private static void assertBounds(View child, int left, int top) {
    assertEquals(left, child.getLeft());
    assertEquals(top, child.getTop());
  }

  private static Bitmap draw(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  private static int shownColor(VolumeButton button) {
    // This assumes the button's drawable is a ColorDrawable; any other drawable throws
    // ClassCastException.
    return ((ColorDrawable) button.getDrawable()).getColor();
  }

  private static void touch(View view, float y) {
    long time = SystemClock.uptimeMillis();
    // Down and up go to the same point at x 20, with the same timestamp, so the pair acts as a
    // tap.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 20, y, 0));
    idle();
  }

  private static void idle() {
    // This runs every task that is due on the paused main looper, including posted callbacks and
    // broadcast delivery.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
