/*
 * Checks that the accessory info screen fills its preference titles from global settings, shows
 * "N/A" for values that are not set, and rereads them after a change notification. Three values
 * are stored before launch. Two more settings are stored afterwards, but only the notification for
 * the version key makes the screen show them.
 */
package com.amazon.frameworksettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspenInfoFragmentTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void showsAccessoryValuesAndReloadsThem() {
        // These are stored before the activity starts so the first load reads them.
        Settings.Global.putString(mResolver, "dfu_aspen_dsn", "G0W123");
        Settings.Global.putString(mResolver, "dfu_aspen_battery_State", "Good");
        Settings.Global.putString(mResolver, "dfu_aspen_battery", "87%");
        Activity activity = Robolectric.buildActivity(AspenInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Accessory Info", activity.getTitle().toString());
        assertEquals("Serial number: G0W123", title(activity, "firehd10_dsn"));
        assertEquals("MAC address: N/A", title(activity, "firehd10_mac"));
        assertEquals("Firmware version: N/A", title(activity, "firehd10_fwver"));
        // While the detail flag is unset, the battery title shows the stored battery state instead
        // of the level.
        assertEquals("Battery level: Good", title(activity, "firehd10_battlvl"));

        Settings.Global.putInt(mResolver, "BT_BATT_SHOW_DETAIL", 1);
        Settings.Global.putString(mResolver, "dfu_aspen_version", "4.2");
        // The notification for the version key triggers the reread. The reread also picks up the
        // detail flag, so the battery title switches to the level.
        mResolver.notifyChange(Settings.Global.getUriFor("dfu_aspen_version"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Firmware version: 4.2", title(activity, "firehd10_fwver"));
        assertEquals("Battery level: 87%", title(activity, "firehd10_battlvl"));
    }

    private static String title(Activity activity, String key) {
        // The preference screen is the PreferenceFragment inside the activity's fragment frame.
        // Titles are looked up by preference key.
        PreferenceFragment fragment =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
        return fragment.findPreference(key).getTitle().toString();
    }
}
