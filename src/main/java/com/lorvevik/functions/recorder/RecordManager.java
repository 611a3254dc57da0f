/*
 * A single shared instance runs at most one tile recorder (voice, screen or camera) through one
 * MediaRecorder, and a separate call recorder that follows call start and end. startRecording
 * first tears down whatever runs, configures the recorder for the requested state, prepares it and
 * starts it; for the screen it also opens a media projection onto the recorder's surface and then
 * adds the overlays and notification the screen settings ask for. releaseRecorders is the one
 * teardown path, used both when a start fails and by stopRecording, and it also removes those
 * extras. mRecordState is -1 whenever no tile recorder runs, and the screen state needs the
 * consent data from setScreenRecordIntent before startRecording(2). The call recorder has its own
 * MediaRecorder and a persisted on/off flag, so it runs alongside a tile recording.
 */
package com.lorvevik.functions.recorder;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvevik.functions.App;
import com.lorvevik.functions.R;
import com.lorvevik.functions.bubble.bubbleLib.BubbleInitializer;
import com.lorvevik.functions.home.main.MainActivity;
import com.lorvevik.functions.home.main.RecordFragment;
import com.lorvevik.functions.settings.record.main.screen.ScreenSettingsManager;
import com.lorvevik.functions.utils.DisplayUtils;
import com.lorvevik.functions.utils.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the recorders. One of the voice (1), screen (2) and camera (3) recorders runs at a time;
 * the call recorder is a separate switch that records every call while it is on.
 */
public class RecordManager {

    /**
     * The call recorder switch lives in preferences rather than in a field, so it keeps its value
     * after the process ends and is read again on each call start.
     */
    private static final String CALL_PREFS = "com.lorvevik.functions.call_prefs";
    private static final String CALL_RECORDER_ON = "call_recorder_on";
    private static final String NOTIFICATION_CHANNEL = "screen_recording";
    /**
     * The same id is passed to notify and to cancel, so hideScreenRecordingExtras removes exactly
     * the notification that showScreenRecordingExtras posted.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Passed as both the width and the height of the camera overlay to
     * DisplayUtils.getOverlayParams.
     */
    private static final int OVERLAY_SIZE = 240;

    /**
     * Created lazily by getInstance; every caller shares the one set of recorder fields below.
     */
    private static RecordManager sInstance;

    private CurrentView mCurrentView;
    private BubbleInitializer mBubbleInitializer;
    private Intent mScreenRecordIntent;
    /**
     * Assigned only after a recorder has started, so a failed start leaves it at -1.
     */
    private int mRecordState = -1;
    /**
     * Taken from elapsedRealtime, which wall clock changes do not move; the timer overlay
     * subtracts it from the current value.
     */
    private long mRecordStartTime;
    private MediaRecorder mMediaRecorder;
    private Camera mCamera;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    /**
     * The front camera shown in the camera overlay, separate from mCamera, which feeds the camera
     * recording; it is released with the overlays.
     */
    private Camera mOverlayCamera;
    /**
     * The views now added to the window manager; the timer runnable also checks membership here to
     * know whether to keep ticking.
     */
    private final List<View> mOverlays = new ArrayList<>();
    /**
     * Bound to the main looper, so the timer ticks run on the thread that may update the overlay
     * views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a call is being recorded; kept apart from mMediaRecorder so
     * stopRecording never ends a call recording and processCallEnd never ends a tile recording.
     */
    private MediaRecorder mCallRecorder;

    private RecordManager() {}

