package com.lorvevik.functions.home.videoRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevik.functions.R;
import com.lorvevik.functions.home.main.RecordFragment;

/**
 * Camera recorder tile.
 */
public class VideoRecordFragment extends RecordFragment {

    public VideoRecordFragment() {
        // The same number MainActivity uses for this tile's record extra.
        mRecordState = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitleTextResource(R.string.video_recorder);
        setTimerTextBackgroundResourceNormal(R.drawable.ic_record_video);
        setTimerTextBackgroundResourceActive(R.drawable.ic_active_video);
        setTimerTextColorResource(R.color.orangeMain);
        return v;
    }

    @Override
    public void recordAttempt() {
        // The intent path calls this without a tap, so the tile sets itself as current here.
        mHomeView.setCurrentFragment(this);
        mHomeView.videoRecordAttempt();
    }
}
