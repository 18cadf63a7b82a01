/*
 * Shows the moonlight screen: manual and automatic toggles plus colour and brightness sliders, all
 * backed by system settings. onActivityCreated inflates and wires the preferences. onStart
 * registers one content observer and resolves PowerManager's setBacklightBrightness by reflection.
 * onResume copies the current settings into the widgets, and onStop unregisters the observer and
 * records metrics. onPreferenceChange writes toggles and colour to Settings.Secure and pushes
 * brightness straight to the backlight, while BrightnessPreference stores the final brightness.
 * Changes to the observed settings rerun loadPreferences.
 */
package com.amazon.frameworksettings.moonlight;

import amazon.fluid.preference.ObservableSeekBarPreference;
import amazon.fluid.preference.SwitchPreference;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amazon.dcp.settings.SettingBoolean;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.frameworksettings.MetricsManager;
import com.amazon.frameworksettings.R;
import com.amazon.frameworksettings.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fragment that houses all the moonlight settings including moonlight color and moonlight brightness.
 */
public class MoonlightFragment extends PreferenceFragment implements OnPreferenceChangeListener {
    private static final String TAG = MoonlightFragment.class.getSimpleName();

    /**
     * Package-visible so BrightnessPreference applies the same minimum. The default of 0 is used
     * when the framework resource is absent.
     */
    static final String RESOURCE_SCREEN_BRIGHTNESS_MINIMUM = "config_screenBrightnessSettingMinimum";
    static final int DEFAULT_MINIMUM_BRIGHTNESS = 0;

    private static final String RESOURCE_SCREEN_BRIGHTNESS_MAXIMUM = "config_screenBrightnessSettingMaximum";
    private static final int DEFAULT_MAXIMUM_BRIGHTNESS = 255;

    /**
     * The length of this array sets the colour slider's maximum, which is 35 when the resource is
     * absent.
     */
    private static final String RESOURCE_MOONLIGHT_COLOR_LOOKUP_TABLE = "config_moonightLookupTable";
    private static final int DEFAULT_MOONLIGHT_COLOR_COUNT = 35;

    /**
     * Secure setting that gates both sliders: they are enabled only when it equals 1.
     */
    private static final String SETTINGS_KEY_MOONLIGHT_ON = "moonlight_on";

    private static final String KEY_MOONLIGHT_MANUAL = "moonlight_manual";
    private static final String KEY_MOONLIGHT_AUTOMATIC = "moonlight_automatic";
    private static final String KEY_MOONLIGHT_COLOR = "moonlight_color";
    private static final String KEY_MOONLIGHT_BRIGHTNESS = "moonlight_brightness";

    private static final String IS_AUTO_MOONLIGHT_AVAILABLE = "is_auto_moonlight_available";

    private static final String CLASS_POWER_MANAGER = "android.os.PowerManager";
    private static final String METHOD_SET_BACKLIGHT_BRIGHTNESS = "setBacklightBrightness";

    /**
     * Both fields are set by initReflectionObjects in onStart. While either is null,
     * updateDeviceBrightness only logs an error.
     */
    private Object mPowerService;
    private Method mMethodSetBacklightBrightness;

    /**
     * Set in updateLimitsForSeekbars. The brightness slider's progress is the stored brightness
     * minus mMinimumBrightness.
     */
    private int mMinimumBrightness;
    private int mMaximumBrightness;

    private SwitchPreference mMoonlightManual;
    private LbsLinkTogglePreference mMoonlightAutomatic;
    private ObservableSeekBarPreference mMoonlightColor;
    private BrightnessPreference mMoonlightBrightness;

    private ContentResolver mContentResolver;
    private ContentObserver mContentObserver;

    /**
     * Maps each preference key to the settings key its value is stored under. Manual, automatic
     * and colour reuse their preference key in Settings.Secure, while brightness maps to
     * Settings.System.SCREEN_BRIGHTNESS.
     */
    private enum MoonlightPreferenceEnum {
        MOONLIGHT_MANUAL (KEY_MOONLIGHT_MANUAL, KEY_MOONLIGHT_MANUAL),
        MOONLIGHT_AUTOMATIC (KEY_MOONLIGHT_AUTOMATIC, KEY_MOONLIGHT_AUTOMATIC),
        MOONLIGHT_COLOR (KEY_MOONLIGHT_COLOR, KEY_MOONLIGHT_COLOR),
        MOONLIGHT_BRIGHTNESS (KEY_MOONLIGHT_BRIGHTNESS, Settings.System.SCREEN_BRIGHTNESS);

