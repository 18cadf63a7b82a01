/*
 * Stand-in for the device's settings store client, which no package registry serves. It reads the
 * platform's Settings.Global through the context given here.
 */
package com.amazon.dcp.settings;

import android.content.Context;

/**
 * Holds the context through which settings are read.
 */
public final class SettingsCache {
    private static Context sContext;

    private SettingsCache() {
    }

    public static synchronized void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    static synchronized Context getContext() {
        return sContext;
    }
}
