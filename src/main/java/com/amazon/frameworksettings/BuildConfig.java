package com.amazon.frameworksettings;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
