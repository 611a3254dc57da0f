package com.lorvevik.functions.home.voiceRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevik.functions.R;
import com.lorvevik.functions.home.main.RecordFragment;

/**
 * Voice recorder tile.
 */
public class VoiceRecordFragment extends RecordFragment {

    public VoiceRecordFragment() {
        // The same number MainActivity uses for this tile's record extra.
        mRecordState = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitleTextResource(R.string.voice_recorder);
        setTimerTextBackgroundResourceNormal(R.drawable.ic_record_voice);
        setTimerTextBackgroundResourceActive(R.drawable.ic_active_voice);
        setTimerTextColorResource(R.color.blueMain);
        return v;
    }

    @Override
    public void recordAttempt() {
        // The intent path calls this without a tap, so the tile sets itself as current here.
        mHomeView.setCurrentFragment(this);
        mHomeView.audioRecordAttempt();
    }
}
