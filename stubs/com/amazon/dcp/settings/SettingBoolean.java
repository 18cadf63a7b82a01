/*
 * Stand-in for the device's settings store client, which no package registry serves. It reads the
 * platform's Settings.Global through the context given to SettingsCache.
 */
package com.amazon.dcp.settings;

import android.provider.Settings;

/**
 * A boolean setting of the DeviceGlobal namespace, the only one there is: "true" or "1" reads as true, any other stored value as false, and an absent
 * one as the default.
 */
public class SettingBoolean {
    private final String mKey;
    private final boolean mDefault;

    public SettingBoolean(SettingsNamespace namespace, String key, boolean defaultValue) {
        mKey = key;
        mDefault = defaultValue;
    }

    public boolean getValue() {
        final String value = Settings.Global.getString(
                SettingsCache.getContext().getContentResolver(), mKey);
        if (value == null) {
            return mDefault;
        }
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
