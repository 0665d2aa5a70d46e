package com.selveza.antivitus.guuplus.call.blacker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selveza.antivitus.guuplus.call.blacker.BlockedNumbers;

/**
 * Declared in the manifest for android.intent.action.PHONE_STATE. When a call from a blocked
 * number starts ringing it is ended through TelecomManager (needs ANSWER_PHONE_CALLS; the
 * incoming number is only delivered with READ_CALL_LOG).
 */
public class CallBlockReceiver extends BroadcastReceiver {

    private static final String TAG = "CallBlockReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(
                intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            return;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (number == null || !BlockedNumbers.isBlocked(context, number)) {
            return;
        }
        // TelecomManager.endCall exists from Android 9 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        TelecomManager telecomManager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            telecomManager.endCall();
        } catch (SecurityException e) {
            Log.w(TAG, "ANSWER_PHONE_CALLS not granted, call not ended", e);
        }
    }
}
