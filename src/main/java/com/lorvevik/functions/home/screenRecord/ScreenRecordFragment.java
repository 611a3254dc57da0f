package com.lorvevik.functions.home.screenRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevik.functions.R;
import com.lorvevik.functions.home.main.RecordFragment;

/**
 * Screen recorder tile.
 */
public class ScreenRecordFragment extends RecordFragment {

    public ScreenRecordFragment() {
        // The same number MainActivity uses for this tile's record extra.
        mRecordState = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitleTextResource(R.string.screen_recorder);
        setTimerTextBackgroundResourceNormal(R.drawable.ic_record_screen);
        setTimerTextBackgroundResourceActive(R.drawable.ic_active_screen);
        setTimerTextColorResource(R.color.purpleMain);
        // Only the screen recorder has a settings page.
        showSettingsEntry();
        return v;
    }

    @Override
    public void recordAttempt() {
        // The intent path calls this without a tap, so the tile sets itself as current here.
        mHomeView.setCurrentFragment(this);
        mHomeView.screenRecordAttempt();
    }
}
