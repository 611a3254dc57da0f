/*
 * Drives the home screen's voice, camera and screen record tiles under Robolectric and checks what
 * the shared RecordManager does with the MediaRecorder: source, output folder, size, bitrate,
 * timer text, and release on stop. The tests read the recorder through reflection on a private
 * field, and the recorder's shadow reports its state. A custom MediaProjectionManager shadow hands
 * out a mocked projection, so the screen path can get past the capture consent. Each test builds
 * its camera profile and grants its permissions before building MainActivity. The After hook stops
 * any recording, because the singleton's state would otherwise carry into the next test.
 */
package com.lorvevik.functions;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorvevik.functions.home.main.MainActivity;
import com.lorvevik.functions.recorder.RecordManager;
import com.lorvevik.functions.settings.record.main.screen.ScreenSettingsManager;
import com.lorvevik.functions.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordTest.ShadowProjectionManager.class)
public class RecordTest {

    /**
     * The system's capture consent holds a binder that Robolectric has no service for.
     */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        /**
         * Static, so a test can set the mock before the activity asks for it; left null,
         * getMediaProjection returns null.
         */
        static MediaProjection sProjection;

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Ignores resultCode and data, so any consent result, even a failed one, yields the
            // same projection.
            return sProjection;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void stopRecording() {
        // Runs after every test, pass or fail, so that a recorder left running cannot change the
        // starting state seen by the next test.
        RecordManager.getInstance().stopRecording();
    }

