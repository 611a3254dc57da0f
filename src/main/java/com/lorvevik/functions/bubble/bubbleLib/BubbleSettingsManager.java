/*
 * Persists one on/off flag in a private SharedPreferences file reached through App's context; the
 * setter and getter share the same file name and key, so each reads what the other writes.
 */
package com.lorvevik.functions.bubble.bubbleLib;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvevik.functions.App;

/**
 * A simple static helper that persists the enabled/disabled state of bubbles.
 */
public final class BubbleSettingsManager {
    private static final String BUBBLE_ON = "is_on";
    private static final String BUBBLE_PREFS = "com.lorvevik.functions.bubble_prefs";

    private BubbleSettingsManager() {
    }

    public static void  setBubbleOn(boolean on) {
        SharedPreferences prefs = App.getContext().getSharedPreferences(
                BUBBLE_PREFS,
                Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs.edit().putBoolean(BUBBLE_ON, on).apply();
    }

    public static boolean isBubbleOn() {
        SharedPreferences prefs = App.getContext().getSharedPreferences(
                BUBBLE_PREFS,
                Context.MODE_PRIVATE);
        // Returns false until setBubbleOn has been called.
        return prefs.getBoolean(BUBBLE_ON, false);
    }
}
