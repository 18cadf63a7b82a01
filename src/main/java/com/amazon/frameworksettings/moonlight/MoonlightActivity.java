/*
 * Inherits all behaviour; its manifest meta-data selects the hosted fragment.
 */
package com.amazon.frameworksettings.moonlight;

import com.amazon.frameworksettings.SettingsActivity;

public class MoonlightActivity extends SettingsActivity {
}
