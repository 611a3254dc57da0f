package com.lorvevik.functions.bubble.bubbleLib;

/**
 * Callback whose onInitialized() is called once initialization has completed.
 */
public interface OnInitializedCallback {
    /**
     * Takes no arguments, so any initialization result must be read elsewhere.
     */
    void onInitialized();
}
