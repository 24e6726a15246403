/*
 * Handles the broadcast that the destination failed: it shows a toast with the error message and
 * then closes the owning SIPActivity. The order matches BusyReceiver and HangupReceiver, with only
 * the message differing.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

class ErrorReceiver extends BroadcastReceiver
{
    final SIPActivity activity;

    ErrorReceiver(SIPActivity act)
    {
        activity = act;
    }

    public void onReceive(Context context, Intent intent)
    {
        Log.d("EnswitchClient", "SIPActivity.errorReceiver");
        MessageHelper.showToast(context, context.getString(R.string.dest_error));
        // finish ends the call screen right after the toast, so no further call UI is shown for
        // this attempt.
        activity.finish();
    }
}