        private String preferenceKey;
        private String settingsKey;

        MoonlightPreferenceEnum(String preferenceKey, String secureSettingsKey) {
            this.preferenceKey = preferenceKey;
            this.settingsKey = secureSettingsKey;
        }

        public final String getPreferenceKey() {
            return preferenceKey;
        }

        public final String getSettingsKey() {
            return settingsKey;
        }

        /**
         * Linear search over values(). Returns null when no constant has the given preference key.
         */
        private static MoonlightPreferenceEnum getEnum(String prefKey) {
            for (MoonlightPreferenceEnum mpe : values()) {
                if (mpe.getPreferenceKey().equals(prefKey))
                    return mpe;
            }
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout replaces PreferenceFragment's default view, so it must contain the ListView
        // with id android.R.id.list that onViewCreated looks up.
        View view = inflater.inflate(R.layout.moonlight_preview, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the observer registration in onStart, the reads in onResume and every settings
        // write.
        mContentResolver = getActivity().getContentResolver();
        // The preferences must exist before initPreferences looks them up by key.
        addPreferencesFromResource(R.xml.moonlight_preferences);
        initPreferences();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView list = (ListView) view.findViewById(android.R.id.list);
        // Lets the switches, sliders and link inside the list rows take focus, not only the whole
        // rows.
        list.setItemsCanFocus(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new observer is created on each start and removed in onStop, so outside changes are
        // tracked only while the fragment is started.
        registerContentObservers();
        initReflectionObjects();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the observer is registered, so later outside changes also reach the widgets
        // through onChange.
        loadPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterContentObservers();
        // Records the slider values as they stand when the screen stops.
        recordDiscreteValueMetrics();
    }

    private void recordDiscreteValueMetrics() {
        // Only sliders that loadPreferences enabled are recorded: colour while moonlight is on,
        // and brightness only when adaptive brightness is also off.
        if (mMoonlightColor.isEnabled()) {
            int color = Settings.Secure.getInt(mContentResolver, MoonlightPreferenceEnum.MOONLIGHT_COLOR.getSettingsKey(), 0);
            MetricsManager.recordDiscreteValueMetric(getActivity(), "moonlight_color", color, "moonlight_color");
        }
        if (mMoonlightBrightness.isEnabled()) {
            int brightness = Settings.System.getInt(mContentResolver, MoonlightPreferenceEnum.MOONLIGHT_BRIGHTNESS.getSettingsKey(), 0);
            MetricsManager.recordDiscreteValueMetric(getActivity(), "moonlight_brightness", brightness, "moonlight_brightness");
        }
    }

    private void initPreferences() {
        mMoonlightManual = (SwitchPreference) findPreference(KEY_MOONLIGHT_MANUAL);
        mMoonlightAutomatic = (LbsLinkTogglePreference) findPreference(KEY_MOONLIGHT_AUTOMATIC);
        mMoonlightColor = (ObservableSeekBarPreference) findPreference(KEY_MOONLIGHT_COLOR);
        mMoonlightBrightness = (BrightnessPreference) findPreference(KEY_MOONLIGHT_BRIGHTNESS);

        // Removes the automatic toggle from the screen, but the field still refers to it, so later
        // setChecked and listener calls act on the detached preference.
        if (!isAutoMoonlightAvailable()) {
            Log.i(TAG, "Auto moonlight preference is removed");
            getPreferenceScreen().removePreference(mMoonlightAutomatic);
        }

        // Must run after the seek bar fields are assigned above.
        updateLimitsForSeekbars();

        // All four preferences share this fragment as listener, and onPreferenceChange tells them
        // apart by key.
        mMoonlightManual.setOnPreferenceChangeListener(this);
        mMoonlightAutomatic.setOnPreferenceChangeListener(this);
        mMoonlightColor.setOnPreferenceChangeListener(this);
        mMoonlightBrightness.setOnPreferenceChangeListener(this);
    }

    private void updateLimitsForSeekbars() {
        mMinimumBrightness = Utils.getIntegerFromSystemResource(RESOURCE_SCREEN_BRIGHTNESS_MINIMUM,
                DEFAULT_MINIMUM_BRIGHTNESS);
        mMaximumBrightness = Utils.getIntegerFromSystemResource(RESOURCE_SCREEN_BRIGHTNESS_MAXIMUM,
                DEFAULT_MAXIMUM_BRIGHTNESS);

        int moonlightColorTableSize = Utils.getArrayCountFromSystemResource(RESOURCE_MOONLIGHT_COLOR_LOOKUP_TABLE,
                DEFAULT_MOONLIGHT_COLOR_COUNT);

        // The bar shows min..max as 0..(max - min). With the defaults 0 and 255 its max is 255;
        // with a minimum of 10 it is 245.
        mMoonlightBrightness.setMax(mMaximumBrightness - mMinimumBrightness);
        // Colour progress is stored unchanged, so it runs from 0 up to the table length, 35 by
        // default.
        mMoonlightColor.setMax(moonlightColorTableSize);
    }

    private void loadPreferences() {
        boolean shouldEnableSliders;

        // Missing settings read as 0, which disables both sliders and leaves both toggles
        // unchecked.
        int isOn = Settings.Secure.getInt(mContentResolver, SETTINGS_KEY_MOONLIGHT_ON, 0);
        shouldEnableSliders = (isOn == 1);
        mMoonlightColor.setEnabled(shouldEnableSliders);
        // Brightness also stays locked while adaptive brightness is on.
        mMoonlightBrightness.setEnabled(shouldEnableSliders && !isAdaptiveBrightnessEnabled());

        int moonlightManualValue = Settings.Secure.getInt(mContentResolver,
                MoonlightPreferenceEnum.MOONLIGHT_MANUAL.getSettingsKey(), 0);
        mMoonlightManual.setChecked(moonlightManualValue == 1);

        int moonlightAutomaticValue = Settings.Secure.getInt(mContentResolver,
                MoonlightPreferenceEnum.MOONLIGHT_AUTOMATIC.getSettingsKey(), 0);
        mMoonlightAutomatic.setChecked(moonlightAutomaticValue == 1);

        int moonlightColorValue = Settings.Secure.getInt(mContentResolver,
                MoonlightPreferenceEnum.MOONLIGHT_COLOR.getSettingsKey(), 0);
        mMoonlightColor.setProgress(moonlightColorValue);

        int brightness = Settings.System.getInt(mContentResolver,
                MoonlightPreferenceEnum.MOONLIGHT_BRIGHTNESS.getSettingsKey(), 0);
        // Reverses the offset used in BrightnessPreference: a stored 100 with a minimum of 10
        // shows progress 90.
        mMoonlightBrightness.setProgress(brightness - mMinimumBrightness);
    }

    private void registerContentObservers() {
        // new Handler() binds to the looper of the calling thread, which for onStart is the main
        // thread, so onChange can update the preferences directly.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadPreferences();
            }
        };

        // One observer covers all four URIs, including descendants, and any change reloads every
        // widget through loadPreferences.
        mContentResolver.registerContentObserver(
                Settings.Secure.getUriFor(MoonlightPreferenceEnum.MOONLIGHT_AUTOMATIC.getSettingsKey()),
                true, mContentObserver);

        mContentResolver.registerContentObserver(
                Settings.Secure.getUriFor(MoonlightPreferenceEnum.MOONLIGHT_MANUAL.getSettingsKey()),
                true, mContentObserver);

        mContentResolver.registerContentObserver(
                Settings.System.getUriFor(MoonlightPreferenceEnum.MOONLIGHT_BRIGHTNESS.getSettingsKey()),
                true, mContentObserver);

        mContentResolver.registerContentObserver(Settings.Secure.getUriFor(SETTINGS_KEY_MOONLIGHT_ON),
                true, mContentObserver);
    }

