package com.lorvevik.functions.home.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevik.functions.R;
import com.lorvevik.functions.recorder.RecordManager;

import java.util.Locale;

/**
 * One recorder tile of the home screen. Its timer text is the record button: a tap stops the
 * running recording, otherwise asks the host to start one. The voice, screen and camera tiles
 * record through RecordManager's recorder of their state; the call tile overrides that.
 */
public abstract class RecordFragment extends Fragment {

    private static final long TIMER_PERIOD = 1000;

    protected int mRecordState;
    protected HomeView mHomeView;

    private TextView mTitleText;
    private TextView mTimerText;
    private View mSettingsText;
    private int mTimerBackgroundNormal;
    private int mTimerBackgroundActive;
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Another recorder may have taken over since the last tick.
            if (!isRecording()) {
                stopTimer();
                return;
            }
            updateTimer(SystemClock.elapsedRealtime()
                    - RecordManager.getInstance().getRecordStartTime());
            mTimerHandler.postDelayed(this, TIMER_PERIOD);
        }
    };

    public void setHomeView(HomeView homeView) {
        mHomeView = homeView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record, container, false);
        mTitleText = v.findViewById(R.id.recordTitleText);
        mTimerText = v.findViewById(R.id.recordTimerText);
        mSettingsText = v.findViewById(R.id.recordSettingsText);
        mTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording()) {
                    stopRecording();
                } else {
                    mHomeView.setCurrentFragment(RecordFragment.this);
                    recordAttempt();
                }
            }
        });
        v.findViewById(R.id.recordFilesText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeView.openFileManagerAttempt(mRecordState);
            }
        });
        mSettingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeView.openRecordSettings(mRecordState);
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

    /**
     * Shows the entry to this recorder's settings page, for a recorder that has one.
     */
    protected void showSettingsEntry() {
        mSettingsText.setVisibility(View.VISIBLE);
    }

    public void setTitleTextResource(int resId) {
        mTitleText.setText(resId);
    }

    public void setTimerTextBackgroundResourceNormal(int resId) {
        mTimerBackgroundNormal = resId;
        mTimerText.setBackgroundResource(resId);
    }

    public void setTimerTextBackgroundResourceActive(int resId) {
        mTimerBackgroundActive = resId;
    }

    public void setTimerTextColorResource(int resId) {
        mTimerText.setTextColor(ContextCompat.getColor(mTimerText.getContext(), resId));
    }

    /**
     * Asks the host for the permissions this recorder needs; the host starts it once they are held.
     */
    public abstract void recordAttempt();

    public void startRecording() {
        if (RecordManager.getInstance().startRecording(mRecordState)) {
            startTimer();
        }
    }

    public void stopRecording() {
        RecordManager.getInstance().stopRecording();
        stopTimer();
    }

    public boolean isRecording() {
        return RecordManager.getInstance().getRecordState() == mRecordState;
    }

    /**
     * The time counts from the recording's start, so a rebuilt home screen goes on with it.
     */
    public void startTimer() {
        mTimerText.setBackgroundResource(mTimerBackgroundActive);
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mTimerRunnable.run();
    }

    public void stopTimer() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mTimerText.setBackgroundResource(mTimerBackgroundNormal);
        mTimerText.setText(R.string.record);
    }

    public void updateTimer(long time) {
        long seconds = time / 1000;
        mTimerText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
