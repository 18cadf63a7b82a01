/*
 * Shows four read-only device values from Settings.Global as preference titles, each formatted
 * through a string resource. The titles are reloaded on resume and, while resumed, whenever one of
 * the six observed settings changes. The observer is registered in onResume and removed in
 * onPause. The battery title reads a detailed or a plain value depending on a flag setting.
 */
package com.amazon.frameworksettings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;

public class AspenInfoFragment extends PreferenceFragment {
    private static final String TAG = "AspenInfoFragment";

    /**
     * Settings.Global keys; each pairs with a title format string and a preference key in the
     * aspen_info preference resource below.
     */
    private static final String DSN_SETTINGS_KEY = "dfu_aspen_dsn";
    private static final String MAC_SETTINGS_KEY = "dfu_aspen_mac";
    private static final String FWVER_SETTINGS_KEY = "dfu_aspen_version";
    private static final String BATTLVL_SETTINGS_KEY = "dfu_aspen_battery_State";
    private static final String BATTLVL_SHOW_DETAIL_SETTINGS_KEY = "BT_BATT_SHOW_DETAIL";
    private static final String BATTLVL_DETAIL_SETTINGS_KEY = "dfu_aspen_battery";
    private static final int DSN_RES_ID = R.string.aspen_info_dsn;
    private static final int MAC_RES_ID = R.string.aspen_info_mac;
    private static final int FWVER_RES_ID = R.string.aspen_info_fwver;
    private static final int BATTLVL_RES_ID = R.string.aspen_info_battlvl;
    private static final String DSN_PREF_KEY = "firehd10_dsn";
    private static final String MAC_PREF_KEY = "firehd10_mac";
    private static final String FWVER_PREF_KEY = "firehd10_fwver";
    private static final String BATTLVL_PREF_KEY = "firehd10_battlvl";
    
    Context mContext;
    ContentObserver mContentObserver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is set here, before onResume, which is the first place that reads it.
        mContext = getActivity();
        addPreferencesFromResource(R.layout.aspen_info);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.aspen_info_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Titles are filled on every resume, since settings may have changed while no observer
        // was registered, and by the observer while resumed.
        loadAllPref();
        registerContentObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterContentObserver();
    }

    private void loadAllPref() {
        // An unset flag reads as 0, so the plain battery value is shown unless the flag is exactly
        // 1.
        int detailStatus = Settings.Global.getInt(mContext.getContentResolver(), BATTLVL_SHOW_DETAIL_SETTINGS_KEY, 0);
        loadPrefText(DSN_PREF_KEY, DSN_SETTINGS_KEY, DSN_RES_ID);
        loadPrefText(MAC_PREF_KEY, MAC_SETTINGS_KEY, MAC_RES_ID);
        if (detailStatus == 1)
            loadPrefText(BATTLVL_PREF_KEY, BATTLVL_DETAIL_SETTINGS_KEY, BATTLVL_RES_ID);
        else
            loadPrefText(BATTLVL_PREF_KEY, BATTLVL_SETTINGS_KEY, BATTLVL_RES_ID);
        loadPrefText(FWVER_PREF_KEY, FWVER_SETTINGS_KEY, FWVER_RES_ID);
    }

    /**
     * Skips keys missing from the preference screen. A missing setting is replaced by the
     * not_applicable string, so the title is always formatted with some value.
     */
    private void loadPrefText(String prefKey, String settingKey, int titleResId) {
        String text;
        Preference pref;
        pref = findPreference(prefKey);
        if (pref != null) {
            text = Settings.Global.getString(mContext.getContentResolver(), settingKey);
            String notApplicable = mContext.getString(R.string.not_applicable);
            text = mContext.getString(titleResId, text != null ? text : notApplicable);
            if (text != null)
                pref.setTitle(text);
        }
    }

    private void registerContentObserver() {
        ContentResolver resolver;
        if (mContext != null) {
            resolver = mContext.getContentResolver();
            // A new observer is made on each resume; one instance serves all six URIs, so onPause
            // has only one to remove.
            mContentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    loadAllPref();
                }
            };
            // Any of the four values, the detailed battery value or the detail flag triggers a
            // reload.
            resolver.registerContentObserver(Settings.Global.getUriFor(DSN_SETTINGS_KEY), false, mContentObserver);
            resolver.registerContentObserver(Settings.Global.getUriFor(MAC_SETTINGS_KEY), false, mContentObserver);
            resolver.registerContentObserver(Settings.Global.getUriFor(BATTLVL_SETTINGS_KEY), false, mContentObserver);
            resolver.registerContentObserver(Settings.Global.getUriFor(FWVER_SETTINGS_KEY), false, mContentObserver);
            resolver.registerContentObserver(Settings.Global.getUriFor(BATTLVL_DETAIL_SETTINGS_KEY), false, mContentObserver);
            resolver.registerContentObserver(Settings.Global.getUriFor(BATTLVL_SHOW_DETAIL_SETTINGS_KEY), false, mContentObserver);
        }
    }

    /**
     * Removes the observer created by the latest registerContentObserver, keeping registrations
     * paired with resume and pause.
     */
    private void unregisterContentObserver() {
        if (mContext != null)
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }
}
