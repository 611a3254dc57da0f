package com.lorvevik.functions.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.lorvevik.functions.recorder.RecordManager;

/**
 * Asks the screen capture consent for a screen recording started outside the home screen (the
 * bubble, a planned recording), since only an activity can ask it.
 */
public class PermissionRequestActivity extends Activity {

    private static final int REQUEST_SCREEN_CAPTURE_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCREEN_CAPTURE_CODE && resultCode == RESULT_OK) {
            RecordManager.getInstance().setScreenRecordIntent(data);
            RecordManager.getInstance().startRecording(2);
        }
        finish();
    }
}
