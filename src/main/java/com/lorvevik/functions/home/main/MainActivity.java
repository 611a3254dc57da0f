/*
 * Home screen that hosts four recording fragments (call, voice, screen, video) and serves as their
 * HomeView. Each record attempt checks runtime permissions and requests any that are missing, then
 * continues in onRequestPermissionsResult. Screen capture adds a system consent step that returns
 * through onActivityResult. Opening settings or the file manager may show an interstitial ad
 * first; in that case the action is parked in mPendingActionId and run from adClosed. The usable
 * display area is measured after the first layout and stored through DisplaySettingsManager, and
 * the floating bubble is sized from it. An intent extra can start a recording directly, and on
 * return from a child activity this screen either finishes or recreates itself.
 */
package com.lorvevik.functions.home.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.lorvevik.functions.App;
import com.lorvevik.functions.R;
import com.lorvevik.functions.bubble.bubbleLib.BubbleInitializer;
import com.lorvevik.functions.bubble.bubbleLib.BubbleSettingsManager;
import com.lorvevik.functions.bubble.bubbleLib.BubblesService;
import com.lorvevik.functions.fileManager.FileHostActivity;
import com.lorvevik.functions.home.DisplaySettingsManager;
import com.lorvevik.functions.recorder.CurrentView;
import com.lorvevik.functions.recorder.RecordManager;
import com.lorvevik.functions.settings.global.GlobalSettingsActivity;
import com.lorvevik.functions.settings.global.GlobalSettingsManager;
import com.lorvevik.functions.settings.record.main.RecordSettingsActivity;
import com.lorvevik.functions.settings.record.main.screen.ScreenSettingsManager;
import com.lorvevik.functions.utils.DisplayUtils;
import com.lorvevik.functions.utils.ServiceHelper;
import com.lorvevik.functions.utils.ads.AdUtil;
import com.lorvevik.functions.utils.ads.InterstitialAdActionListener;
import com.lorvevik.functions.utils.dialog.DialogUtils;

