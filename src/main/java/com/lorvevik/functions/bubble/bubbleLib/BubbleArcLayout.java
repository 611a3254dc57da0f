package com.lorvevik.functions.bubble.bubbleLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorvevik.functions.R;

/**
 * The window of the arc menu. It follows the fab's centre, and tells where on the display that
 * centre is, so the menu fans away from the edges.
 */
public class BubbleArcLayout extends BubbleBaseLayout {

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mCurrentX;
    private int mCurrentY;
    private int mOriginalArcRadius;
    private int mInitialX;
    private int mInitialY;
    private float mInitialTouchX;
    private float mInitialTouchY;

    public BubbleArcLayout(Context context) {
        super(context);
    }

    public BubbleArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleArcLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisplayWidth(int displayWidth) {
        mDisplayWidth = displayWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        mDisplayHeight = displayHeight;
    }

    public void setCurrentX(int currentX) {
        mCurrentX = currentX;
    }

    public void setCurrentY(int currentY) {
        mCurrentY = currentY;
    }

    public void setOriginalArcRadius(int originalArcRadius) {
        mOriginalArcRadius = originalArcRadius;
    }

    private boolean isOnLeft() {
        return mCurrentX < mDisplayWidth / 2;
    }

    /**
     * 0 left top corner, 1 right top corner, 2 left centre, 3 right centre, 4 left bottom corner,
     * 5 right bottom corner; a corner is within one arc radius of the top or bottom.
     */
    public int getCurrentPositionType() {
        if (mCurrentY < mOriginalArcRadius) {
            return isOnLeft() ? 0 : 1;
        }
        if (mCurrentY > mDisplayHeight - mOriginalArcRadius) {
            return isOnLeft() ? 4 : 5;
        }
        return isOnLeft() ? 2 : 3;
    }

    /**
     * Puts the window over the fab: its side edge on the fab's outer edge, so the hidden toggle
     * covers the fab, and centred on the fab vertically. It may reach past the display's edge.
     */
    public void updateViewPosition() {
        int half = getResources().getDimensionPixelSize(R.dimen.fab_bubble_item_size) / 2;
        getViewParams().x = isOnLeft() ? mCurrentX - half : mCurrentX + half - mOriginalArcRadius;
        getViewParams().y = mCurrentY - mOriginalArcRadius;
        getWindowManager().updateViewLayout(this, getViewParams());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mCurrentX;
                mInitialY = mCurrentY;
                mInitialTouchX = event.getRawX();
                mInitialTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentX = mInitialX + (int) (event.getRawX() - mInitialTouchX);
                mCurrentY = mInitialY + (int) (event.getRawY() - mInitialTouchY);
                break;
        }
        return true;
    }
}
