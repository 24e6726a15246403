/*
 * Builds the pending intent that `openSIP` hands to `SipManager.open` for incoming calls. On
 * Android O and later `getForegroundService` is used, so the started service must call
 * `startForeground`, as `handleIncomingCall` does. Older versions fall back to `getService`.
 */
package com.tallerix.enswitch.client.android.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PendingIntentCompat {
    static public PendingIntent getForegroundPendingIntent(Context context, int reqCode, Intent i, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, reqCode, i, flags);
        } else {
            return PendingIntent.getService(context, reqCode, i, flags);
        }
    }
}
