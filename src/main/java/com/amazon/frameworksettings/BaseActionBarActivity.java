package com.amazon.frameworksettings;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity whose content is a single frame, R.id.fragment_frame, for the fragment that a subclass
 * adds. The action bar comes from the application theme.
 */
public class BaseActionBarActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_action_bar_activity);
    }
}
