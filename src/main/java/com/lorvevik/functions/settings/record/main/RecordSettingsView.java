package com.lorvevik.functions.settings.record.main;

/**
 * The screen hosting a record settings page, asked for what the page cannot do itself.
 */
public interface RecordSettingsView {
    void showOverlayPermissionDialog();
}
