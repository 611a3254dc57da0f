/*
 * The Builder sets the trash layout and callback before build. initialize binds the service with
 * BIND_AUTO_CREATE, and once it connects the trash is added, mBounded is set and the callback
 * runs. addBubble and recycle do nothing until then, so bubbles added before the callback are
 * dropped.
 */
package com.lorvevik.functions.bubble.bubbleLib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds BubblesService and hands it the bubbles. The service lives while it is bound.
 */
public class BubblesManager {

    private final Context mContext;
    private int mTrashLayoutResourceId;
    private OnInitializedCallback mListener;
    private BubblesService mBubblesService;
    /**
     * True only between the connection and either recycle or a disconnect.
     */
    private boolean mBounded;

    private final ServiceConnection mBubbleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBubblesService = ((BubblesService.BubblesServiceBinder) service).getService();
            // The trash is added before the callback, so fabs added from it are handed the trash
            // by BubblesService.addBubble. An id of 0 adds no trash.
            mBubblesService.addTrash(mTrashLayoutResourceId);
            mBounded = true;
            if (mListener != null) {
                mListener.onInitialized();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes here, so recycle afterwards skips both the removal and
            // unbindService.
            mBounded = false;
        }
    };

    private BubblesManager(Context context) {
        mContext = context;
    }

    public void initialize() {
        mContext.bindService(new Intent(mContext, BubblesService.class),
                mBubbleServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Removes every bubble and the trash, and lets the service stop.
     */
    public void recycle() {
        if (mBounded) {
            mBubblesService.removeAllBubbles();
            // The service's onUnbind also calls removeAllBubbles, but by then the list is empty
            // and the trash null, so nothing is removed twice.
            mContext.unbindService(mBubbleServiceConnection);
            mBounded = false;
        }
    }

    public void addBubble(BubbleBaseLayout bubble, int x, int y) {
        if (mBounded) {
            mBubblesService.addBubble(bubble, x, y);
        }
    }

    public static class Builder {
        private final BubblesManager mBubblesManager;

        public Builder(Context context) {
            mBubblesManager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int trashLayoutResourceId) {
            mBubblesManager.mTrashLayoutResourceId = trashLayoutResourceId;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback listener) {
            mBubblesManager.mListener = listener;
            return this;
        }

        public BubblesManager build() {
            return mBubblesManager;
        }
    }
}
