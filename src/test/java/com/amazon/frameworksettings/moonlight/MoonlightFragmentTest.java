/*
 * Tests for the moonlight settings screen: its stored state, when the sliders are enabled, when
 * the automatic row is hidden, the settings writes and metric logs from toggles and sliders, the
 * metrics recorded on stop, and the location link. setUp stores baseline settings; each test
 * adjusts them and then calls launch. Rows are found by title after a forced list layout. Settings
 * writes and metrics finish off the main thread, so await polls while draining the looper. Metrics
 * are checked through ShadowLog's captured log lines.
 */
package com.amazon.frameworksettings.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.frameworksettings.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoonlightFragmentTest {
    /**
     * These are read from framework resources, falling back to 0 and 255. The brightness bar spans
     * MAX - MIN, and its progress is brightness minus MIN.
     */
    private static final int MIN = com.amazon.frameworksettings.Utils.getIntegerFromSystemResource(
            "config_screenBrightnessSettingMinimum", 0);
    private static final int MAX = com.amazon.frameworksettings.Utils.getIntegerFromSystemResource(
            "config_screenBrightnessSettingMaximum", 255);

    private ContentResolver mResolver;
    private ActivityController<MoonlightActivity> mController;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(mResolver, "is_auto_moonlight_available", 1);
        Settings.Secure.putInt(mResolver, "moonlight_on", 1);
        // Brightness 40 above the minimum is why the brightness bar starts at progress 40.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, MIN + 40);
    }

    @Test
    public void showsStoredState() throws Exception {
        // The main switch follows moonlight_manual, not moonlight_on; here it is 1, so the switch
        // shows checked.
        Settings.Secure.putInt(mResolver, "moonlight_manual", 1);
        Settings.Secure.putInt(mResolver, "moonlight_color", 7);
        launch();
        assertTrue(((Switch) row("Moonlight").findViewById(R.id.f_preference_switch)).isChecked());
        // moonlight_automatic is unset, so the automatic switch shows unchecked.
        assertFalse(((Switch) row("Automatic Moonlight").findViewById(android.R.id.switch_widget)).isChecked());
        SeekBar color = seekBar("Color");
        assertEquals(7, color.getProgress());
        assertEquals(35, color.getMax());
        assertTrue(color.isEnabled());
        SeekBar brightness = seekBar("Brightness");
        assertEquals(40, brightness.getProgress());
        assertEquals(MAX - MIN, brightness.getMax());
        assertTrue(brightness.isEnabled());
    }

    @Test
    public void disablesSlidersAndHidesAutomaticToggle() throws Exception {
        Settings.Secure.putInt(mResolver, "moonlight_on", 0);
        // Availability stored as the string "false" hides the automatic row.
        Settings.Global.putString(mResolver, "is_auto_moonlight_available", "false");
        launch();
        assertFalse(seekBar("Color").isEnabled());
        assertFalse(seekBar("Brightness").isEnabled());
        assertNull(row("Automatic Moonlight"));

        // Observed setting changed while shown: moonlight on, but brightness in automatic mode.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.Secure.putInt(mResolver, "moonlight_on", 1);
        // After the notification, colour follows moonlight_on, while brightness stays disabled
        // because brightness is in automatic mode.
        mResolver.notifyChange(Settings.Secure.getUriFor("moonlight_on"), null);
        idle();
        assertTrue(seekBar("Color").isEnabled());
        assertFalse(seekBar("Brightness").isEnabled());
    }

    @Test
    public void togglesWriteSettingsAndRecordMetrics() throws Exception {
        launch();
        // moonlight_manual is unset at launch, so this click turns it on and logs a toggle event
        // for that page.
        row("Moonlight").findViewById(R.id.f_preference_switch).performClick();
        await(() -> Settings.Secure.getInt(mResolver, "moonlight_manual", -1) == 1);
        await(() -> logged("Metrics", "PrefToggleEvent") && logged("Metrics", "pageType=moonlight_manual")
                && logged("Metrics", "ToggleOn"));

        Settings.Secure.putInt(mResolver, "moonlight_automatic", 1);
        // The automatic setting is turned on from outside and announced, so the row shows it on.
        // Clicking the row itself then turns it off.
        mResolver.notifyChange(Settings.Secure.getUriFor("moonlight_automatic"), null);
        idle();
        row("Automatic Moonlight").performClick();
        await(() -> Settings.Secure.getInt(mResolver, "moonlight_automatic", -1) == 0);
        await(() -> logged("Metrics", "pageType=moonlight_automatic") && logged("Metrics", "ToggleOff"));
    }

    @Test
    public void slidersStoreColorAndBrightness() throws Exception {
        launch();
        // Dragging to half of the 0-35 track stores the bar's own progress. Progress above 10
        // confirms the drag moved it.
        drag(seekBar("Color"), 0.5f);
        await(() -> Settings.Secure.getInt(mResolver, "moonlight_color", -1) == seekBar("Color").getProgress());
        assertTrue(seekBar("Color").getProgress() > 10);

        SeekBar brightness = seekBar("Brightness");
        drag(brightness, 1f);
        // The fragment logs that its backlight setter is null under Robolectric, yet it still
        // stores MAX in Settings.
        assertTrue(logged("MoonlightFragment", "mMethodSetBacklightBrightness is null"));
        await(() -> Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, -1) == MAX);
    }

    @Test
    public void stopRecordsEnabledSliderValues() throws Exception {
        Settings.Secure.putInt(mResolver, "moonlight_color", 9);
        launch();
        // Pausing and stopping logs each enabled slider's value as a metric; colour 9 appears as
        // 9.0.
        mController.pause().stop();
        await(() -> logged("Metrics", "pageType=moonlight_color") && logged("Metrics", "pageTypeID=9.0")
                && logged("Metrics", "pageType=moonlight_brightness"));
    }

    @Test
    public void linkOpensLocationSettings() throws Exception {
        launch();
        TextView link = row("Automatic Moonlight").findViewById(R.id.link);
        Spanned text = (Spanned) link.getText();
        // The first clickable span is clicked directly. The started intent is then read from the
        // shadow application.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", started.getAction());
    }

    private void launch() {
        mController = Robolectric.buildActivity(MoonlightActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row whose title is the given text, or null. */
    private View row(String title) {
        ListView list = mController.get().findViewById(android.R.id.list);
        // Fixing the list at 480 x 800 makes it create its row views before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares characters, so a styled title still matches plain text.
            if (shown != null && title.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private SeekBar seekBar(String title) {
        return row(title).findViewById(R.id.f_preference_seekbar);
    }

    /** Presses the bar at its start, drags it to the given share of its width, and lets go. */
    private static void drag(SeekBar bar, float share) {
        // The press starts at the track's left edge, progress 0. The release point is the given
        // share of the width inside the padding.
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft();
        float to = from + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        // Events are 10 ms apart so the bar sees a press, a move and a release.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    private static boolean logged(String tag, String text) {
        // This matches a substring in any message logged under the tag since the test started.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Settings writes and metrics run on threads of their own: waits for them, and for the main looper. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The wait has a five-second limit. The looper is drained on each pass so that main-thread
        // callbacks posted by the background work can run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }
}
