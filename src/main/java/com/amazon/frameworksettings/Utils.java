package com.amazon.frameworksettings;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Writes the value to Settings.Secure or Settings.System on a new thread.
     */
    private static void putIntInSettingsDb(final ContentResolver resolver,
                                           final String key, final int value, final boolean secure) {
        // A null resolver or a null or empty key is logged, and nothing is written.
        if (resolver == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "Invalid parameters to perform write in Settings.Secure");
            return;
        }

        // Every call starts its own thread so the caller never waits on the settings provider. Two
        // quick writes to one key are therefore not guaranteed to land in call order.
        Runnable writeToDb = new Runnable() {
            @Override
            public final void run() {
                if (secure) {
                    Settings.Secure.putInt(resolver, key, value);
                } else {
                    Settings.System.putInt(resolver, key, value);
                }
            }
        };

        Thread writeToDbThread = new Thread(writeToDb);
        writeToDbThread.start();
    }

    /**
     * Writes the specified key, value pair to Settings.Secure in a separate thread.
     */
    public static void putIntInSecureSettings(final ContentResolver resolver, final String key, final int value) {
        putIntInSettingsDb(resolver, key, value, true);
    }


    /**
     * Writes the specified key, value pair to Settings.System in a separate thread.
     */
    public static void putIntInSystemSettings(ContentResolver resolver, String key, int value) {
        putIntInSettingsDb(resolver, key, value, false);
    }

    /**
     * Gets an integer value from the android system resources.
     *
     * @param resString resource identifier
     * @param defaultValue value to return incase reading from resources fails
     * @return the resource value, or defaultValue
     */
    public static int getIntegerFromSystemResource(String resString, int defaultValue) {
        int newValue = defaultValue;

        final Resources res = Resources.getSystem();

        // getIdentifier returns 0 when the "android" package has no integer of that name, so the
        // default is kept.
        int id = res.getIdentifier(resString, "integer", "android");
        if (id != 0) {
            newValue = res.getInteger(id);
        }

        return newValue;
    }

    /**
     * Gets count of the string array from the android system resources.
     *
     * @param resString resource identifier
     * @param defaultValue value to return incase reading from resources fails
     * @return the array length, or defaultValue
     */
    public static int getArrayCountFromSystemResource(String resString, int defaultValue) {
        int newValue = defaultValue;

        final Resources res = Resources.getSystem();

        int id = res.getIdentifier(resString, "array", "android");
        if (id != 0) {
            // Only the length is used. An existing but empty array yields 0, not the default.
            newValue = res.getStringArray(id).length;
        }

        return newValue;
    }
}