    public static RecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecordManager();
        }
        return sInstance;
    }

    public void setCurrentView(CurrentView currentView) {
        mCurrentView = currentView;
    }

    public BubbleInitializer getBubbleInitializer() {
        return mBubbleInitializer;
    }

    public void setBubbleInitializer(BubbleInitializer bubbleInitializer) {
        mBubbleInitializer = bubbleInitializer;
    }

    /**
     * The data of a granted screen capture consent.
     */
    public void setScreenRecordIntent(Intent screenRecordIntent) {
        mScreenRecordIntent = screenRecordIntent;
    }

    /**
     * 1 voice, 2 screen, 3 camera, -1 while none of them records.
     */
    public int getRecordState() {
        return mRecordState;
    }

    public long getRecordStartTime() {
        return mRecordStartTime;
    }

    /**
     * Starts the recorder of that state into its folder, stopping the one that runs. Returns
     * whether it runs.
     */
    public boolean startRecording(int recordState) {
        // Only one tile recorder runs: a running one is stopped before the new one is set up.
        if (mRecordState != -1) {
            stopRecording();
        }
        MediaRecorder recorder = new MediaRecorder();
        // Stored in the field before configuration, so the catch below reaches it through
        // releaseRecorders.
        mMediaRecorder = recorder;
        try {
            // MediaRecorder needs its sources, then the output format, then the encoders, and the
            // output file before prepare; each branch keeps that order.
            if (recordState == 1) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else if (recordState == 2) {
                prepareScreenRecorder(recorder);
            } else if (recordState == 3) {
                // The camera is unlocked so MediaRecorder can use it; releaseRecorders locks it
                // again before releasing it.
                mCamera = Camera.open();
                mCamera.unlock();
                recorder.setCamera(mCamera);
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // setProfile sets the output format, encoders, size and rates together, so none of
                // them is set separately for the camera.
                recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            } else {
                // Caught below: for example startRecording(4) while voice records stops the voice
                // recording and then returns false with the state at -1.
                throw new IllegalArgumentException("No recorder for state " + recordState);
            }
            recorder.setOutputFile(FileUtil.newRecordFile(recordState).getAbsolutePath());
            recorder.prepare();
            // The virtual display is opened after prepare, since the recorder's input surface
            // exists only then, and before start so frames reach the recorder from the start.
            if (recordState == 2) {
                startScreenCapture(recorder);
            }
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // The device refused the recorder (busy microphone or camera, no consent).
            releaseRecorders();
            return false;
        }
        mRecordState = recordState;
        mRecordStartTime = SystemClock.elapsedRealtime();
        // The extras and the hide call come after the state is set, so they happen only for a
        // recording that really started; mCurrentView may be null when no home screen is
        // registered.
        if (recordState == 2) {
            showScreenRecordingExtras();
            if (mCurrentView != null) {
                mCurrentView.hide();
            }
        }
        return true;
    }

    /**
     * Stops the running recorder; its file stays.
     */
    public void stopRecording() {
        // stop is called only for a recording that started; a failed start never reaches here with
        // a non-null recorder, since releaseRecorders nulls it.
        if (mMediaRecorder != null && mRecordState != -1) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after its start, with no data: there is nothing to keep.
            }
        }
        // Releasing also removes the screen overlays and notification, so stopping any recorder
        // clears them.
        releaseRecorders();
        mRecordState = -1;
    }

    /**
     * Each resource is checked for null and nulled after release, so this works after a start that
     * failed part way, when only some of them were opened.
     */
    private void releaseRecorders() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            // lock reverses the unlock done in startRecording before the camera is released.
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        // The virtual display is released before the projection it was created from is stopped.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        // Also runs after a failed start; then no overlay was added and only the notification
        // cancel has any effect.
        hideScreenRecordingExtras();
    }

    /**
     * Size from the chosen CamcorderProfile quality, turned to the screen's orientation; bitrate
     * in Mbit/s and FPS, 0 meaning the profile's own.
     */
    private void prepareScreenRecorder(MediaRecorder recorder) {
        // Size, bitrate and frame rate default to the profile of the chosen quality; the profile's
        // frame is landscape and is turned for a portrait screen.
        CamcorderProfile profile = CamcorderProfile.get(ScreenSettingsManager.getVideoQuality());
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        boolean portrait = metrics.heightPixels > metrics.widthPixels;
        int bitrate = ScreenSettingsManager.getVideoBitrate();
        int fps = ScreenSettingsManager.getVideoFPS();
        // The same soundOn check guards the audio source and the audio encoder, so both are set or
        // neither is.
        if (ScreenSettingsManager.soundOn()) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (ScreenSettingsManager.soundOn()) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // For example a 1920x1080 profile on a portrait screen gives a 1080x1920 video, and on a
        // landscape screen stays 1920x1080.
        recorder.setVideoSize(portrait ? profile.videoFrameHeight : profile.videoFrameWidth,
                portrait ? profile.videoFrameWidth : profile.videoFrameHeight);
        // A setting of 8 gives 8,000,000 bit/s; 0 keeps the profile's bitrate.
        recorder.setVideoEncodingBitRate(bitrate == 0 ? profile.videoBitRate : bitrate * 1000000);
        recorder.setVideoFrameRate(fps == 0 ? profile.videoFrameRate : fps);
    }

    private void startScreenCapture(MediaRecorder recorder) {
        MediaProjectionManager manager = (MediaProjectionManager)
                App.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Uses the consent data stored by setScreenRecordIntent; an exception here or below
        // reaches the catch in startRecording, which releases everything and returns false.
        mMediaProjection = manager.getMediaProjection(Activity.RESULT_OK, mScreenRecordIntent);
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        // The virtual display mirrors the screen at its own pixel size and density into the
        // recorder's surface, which only exists after prepare.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen_recording",
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
    }

    /**
     * The camera and timer overlays and the notification that the screen settings ask for.
     */
    private void showScreenRecordingExtras() {
        Context context = App.getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The camera is opened only once the overlay's surface exists and is released when that
        // surface is destroyed, which removing the overlay causes.
        if (ScreenSettingsManager.showCamera()) {
            SurfaceView cameraView = new SurfaceView(context);
            cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    startCameraPreview(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    releaseOverlayCamera();
                }
            });
            addOverlay(windowManager, cameraView, OVERLAY_SIZE, OVERLAY_SIZE);
        }
        if (ScreenSettingsManager.timerOn()) {
            final TextView timerView = new TextView(context);
            timerView.setBackgroundResource(R.color.underlay);
            timerView.setTextColor(0xffffffff);
            addOverlay(windowManager, timerView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The runnable posts itself every second and stops once hideScreenRecordingExtras has
            // taken the view out of mOverlays; for example 125 seconds after the start it shows
            // 02:05.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mOverlays.contains(timerView)) {
                        return;
                    }
                    long seconds = (SystemClock.elapsedRealtime() - mRecordStartTime) / 1000;
                    timerView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                    mHandler.postDelayed(this, 1000);
                }
            });
        }
        // The notification switch is read from a ScreenSettingsManager instance, unlike the static
        // reads above.
        if (new ScreenSettingsManager().showNotifications()) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android O on; creating the same channel id on every recording
            // keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        NOTIFICATION_CHANNEL, context.getString(R.string.screen_recorder),
                        NotificationManager.IMPORTANCE_LOW));
            }
            // Tapping the notification opens MainActivity.
            PendingIntent openHome = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // Ongoing, so it cannot be swiped away; it stays until hideScreenRecordingExtras
            // cancels it.
            notificationManager.notify(NOTIFICATION_ID,
                    new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                            .setSmallIcon(R.drawable.icon_bubble_screen)
                            .setContentTitle(context.getString(R.string.screen_recording_notification))
                            .setContentIntent(openHome)
                            .setOngoing(true)
                            .build());
        }
    }

    private void addOverlay(WindowManager windowManager, View view, int width, int height) {
        windowManager.addView(view, DisplayUtils.getOverlayParams(width, height));
        // Tracked here so hideScreenRecordingExtras removes every overlay that was added.
        mOverlays.add(view);
    }

    private void startCameraPreview(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first front-facing camera found; with none, the overlay stays empty and the
        // recording goes on.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    mOverlayCamera = Camera.open(i);
                    mOverlayCamera.setPreviewDisplay(holder);
                    mOverlayCamera.startPreview();
                } catch (IOException | RuntimeException e) {
                    // The camera is busy: the overlay stays empty, the recording goes on.
                    releaseOverlayCamera();
                }
                // Returns after the first front camera whether or not it opened, so no second
                // front camera is tried.
                return;
            }
        }
    }

    private void releaseOverlayCamera() {
        if (mOverlayCamera != null) {
            mOverlayCamera.release();
            mOverlayCamera = null;
        }
    }

    private void hideScreenRecordingExtras() {
        WindowManager windowManager = (WindowManager)
                App.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Removing the camera overlay destroys its surface; releaseOverlayCamera below also
        // releases the camera directly.
        for (View overlay : mOverlays) {
            windowManager.removeView(overlay);
        }
        mOverlays.clear();
        releaseOverlayCamera();
        ((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID);
    }

    /**
     * Each tile shows whether its recorder runs.
     */
    public void updateRecorderViews(RecordFragment... fragments) {
        // Each tile's own isRecording decides whether its timer runs, so one call refreshes every
        // tile after a start or stop.
        for (RecordFragment fragment : fragments) {
            if (fragment.isRecording()) {
                fragment.startTimer();
            } else {
                fragment.stopTimer();
            }
        }
    }

    /**
     * Only stores the flag; recording begins when CallReceiver reports a call going off hook.
     */
    public void startCallRecorder() {
        App.getContext().getSharedPreferences(CALL_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(CALL_RECORDER_ON, true).apply();
    }

    /**
     * Records no further call; one in progress ends with processCallEnd().
     */
    public void stopCallRecorder() {
        App.getContext().getSharedPreferences(CALL_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(CALL_RECORDER_ON, false).apply();
    }

    public boolean isCallRecorderOn() {
        return App.getContext().getSharedPreferences(CALL_PREFS, Context.MODE_PRIVATE)
                .getBoolean(CALL_RECORDER_ON, false);
    }

    /**
     * Starts recording a call that has begun, while the call recorder is on, into a file named
     * after the other party.
     */
    public void processCallStart(String number) {
        // A second off-hook broadcast while a call is recorded leaves the running recorder alone.
        if (!isCallRecorderOn() || mCallRecorder != null) {
            return;
        }
        // Kept local and stored in mCallRecorder only after start succeeds, so the field never
        // holds a recorder that failed.
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(FileUtil.newCallFile(getCallPartyName(number)).getAbsolutePath());
            recorder.prepare();
            recorder.start();
            mCallRecorder = recorder;
        } catch (IOException | RuntimeException e) {
            // The microphone is taken: this call goes unrecorded.
            recorder.release();
        }
    }

    /**
     * Ends a call recording in progress and keeps its file.
     */
    public void processCallEnd() {
        // Null when the switch was off at the call's start or its recorder failed to start.
        if (mCallRecorder == null) {
            return;
        }
        try {
            mCallRecorder.stop();
        } catch (RuntimeException e) {
            // Ended right after its start, with no data.
        }
        mCallRecorder.release();
        mCallRecorder = null;
    }

    /**
     * The contact's name where the contacts hold the number, else the number.
     */
    private String getCallPartyName(String number) {
        // A call with no number, or an empty one, is saved under "unknown".
        if (number == null || number.isEmpty()) {
            return "unknown";
        }
        // The number is URI-encoded into the PhoneLookup filter path, and only the display name
        // column is asked for.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = App.getContext().getContentResolver().query(uri,
                new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // The query may return null; the cursor is closed in finally even when the first match's
        // name is returned.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // No matching contact: the file is named after the raw number.
        return number;
    }
}