    private void unregisterContentObservers() {
        // Unregistering the one observer removes it from all four URIs at once.
        mContentResolver.unregisterContentObserver(mContentObserver);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Booleans become 1 or 0, Integers pass through unchanged, and any other type leaves the
        // value at 0.
        int value = 0;
        if (newValue instanceof Boolean) {
            value = (Boolean) newValue ? 1 : 0;
        } else if (newValue instanceof Integer) {
            value = (int) newValue;
        }

        MoonlightPreferenceEnum enumVal = MoonlightPreferenceEnum.getEnum(preference.getKey());

        switch (enumVal) {
        case MOONLIGHT_AUTOMATIC:
        case MOONLIGHT_MANUAL:
            // Toggles are logged and counted, then fall into the colour case, so the 1 or 0 value
            // is written to Settings.Secure under the same key.
            Log.i(TAG, preference.getKey() + " : turned " + ((value == 1) ? "on" : "off"));
            MetricsManager.recordToggleCountMetric(getActivity(), preference.getKey(), (Boolean) newValue);
            // falls through to store the toggle value
        case MOONLIGHT_COLOR:
            // Utils writes on a new thread, so the Settings.Secure value may land after this
            // method returns.
            Utils.putIntInSecureSettings(mContentResolver, enumVal.getSettingsKey(), value);
            break;

        case MOONLIGHT_BRIGHTNESS:
            // Only drives the backlight for an immediate effect; BrightnessPreference writes
            // Settings.System when the thumb is released. Progress 90 with a minimum of 10 sets
            // 100.
            updateDeviceBrightness(mMinimumBrightness + value);
            break;
        }

        // Returning true lets the preference keep the new value.
        return true;
    }

