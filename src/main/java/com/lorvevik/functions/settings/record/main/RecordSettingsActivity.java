/*
 * Hosts the screen recorder's settings page when extra_position is 2 and leaves the layout empty
 * for any other value, including a missing extra, which reads as -1. The page reaches back through
 * RecordSettingsView to ask for the overlay permission dialog; this screen shows it under its own
 * request code and, when the result for that code returns, dismisses it and tells the page if
 * App.canDrawOverLays now holds.
 */
package com.lorvevik.functions.settings.record.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.lorvevik.functions.App;
import com.lorvevik.functions.R;
import com.lorvevik.functions.settings.record.main.screen.ScreenSettingsFragment;
import com.lorvevik.functions.utils.dialog.DialogUtils;

/**
 * Shows the settings page of the recorder named by extra_position. Only the screen recorder (2)
 * has one.
 */
public class RecordSettingsActivity extends AppCompatActivity implements RecordSettingsView {

    /**
     * Matched in onActivityResult to pick out the overlay permission result.
     */
    private static final int REQUEST_OVERLAY_PERMISSION_CODE = 7;
    private static final int SCREEN_RECORDER = 2;

    private ScreenSettingsFragment mScreenSettingsFragment;
    private AlertDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates in the chosen language.
        App.changeLanguage(this);
        setContentView(R.layout.activity_record_settings);
        if (getIntent().getIntExtra("extra_position", -1) != SCREEN_RECORDER) {
            return;
        }
        // A page restored after a configuration change is taken back rather than added twice.
        mScreenSettingsFragment = (ScreenSettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.settingsContainer);
        if (mScreenSettingsFragment == null) {
            mScreenSettingsFragment = new ScreenSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settingsContainer, mScreenSettingsFragment).commit();
        }
        // Set on every create, so a page restored after recreation points at this new screen.
        mScreenSettingsFragment.setRecordSettingsView(this);
    }

    @Override
    public void showOverlayPermissionDialog() {
        mPermissionDialog = DialogUtils.showOverlayPermissionDialog(this, REQUEST_OVERLAY_PERMISSION_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is read from App.canDrawOverLays rather than from resultCode; the dialog is
        // dismissed whether or not it was granted.
        if (requestCode == REQUEST_OVERLAY_PERMISSION_CODE) {
            DialogUtils.dismissOverlayPermissionDialog(mPermissionDialog);
            if (App.canDrawOverLays()) {
                mScreenSettingsFragment.overlayPermissionGranted();
            }
        }
    }
}