    /**
     * CamcorderProfile reads its profiles from the back camera.
     */
    static void addBackCamera(int quality, int width, int height) {
        // The camera info and the profile both use camera id 0; a profile stored under another id
        // would not be found for this camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Only quality, width and height come from the caller; the other profile values are fixed
        // for every test.
        ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                30, quality, 2, 2, 5000000, 30, width, height, 3, 128000, 44100, 2));
    }

    static ShadowMediaRecorder runningRecorder(String field) throws Exception {
        // Throws NoSuchFieldException if the named field does not exist on RecordManager, so a
        // renamed field fails the test here rather than at an assertion.
        Field f = RecordManager.class.getDeclaredField(field);
        f.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) f.get(RecordManager.getInstance());
        // Returns null when nothing is recording, so callers that go on to read the shadow need a
        // recording to have started.
        return recorder == null ? null : shadowOf(recorder);
    }

    private static TextView timer(Activity activity, int tile) {
        // Each tile is an included layout with its own recordTimerText, so the tile id is needed
        // to pick out the right one.
        return activity.findViewById(tile).findViewById(R.id.recordTimerText);
    }

    @Test
    public void voiceTileRecordsIntoTheVoiceFolderShowsTheTimeAndStopsOnASecondTap() throws Exception {
        // Only the microphone and storage permissions are granted, which is enough for the voice
        // tile not to ask for anything.
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        timer(activity, R.id.voiceRecordFragment).performClick();
        // State 1 goes with the voice folder, getRecordFolder(1), checked a few lines below.
        assertEquals(1, RecordManager.getInstance().getRecordState());
        ShadowMediaRecorder recorder = runningRecorder("mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(FileUtil.getRecordFolder(1), new File(recorder.getOutputPath()).getParentFile());
        // Advances the main looper's clock by 65 seconds, so the timer's posted updates run; 65 s
        // is 1 minute 5 seconds, which shows as "01:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("01:05", timer(activity, R.id.voiceRecordFragment).getText().toString());

        timer(activity, R.id.voiceRecordFragment).performClick();
        // After the second tap the state is expected back at -1, the value the tests use for no
        // recording.
        assertEquals(-1, RecordManager.getInstance().getRecordState());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // Once stopped, the timer is expected to show its idle "REC" label instead of a time.
        assertEquals("REC", timer(activity, R.id.voiceRecordFragment).getText().toString());
    }

    @Test
    public void cameraTileRecordsTheBackCameraIntoTheVideoFolder() throws Exception {
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE);
        // Without a back camera profile the camera tile would have no size to record at.
        addBackCamera(CamcorderProfile.QUALITY_HIGH, 1280, 720);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        timer(activity, R.id.videoRecordFragment).performClick();
        assertEquals(3, RecordManager.getInstance().getRecordState());
        ShadowMediaRecorder recorder = runningRecorder("mMediaRecorder");
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder.getAudioSource());
        assertEquals(FileUtil.getRecordFolder(3), new File(recorder.getOutputPath()).getParentFile());

        timer(activity, R.id.videoRecordFragment).performClick();
        assertEquals(-1, RecordManager.getInstance().getRecordState());
        // The camera handed to the recorder has to be released on stop, not just the recorder
        // itself.
        assertTrue(shadowOf(recorder.getCamera()).isReleased());
    }

    @Test
    public void screenTileAsksTheConsentThenRecordsWithTheSettingsAndClosesHome() throws Exception {
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // Set before the tap so the consent result below can be turned into a projection.
        ShadowProjectionManager.sProjection = mock(MediaProjection.class);
        addBackCamera(CamcorderProfile.QUALITY_720P, 1280, 720);
        // These settings are stored before MainActivity is built, and the assertions after the
        // consent expect a 720x1280 size, 8000000 bps and 30 fps from them.
        ScreenSettingsManager.setVideoQuality(2);
        ScreenSettingsManager.setVideoBitrate(2);
        ScreenSettingsManager.setVideoFPS(3);
        ScreenSettingsManager.setSoundOn(true);
        new ScreenSettingsManager().setShowNotifications(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the camera overlay on, the missing camera permission is asked first.
        ShadowSettings.setCanDrawOverlays(true);
        ScreenSettingsManager.setShowCamera(true);
        // CAMERA was not granted in this test, so with the camera overlay on the tap is expected
        // to request permissions instead of asking for consent.
        timer(activity, R.id.screenRecordFragment).performClick();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(CAMERA));
        ScreenSettingsManager.setShowCamera(false);
        // With the overlay off nothing is missing, so the tap starts the consent screen for a
        // result; recording has not started yet, as the next assertion checks.
        timer(activity, R.id.screenRecordFragment).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(-1, RecordManager.getInstance().getRecordState());

        // Delivering RESULT_OK to the activity is what starts the screen recording, using the
        // mocked projection from the shadow.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, RecordManager.getInstance().getRecordState());
        ShadowMediaRecorder recorder = runningRecorder("mMediaRecorder");
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The profile is 1280x720, but the recorder is expected to get width 720 and height 1280:
        // the two are swapped.
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1280, recorder.getVideoHeight());
        assertEquals(8000000, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(FileUtil.getRecordFolder(2), new File(recorder.getOutputPath()).getParentFile());
        // The screen reaches the recorder only through a virtual display made from the projection,
        // so this checks that one was created.
        verify(ShadowProjectionManager.sProjection).createVirtualDisplay(anyString(), anyInt(), anyInt(),
                anyInt(), anyInt(), any(), any(), any());
        // Once screen recording starts the home screen is expected to finish itself, so it is not
        // the thing being recorded.
        assertTrue(activity.isFinishing());
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // showNotifications was turned on above, so exactly one notification is expected while
        // recording.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        RecordManager.getInstance().stopRecording();
        // Stopping has to stop the projection as well and remove the notification, checked next.
        verify(ShadowProjectionManager.sProjection).stop();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void recordExtraAsksForTheMissingPermissionsAndRecordsOnceGranted() throws Exception {
        // No permissions are granted in this test, so the record extra is expected to make the
        // activity ask for them instead of recording.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_RECORD_STATE, 1)).setup();
        MainActivity activity = home.get();
        assertEquals(-1, RecordManager.getInstance().getRecordState());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the application as well makes any later permission check pass, not just the
        // callback's result array.
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        // The result array has two entries, one per requested permission; the test expects exactly
        // two to have been asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, RecordManager.getInstance().getRecordState());
        ShadowMediaRecorder recorder = runningRecorder("mMediaRecorder");

        // A rotation rebuilds the screen with the same intent: the recording goes on.
        home.recreate();
        // The recorder object read before the rotation is expected to still be recording
        // afterwards.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    }

    @Test
    public void noRecordExtraStartsNothing() {
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // Storage and microphone are granted, so -1 is the only reason nothing starts.
        Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_RECORD_STATE, -1)).setup();
        assertEquals(-1, RecordManager.getInstance().getRecordState());
    }
}
