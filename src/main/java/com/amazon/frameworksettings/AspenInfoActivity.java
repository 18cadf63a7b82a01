/*
 * An empty subclass of SettingsActivity with no behaviour of its own.
 */
package com.amazon.frameworksettings;

public class AspenInfoActivity extends SettingsActivity {
}
