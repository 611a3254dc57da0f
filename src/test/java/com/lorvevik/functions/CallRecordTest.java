/*
 * Robolectric tests of call recording. The call recorder is turned on by clicking the timer text
 * on MainActivity's call tile. Phone-state broadcasts sent to the application then act out a call.
 * The running MediaRecorder shadow is inspected for its state and its output path. After each test
 * an IDLE broadcast ends any call still in progress.
 */
package com.lorvevik.functions;

import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lorvevik.functions.home.main.MainActivity;
import com.lorvevik.functions.recorder.RecordManager;
import com.lorvevik.functions.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CallRecordTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void endCall() {
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void call(String state, String number) {
        // The number travels in EXTRA_INCOMING_NUMBER whatever the state; passing null leaves that
        // extra null.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the queued broadcast delivery on the main looper; without it the receivers would
        // not have run by the time the asserts follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View turnOnFromTheTile() {
        // Permissions are granted before the activity starts and the tile is clicked.
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE, PROCESS_OUTGOING_CALLS,
                READ_CONTACTS, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = activity.findViewById(R.id.callRecordFragment);
        tile.findViewById(R.id.recordTimerText).performClick();
        // A click on the timer text toggles the recorder; once on, the stop image becomes visible.
        assertTrue(RecordManager.getInstance().isCallRecorderOn());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.timerStopImage).getVisibility());
        return tile;
    }

    private static ShadowMediaRecorder callRecorder() throws Exception {
        // Looks the recorder up by the field name mCallRecorder through RecordTest's helper; a
        // null result means no call recorder is running, which the off test relies on.
        return RecordTest.runningRecorder("mCallRecorder");
    }

    @Test
    public void aCallIsRecordedIntoTheCallFolderUnderTheContactsName() throws Exception {
        // A contacts cursor with one DISPLAY_NAME row is registered for the phone-lookup URI of
        // exactly this encoded number. The number sent in the broadcast must match it for the
        // lookup to find the name.
        RoboCursor contact = new RoboCursor();
        contact.setColumnNames(Collections.singletonList(ContactsContract.PhoneLookup.DISPLAY_NAME));
        contact.setResults(new Object[][] {{"Alice"}});
        shadowOf(mApp.getContentResolver()).setCursor(Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+15550100")), contact);
        turnOnFromTheTile();

        // The OFFHOOK broadcast with the number starts recording. The output must sit in the
        // folder for record state 0 and start with the contact's name and an underscore, the shape
        // FileUtil.newCallFile builds.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550100");
        ShadowMediaRecorder recorder = callRecorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File file = new File(recorder.getOutputPath());
        assertEquals(FileUtil.getRecordFolder(0), file.getParentFile());
        assertTrue(file.getName(), file.getName().startsWith("Alice_"));

        // Going IDLE releases the recorder rather than only stopping it.
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void anUnknownNumberNamesTheRecordingByTheNumber() throws Exception {
        turnOnFromTheTile();
        // The number comes only with RINGING, and OFFHOOK carries null, so the name must be the
        // one kept from the ringing broadcast. No contact cursor is set, so the file is named by
        // the number itself.
        call(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(new File(callRecorder().getOutputPath()).getName().startsWith("5550199_"));
    }

    @Test
    public void withTheRecorderOffACallRecordsNothing() throws Exception {
        // No tile click here, so the recorder is off and an answered call must leave no running
        // recorder.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550199");
        assertEquals(false, RecordManager.getInstance().isCallRecorderOn());
        assertNull(callRecorder());
    }

    @Test
    public void turningOffFromTheTileEndsTheRecordingInProgress() throws Exception {
        View tile = turnOnFromTheTile();
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550199");
        ShadowMediaRecorder recorder = callRecorder();

        // A second click during the call turns the recorder off, releases the recording in
        // progress and hides the stop image.
        tile.findViewById(R.id.recordTimerText).performClick();
        assertEquals(false, RecordManager.getInstance().isCallRecorderOn());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.GONE, tile.findViewById(R.id.timerStopImage).getVisibility());
    }
}
