package com.lorvevik.functions.settings;

/**
 * Receives the position picked in a settings choice dialog.
 */
public interface SettingChangedListener {
    void onSettingChanged(int settingId);
}
