/*
 * Call-recording panel on the home screen. It reuses the base recording fragment's layout and
 * timer, restyles them with call resources, and routes start, stop and state checks to the
 * RecordManager singleton's call recorder. A stop image is shown while the timer runs and hidden
 * when it stops.
 */
package com.lorvevik.functions.home.callRecord;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvevik.functions.R;
import com.lorvevik.functions.home.main.RecordFragment;
import com.lorvevik.functions.recorder.RecordManager;

public class CallRecordFragment extends RecordFragment {

    private ImageView mStopImage;

    public CallRecordFragment(){
        mRecordState = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // startTimer and stopTimer toggle this view, so they must not run before onCreateView has
        // looked it up.
        mStopImage = v.findViewById(R.id.timerStopImage);
        setTitleTextResource(R.string.call_recorder);
        setTimerTextBackgroundResourceNormal(R.drawable.ic_record_call);
        setTimerTextBackgroundResourceActive(R.drawable.ic_active_call);
        setTimerTextColorResource(R.color.greenMain);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void recordAttempt() {
        // MainActivity's callRecordAttempt checks five permissions and calls startRecording either
        // at once or after they are granted.
        mHomeView.callRecordAttempt();
    }

    @Override
    public void startRecording() {
        RecordManager.getInstance().startCallRecorder();
        startTimer();
    }

    @Override
    public void stopRecording() {
        RecordManager.getInstance().stopCallRecorder();
        // The call recorder is stopped before the call end is processed, and the timer stops last,
        // which also hides the stop image.
        RecordManager.getInstance().processCallEnd();
        stopTimer();
    }

    @Override
    public boolean isRecording() {
        return RecordManager.getInstance().isCallRecorderOn();
    }

    @Override
    public void stopTimer() {
        super.stopTimer();
        mStopImage.setVisibility(View.GONE);
    }

    @Override
    public void startTimer() {
        super.startTimer();
        mStopImage.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty, so timer ticks cause no extra updates in this panel.
     */
    @Override
    public void updateTimer(long time) {
    }
}
