package com.lorvevik.functions.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state: a call that goes off hook is recorded while the call recorder
 * is on, and its recording ends when the phone is idle again.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * The other party of the call in progress, from the ringing or outgoing call broadcast.
     */
    private static String sNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            sNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (number != null) {
            sNumber = number;
        }
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            RecordManager.getInstance().processCallStart(sNumber);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            RecordManager.getInstance().processCallEnd();
            sNumber = null;
        }
    }
}
