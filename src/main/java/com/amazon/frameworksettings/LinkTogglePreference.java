/*
 * A switch preference with a custom row whose link TextView shows caller-set text covered by a
 * caller-set ClickableSpan, while a tap elsewhere on the row toggles the switch.
 */
package com.amazon.frameworksettings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LinkTogglePreference extends SwitchPreference {
    private ClickableSpan mLinkSpan;
    private CharSequence mLink;

    public LinkTogglePreference(Context context){
        this(context, null);
    }

    public LinkTogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.link_preference);
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        // Routes row taps to Preference.onClick, which toggles the switch, because the custom
        // layout takes clicks itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkTogglePreference.this.onClick();
            }
        });

        TextView link = (TextView) view.findViewById(R.id.link);
        link.setClickable(true);
        // LinkMovementMethod lets the ClickableSpan receive taps.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setText(mLink, TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) link.getText();
        // The span covers the whole text; setLink must be called before binding, since
        // mLink.length() is read here.
        mySpannable.setSpan(mLinkSpan, 0, mLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected void setSpan(ClickableSpan span){
        this.mLinkSpan = span;
    }

    public void setLink(String link){
        this.mLink = link;
    }
}
