/*
 * Backs the screen-recording settings page: it inflates the layout, fills the views from the
 * static getters of ScreenSettingsManager and writes each user change back through its setters.
 * The three list settings share one dialog callback, onSettingChanged, so each row's click first
 * records in mCurrentDialogId which setting is open. The camera and timer switches need overlay
 * permission; when it is missing the switch is reset and the host RecordSettingsView shows a
 * permission dialog, after which overlayPermissionGranted applies the refused change.
 * setRecordSettingsView must be called before either switch can be turned on, because both
 * listeners use that host.
 */
package com.lorvevik.functions.settings.record.main.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvevik.functions.App;
import com.lorvevik.functions.R;
import com.lorvevik.functions.settings.SettingChangedListener;
import com.lorvevik.functions.settings.record.NotificationSettingsManager;
import com.lorvevik.functions.settings.record.main.RecordSettingsView;
import com.lorvevik.functions.settings.record.planning.view.RecordSettingsPlanningFragment;
import com.lorvevik.functions.utils.dialog.DialogUtils;

public class ScreenSettingsFragment extends RecordSettingsPlanningFragment implements SettingChangedListener {

    /**
     * Which list dialog is open: 0 quality, 1 bitrate, 2 frame rate. onSettingChanged reads it to
     * decide which setting the chosen index belongs to.
     */
    private int mCurrentDialogId;
    /**
     * Which switch asked for overlay permission: 0 show-camera, 1 timer. overlayPermissionGranted
     * reads it, and it starts at 0.
     */
    private int mOverlayPermissionId;

    private RelativeLayout mVideoQualityLayout;
    private TextView mVideoQualityValueText;
    private RelativeLayout mVideoBitrateLayout;
    private TextView mVideoBitrateValueText;
    private RelativeLayout mVideoFPSLayout;
    private TextView mVideoFPSValueText;
    private Switch mShowCameraSwitch;
    private Switch mSoundOnSwitch;
    private Switch mTimerOnSwitch;

    private Switch mNotificationSettingSwitch;

    /**
     * Reached through the interface only, and bound in the constructor to a ScreenSettingsManager
     * instance that uses the same preferences file as the static calls.
     */
    private NotificationSettingsManager mNotificationSettingsManager;

    /**
     * Host that shows the overlay-permission dialog; it stays null until setRecordSettingsView is
     * called.
     */
    private RecordSettingsView mRecordSettingsView;

    public ScreenSettingsFragment() {
        // Sets the inherited mRecordState to 2 before any view exists.
        mRecordState = 2;
        mNotificationSettingsManager = new ScreenSettingsManager();
    }

