/*
 * Draws on a BubbleArcLayout, a BubbleInitializer and a remove listener handed in by setters.
 * Display size is passed on to the arc layout, a tap clicks the initializer's hidden arc toggle,
 * and a drag that ends away from the trash lets the arc layout's position type choose the menu
 * layout. The touch state is the window position at the down event, the raw finger position,
 * mTouching and mMoved. The setters must run before the first touch, since the up path calls the
 * initializer, arc layout and listener without null checks.
 */
package com.lorvevik.functions.bubble.bubbleLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorvevik.functions.R;

/**
 * The floating button. A drag moves its window and shows the trash; dropped on the trash it is
 * removed, elsewhere it sticks to the nearer side. A tap toggles the arc menu.
 */
public class BubbleFabLayout extends BubbleBaseLayout {

    private int mDisplayWidth;
    private int mDisplayHeight;
    private boolean mShouldStickToWall;
    private OnBubbleRemoveListener mOnBubbleRemoveListener;
    private BubbleArcLayout mArcLayout;
    private BubbleInitializer mBubbleInitializer;
    private View mTrash;
    private int mInitialX;
    private int mInitialY;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private boolean mTouching;
    private boolean mMoved;

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleFabLayout bubble);
    }

    public BubbleFabLayout(Context context) {
        super(context);
    }

    public BubbleFabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleFabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisplayWidth(int displayWidth) {
        mDisplayWidth = displayWidth;
        // setArcLayout does not copy the stored size, so the arc layout gets it only if it was set
        // before this call.
        if (mArcLayout != null) {
            mArcLayout.setDisplayWidth(displayWidth);
        }
    }

    public void setDisplayHeight(int displayHeight) {
        mDisplayHeight = displayHeight;
        if (mArcLayout != null) {
            mArcLayout.setDisplayHeight(displayHeight);
        }
    }

    public void setShouldStickToWall(boolean shouldStickToWall) {
        mShouldStickToWall = shouldStickToWall;
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        mOnBubbleRemoveListener = listener;
    }

    public void setArcLayout(BubbleArcLayout arcLayout) {
        mArcLayout = arcLayout;
    }

    public void setBubbleInitializerInstance(BubbleInitializer bubbleInitializer) {
        mBubbleInitializer = bubbleInitializer;
    }

    void setTrash(View trash) {
        mTrash = trash;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the window moves under the finger;
                // view-relative coordinates would shift with every move.
                mInitialX = getViewParams().x;
                mInitialY = getViewParams().y;
                mInitialTouchX = event.getRawX();
                mInitialTouchY = event.getRawY();
                mTouching = true;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - mInitialTouchX);
                int dy = (int) (event.getRawY() - mInitialTouchY);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Until the finger has moved a full slop on either axis the gesture is still a
                // tap. With a slop of 16, a move of (10, 5) is ignored and one of (20, 5) starts
                // the drag, after which every move follows, even small ones. Moves arriving while
                // mTouching is false are ignored too.
                if (!mTouching || (!mMoved && Math.abs(dx) < slop && Math.abs(dy) < slop)) {
                    break;
                }
                mMoved = true;
                getViewParams().x = mInitialX + dx;
                getViewParams().y = mInitialY + dy;
                getWindowManager().updateViewLayout(this, getViewParams());
                showTrash(true);
                break;
            case MotionEvent.ACTION_UP:
                // An up whose down closed the menu is not a tap of its own.
                if (!mTouching) {
                    break;
                }
                mTouching = false;
                if (!mMoved) {
                    mBubbleInitializer.getArcInvisibleFabButton().performClick();
                    break;
                }
                showTrash(false);
                if (isOverTrash()) {
                    mOnBubbleRemoveListener.onBubbleRemoved(this);
                } else {
                    if (mShouldStickToWall) {
                        stickToWall();
                    }
                    // Only stickToWall hands the arc layout a fresh centre, so without sticking
                    // the position type is computed from the previous coordinates.
                    mBubbleInitializer.setArcLayoutConfig(mArcLayout.getCurrentPositionType());
                }
                break;
        }
        return true;
    }

    private void showTrash(boolean show) {
        if (mTrash != null) {
            mTrash.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The trash stands at the bottom centre of the display; the bubble is over it when its
     * centre is within one trash size of the trash's centre.
     */
    private boolean isOverTrash() {
        int trashSize = getResources().getDimensionPixelSize(R.dimen.bubble_trash_size);
        int half = getResources().getDimensionPixelSize(R.dimen.fab_bubble_item_size) / 2;
        // With TOP|START gravity, x and y are the window's top-left corner, so adding half the fab
        // size gives its centre. On a 1080x1920 display with a 200 px trash and a 100 px fab, the
        // trash centre is (540, 1820); a fab at (500, 1750) has centre (550, 1800), 10 and 20 px
        // away, so it is over the trash.
        return Math.abs(getViewParams().x + half - mDisplayWidth / 2) < trashSize
                && Math.abs(getViewParams().y + half - (mDisplayHeight - trashSize / 2)) < trashSize;
    }

    private void stickToWall() {
        int size = getResources().getDimensionPixelSize(R.dimen.fab_bubble_item_size);
        // The fab goes to whichever side its centre is nearer. On a 1080 px display with a 100 px
        // fab, x 400 gives centre 450 and moves to 0, and x 600 gives centre 650 and moves to 980.
        getViewParams().x = getViewParams().x + size / 2 < mDisplayWidth / 2 ? 0 : mDisplayWidth - size;
        getWindowManager().updateViewLayout(this, getViewParams());
        // The arc layout is given the fab's centre, which its updateViewPosition and
        // getCurrentPositionType read.
        mArcLayout.setCurrentX(getViewParams().x + size / 2);
        mArcLayout.setCurrentY(getViewParams().y + size / 2);
    }
}