public class MainActivity extends AppCompatActivity
        implements HomeView, CurrentView, InterstitialAdActionListener {

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_CODE = 0;
    private static final int REQUEST_AUDIO_RECORD_CODE = 2;
    private static final int REQUEST_VIDEO_RECORD_CODE = 3;
    /**
     * This code is used only with startActivityForResult, so it only has to differ from the other
     * activity-result codes (5463 and 6), not from the permission request codes.
     */
    private static final int REQUEST_SCREEN_RECORD_DIALOG_CODE = 5;
    private static final int REQUEST_SCREEN_RECORD_CODE = 4;
    private static final int REQUEST_OVERLAY_PERMISSION_BUBBLE = 5463;
    private static final int REQUEST_NEW_ACTIVITY = 6;
    private static final int REQUEST_CALL_PERMISSIONS_CODE = 9;
    /**
     * handleIntent reads this extra: values 0 to 3 pick the fragment whose recording is attempted,
     * and any other value does nothing.
     */
    public static final String EXTRA_RECORD_STATE = "extra_record_state";

    private ImageView mAppSettingsImage;
    private ImageView mLauncherImage;
    private RecordFragment mScreenRecordFragment;
    private RecordFragment mVideoRecordFragment;
    private RecordFragment mVoiceRecordFragment;
    private RecordFragment mCallRecordFragment;
    /**
     * A fragment sets this through setCurrentFragment. The voice, video and screen flows start
     * this fragment, while the call flow always uses mCallRecordFragment.
     */
    private RecordFragment mCurrentFragment;
    private AlertDialog mPermissionDialog;
    /**
     * Kept here because opening may wait for a permission prompt or an ad, and both
     * openFileManager and adClosed must pass the same type.
     */
    private int mFileManagerRecorderType;
    private LinearLayout mRootLayout;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds one of the ACTION_ constants. It is set just before an ad is shown and read in
     * adClosed.
     */
    private int mPendingActionId;
    /**
     * The recorder type for the settings page that adClosed opens after the ad.
     */
    private int mPendingRecordSettingsPosition;

    /**
     * These values only matter inside adClosed's switch, where they choose the screen to open.
     */
    private static final int ACTION_GLOBAL_SETTINGS = 0;
    private static final int ACTION_RECORD_SETTINGS = 1;
    private static final int ACTION_FILE_MANAGER = 3;

    /**
     * These are local copies of the usable display area; activateBubble passes the width and
     * height to the bubble.
     */
    private int mNotificationBarHeight;
    private int mDisplayHeight;
    private int mDisplayWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.changeLanguage(this);
        setContentView(R.layout.activity_main);
        RecordManager.getInstance().setCurrentView(this);
        // Paid users get no ad object, so mInterstitialAd stays null and every ad check below
        // falls through to opening the screen directly.
        if(!App.isPaid())
            mInterstitialAd = AdUtil.loadInterstitial(this);
        mRootLayout = findViewById(R.id.rootLayout);
        // Arabic gets a right-to-left root layout; every other language is set to left-to-right
        // explicitly.
        if(GlobalSettingsManager.getLanguageSetting().equals("ar")){
            mRootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            mRootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // rect.top is the top edge of the usable area, and it is stored as the
                // notification bar height.
                Rect rect = DisplayUtils.getDisplayUsableAreaRect(MainActivity.this);
                mNotificationBarHeight = rect.top;
                mDisplayHeight = rect.height();
                mDisplayWidth = rect.width();
                DisplaySettingsManager.setNotificationBarHeight(mNotificationBarHeight);
                DisplaySettingsManager.setDisplayHeight(mDisplayHeight);
                DisplaySettingsManager.setDisplayWidth(mDisplayWidth);
                // The listener is removed after the first pass, so the values are measured and
                // saved only once per activity instance.
                mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        mAppSettingsImage = findViewById(R.id.appSettingsImage);
        mLauncherImage = findViewById(R.id.launcherImage);
        // The fragments are declared in the layout, so they exist right after setContentView. Each
        // one gets this activity as its HomeView before any click can reach them.
        mCallRecordFragment = (RecordFragment)getSupportFragmentManager()
                .findFragmentById(R.id.callRecordFragment);
        mCallRecordFragment.setHomeView(this);
        mVoiceRecordFragment = (RecordFragment)getSupportFragmentManager()
                .findFragmentById(R.id.voiceRecordFragment);
        mVoiceRecordFragment.setHomeView(this);
        mScreenRecordFragment = (RecordFragment)getSupportFragmentManager()
                .findFragmentById(R.id.screenRecordFragment);
        mScreenRecordFragment.setHomeView(this);
        mVideoRecordFragment = (RecordFragment) getSupportFragmentManager()
                .findFragmentById(R.id.videoRecordFragment);
        mVideoRecordFragment.setHomeView(this);
        mAppSettingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtil.actionPerformed();
                // The ad is shown only when AdUtil allows it and one has finished loading;
                // otherwise the settings screen opens at once.
                if(AdUtil.shouldShowInterstitialAd() && mInterstitialAd != null &&
                        mInterstitialAd.isLoaded()){
                    mPendingActionId = ACTION_GLOBAL_SETTINGS;
                    // Showing the ad defers the launch. adClosed opens the settings screen once
                    // the ad is dismissed.
                    mInterstitialAd.show();
                    mInterstitialAd = AdUtil.loadInterstitial(MainActivity.this);
                } else {
                    // REQUEST_NEW_ACTIVITY makes onActivityResult either finish or recreate this
                    // screen when the settings screen returns.
                    startActivityForResult(new Intent(
                                    MainActivity.this, GlobalSettingsActivity.class),
                            REQUEST_NEW_ACTIVITY);
                }
            }
        });
        mLauncherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bubble. If it is on and an initializer exists, the bubble is torn
                // down; otherwise one is created, which may first need overlay permission.
                if(BubbleSettingsManager.isBubbleOn() &&
                        RecordManager.getInstance().getBubbleInitializer() != null){
                    RecordManager.getInstance().getBubbleInitializer().recycleBubble();
                    RecordManager.getInstance().setBubbleInitializer(null);
                    BubbleSettingsManager.setBubbleOn(false);
                } else {
                    manageBubble();
                }
            }
        });
        // A rebuilt screen (rotation, return from settings) keeps its intent, whose record
        // request was already handled.
        if (savedInstanceState == null)
            handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bubble flag is synced with whether the service is actually running, since the
        // service may have stopped while this screen was away.
        if(ServiceHelper.isMyServiceRunning(this, BubblesService.class)){
            BubbleSettingsManager.setBubbleOn(true);
        } else {
            BubbleSettingsManager.setBubbleOn(false);
        }
        // All four panels are handed to RecordManager on every resume so it can bring them up to
        // date.
        RecordManager.getInstance()
                .updateRecorderViews(mCallRecordFragment, mVoiceRecordFragment,
                        mScreenRecordFragment, mVideoRecordFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screen capture consent. On approval, the result intent is stored for the recorder before
        // mCurrentFragment starts; on refusal nothing happens.
        if (requestCode == REQUEST_SCREEN_RECORD_DIALOG_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                RecordManager.getInstance().setScreenRecordIntent(data);
                mCurrentFragment.startRecording();
            }
        } else if(requestCode == REQUEST_OVERLAY_PERMISSION_BUBBLE) {
            // The overlay dialog is dismissed whatever the result, and the permission itself is
            // checked again to decide whether to start the bubble.
            DialogUtils.dismissOverlayPermissionDialog(mPermissionDialog);
            if (App.canDrawOverLays()) {
               activateBubble();
            }
        } else if(requestCode == REQUEST_NEW_ACTIVITY){
            // RESULT_OK from a child screen closes the home screen too. Any other result
            // re-registers this view with RecordManager and recreates the activity.
            if(resultCode == RESULT_OK){
                finish();
            } else {
                RecordManager.getInstance().setCurrentView(this);
                recreate();
            }
        }
    }

    /**
     * Returns true only if there is at least one result and every entry is PERMISSION_GRANTED. An
     * empty array, which Android passes when a request is interrupted, counts as a refusal.
     */
    private boolean checkGrantResults(int[] grantResults){
        boolean accepted = true;
        if(grantResults == null || grantResults.length == 0)
            return false;
        for(int i = 0; i < grantResults.length; i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                accepted = false;
                break;
            }
        }
        return accepted;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // If any permission is refused, the attempt is simply dropped and the user has to tap
        // again.
        switch (requestCode){
            case REQUEST_WRITE_EXTERNAL_STORAGE_CODE:
                if(checkGrantResults(grantResults)){
                    openFileManager();
                }
                break;
            case REQUEST_AUDIO_RECORD_CODE:
                if(checkGrantResults(grantResults)){
                    mCurrentFragment.startRecording();
                }
                break;
            case REQUEST_VIDEO_RECORD_CODE:
                if(checkGrantResults(grantResults)){
                    mCurrentFragment.startRecording();
                }
                break;
            case REQUEST_SCREEN_RECORD_CODE:
                if(checkGrantResults(grantResults)){
                    // Granted screen permissions lead to the capture consent dialog, not straight
                    // to recording.
                    showScreenRecordDialog();
                }
                break;
            case REQUEST_CALL_PERMISSIONS_CODE:
                if(checkGrantResults(grantResults)){
                    // The call flow resumes on the call fragment itself rather than on
                    // mCurrentFragment.
                    mCallRecordFragment.startRecording();
                }
                break;
        }
    }

    @Override
    public void setCurrentFragment(RecordFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    public void callRecordAttempt(){
        // All five permissions must already be held to start. If any one is missing, all five are
        // requested together, and a full grant resumes at REQUEST_CALL_PERMISSIONS_CODE.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            mCallRecordFragment.startRecording();
        } else {
            String[] permissions = new String[] {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CALL_PERMISSIONS_CODE);
        }
    }

    @Override
    public void videoRecordAttempt(){
        // The camera flow needs audio, camera and storage; if any is missing, all three are
        // requested under REQUEST_VIDEO_RECORD_CODE.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
            mCurrentFragment.startRecording();
        } else {
            String[] permissions = new String[] {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, REQUEST_VIDEO_RECORD_CODE);
        }
    }

    @Override
    public void audioRecordAttempt(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            mCurrentFragment.startRecording();
        } else {
            String[] permissions = new String[] {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, REQUEST_AUDIO_RECORD_CODE);
        }
    }

    @Override
    public void screenRecordAttempt(){
        // The permission set follows the screen settings, and storage is always included. For
        // example, sound on with camera off gives RECORD_AUDIO plus WRITE_EXTERNAL_STORAGE, and
        // both off gives storage alone.
        String[] permissions = ScreenSettingsManager.soundOn() &&
                ScreenSettingsManager.showCamera() ? new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE } :
                ScreenSettingsManager.soundOn() ? new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE } :
                ScreenSettingsManager.showCamera() ? new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE } :
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // The same permissions that are requested are the ones checked.
        boolean granted = true;
        // granted stays true only if every permission in the list is already held.
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        if(granted) {
            showScreenRecordDialog();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_SCREEN_RECORD_CODE);
        }
    }

    private void showScreenRecordDialog(){
        // The returned intent opens the system consent dialog. Its result comes back to
        // onActivityResult under REQUEST_SCREEN_RECORD_DIALOG_CODE.
        MediaProjectionManager manager = (MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(),
                REQUEST_SCREEN_RECORD_DIALOG_CODE);
    }

    @Override
    public void openRecordSettings(int recorderType){
        AdUtil.actionPerformed();
        if(AdUtil.shouldShowInterstitialAd() && mInterstitialAd != null &&
                mInterstitialAd.isLoaded()){
            // The type is saved so that adClosed can open the same settings page after the ad.
            mPendingRecordSettingsPosition = recorderType;
            mPendingActionId = ACTION_RECORD_SETTINGS;
            mInterstitialAd.show();
            mInterstitialAd = AdUtil.loadInterstitial(this);
        } else {
            Intent i = new Intent(this, RecordSettingsActivity.class);
            // RecordSettingsActivity reads extra_position to know which recorder's settings to
            // show.
            i.putExtra("extra_position", recorderType);
            startActivityForResult(i, REQUEST_NEW_ACTIVITY);
        }
    }

    @Override
    public void openFileManagerAttempt(int recorderType){
        // Stored first, because the actual opening may be delayed by a permission prompt or an ad.
        mFileManagerRecorderType = recorderType;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
        } else {
            openFileManager();
        }
    }

    private void openFileManager(){
        AdUtil.actionPerformed();
        if(AdUtil.shouldShowInterstitialAd() && mInterstitialAd != null &&
                mInterstitialAd.isLoaded()){
            mPendingActionId = ACTION_FILE_MANAGER;
            mInterstitialAd.show();
            mInterstitialAd = AdUtil.loadInterstitial(this);
        } else {
            Intent i = new Intent(this, FileHostActivity.class);
            i.putExtra("recorder_type_extra", mFileManagerRecorderType);
            startActivityForResult(i, REQUEST_NEW_ACTIVITY);
        }
    }

    private void manageBubble(){
        // Overlay permission applies only from API 23 on; on older devices the bubble starts
        // straight away. Otherwise a dialog sends the user to grant it, and onActivityResult
        // continues from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !App.canDrawOverLays()) {
            mPermissionDialog =
                    DialogUtils.showOverlayPermissionDialog(this, REQUEST_OVERLAY_PERMISSION_BUBBLE);
        } else {
            activateBubble();
        }
    }

    private void activateBubble(){
        // If this runs before the first layout pass, the width and height passed here are still 0.
        RecordManager.getInstance()
                .setBubbleInitializer(new BubbleInitializer(this, mDisplayWidth, mDisplayHeight));
        RecordManager.getInstance().getBubbleInitializer().configMainBubble();
        BubbleSettingsManager.setBubbleOn(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity is handled like the launch intent, so a
        // record extra starts a recording here as well.
        handleIntent(intent);
    }

    // Record state extra: 0 call, 1 voice, 2 screen, 3 video
    private void handleIntent(Intent i){
        // The default -1 means there is no extra; it matches no case, so nothing happens.
        int recordState = i.getIntExtra(EXTRA_RECORD_STATE, -1);
        switch (recordState){
            case 0:
                mCallRecordFragment.recordAttempt();
                break;
            case 1:
                mVoiceRecordFragment.recordAttempt();
                break;
            case 2:
                mScreenRecordFragment.recordAttempt();
                break;
            case 3:
                mVideoRecordFragment.recordAttempt();
                break;
        }
    }

    @Override
    public void hide() {
        // hide() closes the whole home screen.
        finish();
    }

    @Override
    public void adClosed() {
        // A fresh ad is requested before the deferred action runs, so the next action can show
        // one.
        mInterstitialAd = AdUtil.loadInterstitial(this);
        // Opens whichever screen was parked in mPendingActionId before the ad was shown.
        switch (mPendingActionId){
            case ACTION_GLOBAL_SETTINGS:
                startActivityForResult(new Intent(this, GlobalSettingsActivity.class),
                        REQUEST_NEW_ACTIVITY);
                break;
            case ACTION_RECORD_SETTINGS:
                Intent i = new Intent(this, RecordSettingsActivity.class);
                i.putExtra("extra_position", mPendingRecordSettingsPosition);
                startActivityForResult(i, REQUEST_NEW_ACTIVITY);
                break;
            case ACTION_FILE_MANAGER:
                Intent i2 = new Intent(this, FileHostActivity.class);
                i2.putExtra("recorder_type_extra", mFileManagerRecorderType);
                startActivityForResult(i2, REQUEST_NEW_ACTIVITY);
                break;
        }
    }

    @Override
    public Context getContext() {
        // The activity itself is the context handed out.
        return this;
    }
}
