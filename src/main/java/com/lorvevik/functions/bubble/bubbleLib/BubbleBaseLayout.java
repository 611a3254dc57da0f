package com.lorvevik.functions.bubble.bubbleLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view that BubblesService shows in a window of its own over other apps. It keeps that
 * window's manager and parameters, so it can move itself.
 */
public class BubbleBaseLayout extends FrameLayout {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mViewParams;

    public BubbleBaseLayout(Context context) {
        super(context);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public WindowManager.LayoutParams getViewParams() {
        return mViewParams;
    }

    public void setViewParams(WindowManager.LayoutParams viewParams) {
        mViewParams = viewParams;
    }
}
