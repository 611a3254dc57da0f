package com.lorvevik.functions.settings.record;

/**
 * Whether a recorder shows a notification while it records.
 */
public interface NotificationSettingsManager {
    boolean showNotifications();

    void setShowNotifications(boolean enable);
}
