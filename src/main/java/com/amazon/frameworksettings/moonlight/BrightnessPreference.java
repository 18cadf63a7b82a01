/*
 * Screen-brightness seek bar whose progress is offset by the platform minimum brightness. When the
 * user releases the thumb, the final value is written to Settings.System.SCREEN_BRIGHTNESS on a
 * background thread through Utils.
 */
package com.amazon.frameworksettings.moonlight;

import amazon.fluid.preference.ObservableSeekBarPreference;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.amazon.frameworksettings.R;
import com.amazon.frameworksettings.Utils;

public class BrightnessPreference extends ObservableSeekBarPreference {
    private final int mMinimumBrightness;

    public BrightnessPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses the same resource and default as MoonlightFragment, so this offset matches the
        // fragment's max and progress mapping.
        mMinimumBrightness = Utils.getIntegerFromSystemResource(MoonlightFragment.RESOURCE_SCREEN_BRIGHTNESS_MINIMUM,
                MoonlightFragment.DEFAULT_MINIMUM_BRIGHTNESS);
    }

    public BrightnessPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_seekbarPreferenceStyle);
    }

    public BrightnessPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        // Progress 0 maps to the minimum: with a minimum of 10 and progress 90, the value 100 is
        // stored.
        Utils.putIntInSystemSettings(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                seekBar.getProgress() + mMinimumBrightness);
    }
}
