package com.lorvevik.functions.settings.record.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvevik.functions.utils.PermissionRequestActivity;

/**
 * Starts a planned recording when its alarm rings. The screen recorder is the only one with a
 * planning page; it starts as from the bubble, through the capture consent.
 */
public class PlanningReceiver extends BroadcastReceiver {

    public static final String EXTRA_RECORD_STATE = "extra_record_state";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The plan is used up once it rings.
        PlanningSettingsManager.setPlanningOn(intent.getIntExtra(EXTRA_RECORD_STATE, 2), false);
        context.startActivity(new Intent(context, PermissionRequestActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
