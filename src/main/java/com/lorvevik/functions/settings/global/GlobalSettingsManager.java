package com.lorvevik.functions.settings.global;

import android.content.Context;

import com.lorvevik.functions.App;

import java.util.Locale;

/**
 * Keeps the app-wide settings in one private preferences file.
 */
public final class GlobalSettingsManager {

    private static final String GLOBAL_PREFS = "com.lorvevik.functions.global_prefs";
    private static final String LANGUAGE = "language";

    private GlobalSettingsManager() {}

    /**
     * The chosen language code; the device's language until one is chosen.
     */
    public static String getLanguageSetting() {
        return App.getContext().getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
                .getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLanguageSetting(String language) {
        App.getContext().getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
                .edit().putString(LANGUAGE, language).apply();
    }
}
