/*
 * Gives each bubble and the trash its own overlay window through addWindow, which also hands the
 * view the window manager and params so it can move itself. mBubbles holds the windows that
 * removeAllBubbles takes down, whether called by the manager's recycle or by onUnbind. On a
 * configuration change it works out the display size for the new orientation and has the bubble
 * initializer kept by RecordManager place the bubble again.
 */
package com.lorvevik.functions.bubble.bubbleLib;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorvevik.functions.home.DisplaySettingsManager;
import com.lorvevik.functions.recorder.RecordManager;
import com.lorvevik.functions.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the bubble windows over other apps while BubblesManager is bound to it.
 */
public class BubblesService extends Service {

    private final BubblesServiceBinder mBinder = new BubblesServiceBinder();
    private final List<BubbleBaseLayout> mBubbles = new ArrayList<>();
    /**
     * Kept apart from mBubbles; each fab added after addTrash receives it.
     */
    private BubbleBaseLayout mTrash;
    private WindowManager mWindowManager;

    public class BubblesServiceBinder extends Binder {
        public BubblesService getService() {
            return BubblesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeAllBubbles();
        return super.onUnbind(intent);
    }

    public void addBubble(BubbleBaseLayout bubble, int x, int y) {
        // TOP|START makes x and y offsets from the display's top-left, which the fab's trash and
        // wall arithmetic assumes.
        addWindow(bubble, x, y, Gravity.TOP | Gravity.START);
        mBubbles.add(bubble);
        // A fab added before addTrash keeps a null trash, which showTrash tolerates.
        if (bubble instanceof BubbleFabLayout) {
            ((BubbleFabLayout) bubble).setTrash(mTrash);
        }
    }

    /**
     * The trash stands at the bottom centre, hidden until a bubble is dragged.
     */
    public void addTrash(int trashLayoutResourceId) {
        if (trashLayoutResourceId == 0) {
            return;
        }
        // The layout's root must be a BubbleBaseLayout or the cast throws ClassCastException. With
        // no parent the root's XML layout params are dropped, and the window's own WRAP_CONTENT
        // params apply.
        mTrash = (BubbleBaseLayout) LayoutInflater.from(this).inflate(trashLayoutResourceId, null);
        mTrash.setVisibility(View.GONE);
        // BOTTOM|CENTER_HORIZONTAL with zero offsets puts the trash at the bottom centre, where
        // isOverTrash expects it.
        addWindow(mTrash, 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private void addWindow(BubbleBaseLayout view, int x, int y, int gravity) {
        WindowManager.LayoutParams params = DisplayUtils.getOverlayParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        view.setWindowManager(mWindowManager);
        view.setViewParams(params);
        mWindowManager.addView(view, params);
    }

    public void removeAllBubbles() {
        for (BubbleBaseLayout bubble : mBubbles) {
            mWindowManager.removeView(bubble);
        }
        // Clearing the list and nulling the trash make a second call remove nothing.
        mBubbles.clear();
        if (mTrash != null) {
            mWindowManager.removeView(mTrash);
            mTrash = null;
        }
    }

    /**
     * After a rotation the bubble goes back to the left centre of the rotated display. The home
     * screen measured the display in one orientation: the longer side is the width in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BubbleInitializer initializer = RecordManager.getInstance().getBubbleInitializer();
        if (initializer == null) {
            return;
        }
        // The stored sizes may come in either order. For 1080 and 1920, landscape gives width 1920
        // and height 1080, and portrait the reverse.
        int shorter = Math.min(DisplaySettingsManager.getDisplayWidth(), DisplaySettingsManager.getDisplayHeight());
        int longer = Math.max(DisplaySettingsManager.getDisplayWidth(), DisplaySettingsManager.getDisplayHeight());
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int width = landscape ? longer : shorter;
        int height = landscape ? shorter : longer;
        initializer.setDisplayWidth(width);
        initializer.setDisplayHeight(height);
        initializer.getFabBubbleLayout().setDisplayWidth(width);
        initializer.getFabBubbleLayout().setDisplayHeight(height);
        initializer.setBubblePositionOnOrientationChanged();
    }
}
