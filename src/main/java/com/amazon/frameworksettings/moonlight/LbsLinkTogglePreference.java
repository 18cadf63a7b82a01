/*
 * Toggle preference whose link text, from R.string.moonlight_lbs_link, opens the system
 * location-source settings screen when clicked. The one-argument constructor delegates to the
 * two-argument one, so both build and attach the same span.
 */
package com.amazon.frameworksettings.moonlight;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.frameworksettings.LinkTogglePreference;
import com.amazon.frameworksettings.R;

public class LbsLinkTogglePreference extends LinkTogglePreference {

    private static final String ACTION_LOCATION_BASED_SERVICES = "android.settings.LOCATION_SOURCE_SETTINGS";

    public LbsLinkTogglePreference(Context context) {
        this(context, null);
    }

    public LbsLinkTogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ACTION_LOCATION_BASED_SERVICES);
                // If the target activity already runs in this task, CLEAR_TOP brings it forward
                // and finishes the activities above it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour set by the base span but drops the underline.
                ds.setUnderlineText(false);
            }
        };

        setSpan(linkSpan);
        setLink(getContext().getString(R.string.moonlight_lbs_link));
    }
}
