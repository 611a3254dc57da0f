/*
 * Tests the screen record settings, the planned recording alarm and the app language through the
 * same screens a user goes through. openScreenSettings builds the home screen, taps the screen
 * tile's settings entry and builds RecordSettingsActivity from the intent that tap started, so
 * each test sees the extras the home screen sends. List dialogs are answered with pick, which taps
 * an item and expects the dialog to close. The planning test fires the scheduled alarm itself and
 * then feeds the consent result to PermissionRequestActivity, expecting the screen recorder to
 * start. The projection shadow from RecordTest is reused, and recording is stopped after each
 * test.
 */
package com.lorvevik.functions;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvevik.functions.home.main.MainActivity;
import com.lorvevik.functions.recorder.RecordManager;
import com.lorvevik.functions.settings.global.GlobalSettingsActivity;
import com.lorvevik.functions.settings.record.main.RecordSettingsActivity;
import com.lorvevik.functions.settings.record.main.screen.ScreenSettingsManager;
import com.lorvevik.functions.utils.PermissionRequestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordTest.ShadowProjectionManager.class)
public class SettingsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void stopRecording() {
        // Stops anything the planning test started, so the shared recorder does not carry its
        // state into the next test.
        RecordManager.getInstance().stopRecording();
    }

    /**
     * Opens the screen record settings the way the user does: the screen tile's settings entry.
     */
    private RecordSettingsActivity openScreenSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the settings text inside the screen tile, not the tile itself, which would start
        // recording.
        home.findViewById(R.id.screenRecordFragment).findViewById(R.id.recordSettingsText).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building from the captured intent keeps whatever extras the home screen put on it.
        return Robolectric.buildActivity(RecordSettingsActivity.class, intent).setup().get();
    }

    private static void pick(int position) {
        // Takes the most recently shown dialog, so this has to run right after the tap that opens
        // the list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The same value is passed as position and id; the view is null because no row view is
        // needed.
        dialog.getListView().performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBitratePickedInTheDialogIsStoredAndShown() {
        RecordSettingsActivity activity = openScreenSettings();
        activity.findViewById(R.id.screenBitrateSettingLayout).performClick();
        // The item at position 2 is expected to store 8 and show it as "8 Mbps".
        pick(2);
        assertEquals(8, ScreenSettingsManager.getVideoBitrate());
        assertEquals("8 Mbps", ((TextView) activity.findViewById(R.id.screenBitrateSettingValue)).getText().toString());
    }

    @Test
    public void showCameraWaitsForTheOverlayPermission() {
        // With overlays denied, turning on the camera overlay has to wait for the permission.
        ShadowSettings.setCanDrawOverlays(false);
        RecordSettingsActivity activity = openScreenSettings();
        Switch showCamera = activity.findViewById(R.id.screenShowCameraSettingSwitch);
        showCamera.performClick();
        // The switch is expected to stay off while the explanation dialog is showing.
        assertFalse(showCamera.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, which is what starts the overlay settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The permission is granted before the result arrives and the result is RESULT_CANCELED,
        // so the switch is expected to follow the permission itself rather than the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(showCamera.isChecked());
        assertTrue(ScreenSettingsManager.showCamera());
    }

    @Test
    public void aPlannedRecordingStartsTheScreenRecorderThroughTheConsentAtItsTime() {
        // Only storage is granted here; the rest of the flow is expected to go through the consent
        // screen started by the alarm.
        shadowOf(mApp).grantPermissions(WRITE_EXTERNAL_STORAGE);
        RecordTest.addBackCamera(CamcorderProfile.QUALITY_HIGH, 1280, 720);
        RecordTest.ShadowProjectionManager.sProjection = mock(MediaProjection.class);
        RecordSettingsActivity activity = openScreenSettings();
        activity.findViewById(R.id.planningTimeLayout).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picked time to 07:30 before confirming, which is also the text the value row is
        // expected to show.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:30", ((TextView) activity.findViewById(R.id.planningTimeValue)).getText().toString());
        Switch planning = activity.findViewById(R.id.planningSwitch);
        planning.performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        // The trigger time has to be 07:30 and still in the future, whatever the time of day the
        // test runs at.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Fires the alarm straight away instead of waiting for the clock, then idles so that its
        // handling runs.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm is expected to start PermissionRequestActivity from the application context,
        // since no activity of the app is needed for it.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        PermissionRequestActivity consent = Robolectric.buildActivity(PermissionRequestActivity.class, started)
                .setup().get();
        // RESULT_OK from the consent screen is what starts the screen recording, state 2.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        assertEquals(2, RecordManager.getInstance().getRecordState());
        // After firing, no further alarm is expected to remain scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void turningPlanningOffCancelsTheAlarm() {
        RecordSettingsActivity activity = openScreenSettings();
        Switch planning = activity.findViewById(R.id.planningSwitch);
        // The first tap turns planning on and schedules exactly one alarm; the second tap turns it
        // off.
        planning.performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        planning.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void arabicChosenInTheAppSettingsLaysTheHomeScreenRightToLeft() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.appSettingsImage).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class, intent)
                .setup().get();
        settings.findViewById(R.id.languageSettingLayout).performClick();
        // The item at position 1 of the language list is expected to be Arabic.
        pick(1);

        // The result goes back to the home screen with RESULT_CANCELED; the language change is
        // still expected to apply.
        shadowOf(home.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Lets the home screen's posted work run, so that the layout direction and texts are
        // checked as they are after the change.
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.get().findViewById(R.id.rootLayout);
        assertEquals(View.LAYOUT_DIRECTION_RTL, root.getLayoutDirection());
        TextView title = root.findViewById(R.id.callRecordFragment).findViewById(R.id.recordTitleText);
        // The call recorder tile's title is expected to show its Arabic text once the language is
        // applied.
        assertEquals("مسجل المكالمات", title.getText().toString());
    }
}
