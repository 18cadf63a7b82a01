/*
 * Stand-in for the device's settings store client, which no package registry serves. It reads the
 * platform's Settings.Global through the context given to SettingsCache.
 */
package com.amazon.dcp.settings;

/**
 * Where a setting lives; DeviceGlobal settings are read from Settings.Global.
 */
public enum SettingsNamespace {
    DeviceGlobal
}