    private void updateDeviceBrightness(int brightness) {
        // Calls setBacklightBrightness through the objects cached in onStart. If either object is
        // null or the call throws, the error is logged and the backlight stays unchanged.
        if (mMethodSetBacklightBrightness == null) {
            Log.e(TAG, "mMethodSetBacklightBrightness is null");
        } else if (mPowerService == null) {
            Log.e(TAG, "mPowerService is null");
        } else {
            try {
                mMethodSetBacklightBrightness.invoke(mPowerService, brightness);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to invoke " + CLASS_POWER_MANAGER + "#" + METHOD_SET_BACKLIGHT_BRIGHTNESS, e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Unable to invoke " + CLASS_POWER_MANAGER + "#" + METHOD_SET_BACKLIGHT_BRIGHTNESS, e);
            }
        }
    }

    private void initReflectionObjects() {
        try {
            mPowerService = getActivity().getSystemService(Context.POWER_SERVICE);
            Class<?> powerManager = Class.forName(CLASS_POWER_MANAGER);
            // getDeclaredMethod also finds a non-public method, and setAccessible(true) permits
            // the call. Any exception is logged and leaves the method field as it was, which is
            // null after a failure on the first start.
            mMethodSetBacklightBrightness = powerManager.getDeclaredMethod(METHOD_SET_BACKLIGHT_BRIGHTNESS,
                    int.class);
            mMethodSetBacklightBrightness.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, CLASS_POWER_MANAGER + " is not found", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, METHOD_SET_BACKLIGHT_BRIGHTNESS + " is not found", e);
        } catch (SecurityException e) {
            Log.e(TAG, "Unable to access " + CLASS_POWER_MANAGER + "#" + METHOD_SET_BACKLIGHT_BRIGHTNESS, e);
        }
    }

    private boolean isAdaptiveBrightnessEnabled() {
        // Defaults to manual mode when the setting is missing, so brightness then counts as
        // adjustable.
        int brightnessModeVal = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        return brightnessModeVal == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    private boolean isAutoMoonlightAvailable() {
        Context context = getActivity();
        // The context is given to SettingsCache first, then the DeviceGlobal flag is read through
        // a SettingBoolean constructed with false. A false result makes initPreferences remove the
        // automatic toggle.
        SettingsCache.setContext(context);
        SettingBoolean isAutoAvailable = new SettingBoolean(SettingsNamespace.DeviceGlobal, IS_AUTO_MOONLIGHT_AVAILABLE, false);
        return isAutoAvailable.getValue();
    }
}
