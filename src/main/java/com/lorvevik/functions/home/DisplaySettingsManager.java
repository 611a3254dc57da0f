/*
 * Static store for display metrics in one private SharedPreferences file: the usable height, the
 * usable width and the notification bar height. MainActivity writes them after its first layout
 * pass, and other code can read them later without a view or activity. Each getter returns 0 until
 * its matching setter has run, so 0 means the value was never stored.
 */
package com.lorvevik.functions.home;

import android.content.Context;

import com.lorvevik.functions.App;

public final class DisplaySettingsManager {

    /**
     * All three keys below live in this single preferences file, opened in private mode on every
     * call.
     */
    private static final String DISPLAY_PREFS = "com.lorvevik.functions.display_prefs";
    private static final String DISPLAY_HEIGHT = "display_height";
    private static final String DISPLAY_WIDTH = "display_width";
    private static final String NOTIFICATION_BAR_HEIGHT = "notification_bar_height";

    /**
     * The private constructor blocks instances; the class is used only through its static methods.
     */
    private DisplaySettingsManager(){}

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    public static void setDisplayHeight(int displayHeight){
        App.getContext().getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE)
                .edit().putInt(DISPLAY_HEIGHT, displayHeight).apply();
    }

    public static int getDisplayHeight(){
        return App.getContext().getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE)
                .getInt(DISPLAY_HEIGHT, 0);
    }

    public static void setDisplayWidth(int displayWidth){
        App.getContext().getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE)
                .edit().putInt(DISPLAY_WIDTH, displayWidth).apply();
    }

    public static int getDisplayWidth(){
        return App.getContext().getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE)
                .getInt(DISPLAY_WIDTH, 0);
    }

    public static void setNotificationBarHeight(int notificationBarHeight){
        App.getContext().getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE)
                .edit().putInt(NOTIFICATION_BAR_HEIGHT, notificationBarHeight).apply();
    }

    public static int getNotificationBarHeight(){
        return App.getContext().getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE)
                .getInt(NOTIFICATION_BAR_HEIGHT, 0);
    }
}