    public void setRecordSettingsView(RecordSettingsView recordSettingsView) {
        mRecordSettingsView = recordSettingsView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        final View rootView = inflater.inflate(R.layout.fragment_screen_settings, container, false);

        mVideoQualityLayout = rootView.findViewById(R.id.screenQualitySettingLayout);
        mVideoQualityValueText = rootView.findViewById(R.id.screenQualitySettingValue);
        mVideoBitrateLayout = rootView.findViewById(R.id.screenBitrateSettingLayout);
        mVideoBitrateValueText = rootView.findViewById(R.id.screenBitrateSettingValue);
        mVideoFPSLayout = rootView.findViewById(R.id.screenFPSSettingLayout);
        mVideoFPSValueText = rootView.findViewById(R.id.screenFPSSettingValue);
        mShowCameraSwitch = rootView.findViewById(R.id.screenShowCameraSettingSwitch);
        mSoundOnSwitch = rootView.findViewById(R.id.screenSoundSettingSwitch);
        mTimerOnSwitch = rootView.findViewById(R.id.screenTimerSettingSwitch);
        mNotificationSettingSwitch = rootView.findViewById(R.id.screenNotificationSettingSwitch);

        // The superclass binds its planning views inside the same root, so this must run before
        // the root is returned.
        initPlanningViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mVideoQualityValueText.setText(ScreenSettingsManager.getVideoQualityString());
        mVideoBitrateValueText.setText(ScreenSettingsManager.getVideoBitrateString());
        mVideoFPSValueText.setText(ScreenSettingsManager.getVideoFPSString());
        // The switches are checked here, before their listeners are attached, so loading the
        // stored state neither writes it back nor triggers a permission prompt.
        mShowCameraSwitch.setChecked(ScreenSettingsManager.showCamera());
        mSoundOnSwitch.setChecked(ScreenSettingsManager.soundOn());
        mTimerOnSwitch.setChecked(ScreenSettingsManager.timerOn());

        mVideoQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the dialog opens because the dialog hands back only an index, not
                // which setting it came from.
                mCurrentDialogId = 0;
                DialogUtils.showSettingsDialog(getContext(),
                        ScreenSettingsManager.getVideoQualitySettingId(),
                        ScreenSettingsManager.getVideoQualityStringsArray(),
                        ScreenSettingsFragment.this);
            }
        });
        mVideoBitrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentDialogId = 1;
                DialogUtils.showSettingsDialog(getContext(),
                        ScreenSettingsManager.getVideoBitrateSettingId(),
                        ScreenSettingsManager.getVideoBitrateStringsArray(),
                        ScreenSettingsFragment.this);
            }
        });
        mVideoFPSLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentDialogId = 2;
                DialogUtils.showSettingsDialog(getContext(),
                        ScreenSettingsManager.getVideoFPSSettingId(),
                        ScreenSettingsManager.getVideoFPSStringsArray(),
                        ScreenSettingsFragment.this);
            }
        });
        mShowCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                // Resetting the switch re-enters this listener with enable false, which takes the
                // else branch and stores false. Only then is the permission dialog shown, and the
                // pending switch is remembered in mOverlayPermissionId.
                if (enable && !App.canDrawOverLays()) {
                    mShowCameraSwitch.setChecked(false);
                    mOverlayPermissionId = 0;
                    mRecordSettingsView.showOverlayPermissionDialog();
                } else {
                    ScreenSettingsManager.setShowCamera(enable);
                    // The switch already has this state, so this call does not fire the listener
                    // again.
                    mShowCameraSwitch.setChecked(enable);
                }
            }
        });
        mSoundOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                ScreenSettingsManager.setSoundOn(enable);
                mSoundOnSwitch.setChecked(enable);
            }
        });
        mTimerOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                if (enable && !App.canDrawOverLays()) {
                    mTimerOnSwitch.setChecked(false);
                    mOverlayPermissionId = 1;
                    mRecordSettingsView.showOverlayPermissionDialog();
                } else {
                    ScreenSettingsManager.setTimerOn(enable);
                    mTimerOnSwitch.setChecked(enable);
                }
            }
        });

        // Checked before the listener is attached, so the initial value is not written back.
        mNotificationSettingSwitch.setChecked(mNotificationSettingsManager.showNotifications());
        mNotificationSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                mNotificationSettingsManager.setShowNotifications(enable);
            }
        });
    }

    @Override
    public void onSettingChanged(int settingId) {
        // For example, the bitrate row sets mCurrentDialogId to 1, and picking the fourth item
        // arrives here as 3. That stores index 3 and refreshes the bitrate text. Any other
        // mCurrentDialogId value is ignored.
        switch (mCurrentDialogId) {
            case 0:
                // The setter drops out-of-range indexes, so in that case the refreshed text still
                // shows the previously stored value.
                ScreenSettingsManager.setVideoQuality(settingId);
                mVideoQualityValueText.setText(ScreenSettingsManager.getVideoQualityString());
                break;
            case 1:
                ScreenSettingsManager.setVideoBitrate(settingId);
                mVideoBitrateValueText.setText(ScreenSettingsManager.getVideoBitrateString());
                break;
            case 2:
                ScreenSettingsManager.setVideoFPS(settingId);
                mVideoFPSValueText.setText(ScreenSettingsManager.getVideoFPSString());
                break;
        }
    }

    /**
     * Completes the switch change that was refused for lack of permission. setChecked(true) fires
     * that switch's listener again, which re-checks App.canDrawOverLays before storing.
     */
    public void overlayPermissionGranted() {
        if (mOverlayPermissionId == 0) {
            ScreenSettingsManager.setShowCamera(true);
            mShowCameraSwitch.setChecked(true);
        } else if (mOverlayPermissionId == 1) {
            ScreenSettingsManager.setTimerOn(true);
            mTimerOnSwitch.setChecked(true);
        }
    }
}
