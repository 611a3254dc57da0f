/*
 * Builds PropertyValuesHolder objects for a View's rotation, translation and scale, keyed by
 * property name, so several can be combined into one animator on the same target.
 */
package com.lorvevik.functions.bubble.arcLayout;

import android.animation.PropertyValuesHolder;

public class AnimatorUtils {

    public static final String ROTATION = "rotation";
    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";

    /**
     * Only static factories live here, so instances are never created.
     */
    private AnimatorUtils() {}

    /**
     * Values become keyframes in order; a single value makes the animator start from the
     * property's current value.
     */
    public static PropertyValuesHolder rotation(float... values) {
        return PropertyValuesHolder.ofFloat(ROTATION, values);
    }

    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
    }

    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_X, values);
    }

    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_Y, values);
    }
}
