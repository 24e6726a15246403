/*
 * Handles the broadcast that the call ended: it shows a toast with the hangup message and then
 * closes the owning SIPActivity. The structure is the same as BusyReceiver and ErrorReceiver, with
 * only the message differing.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

class HangupReceiver extends BroadcastReceiver
{
    final SIPActivity activity;

    HangupReceiver(SIPActivity act)
    {
        activity = act;
    }

    public void onReceive(Context context, Intent intent)
    {
        Log.d("EnswitchClient", "SIPActivity.hangupReceiver");
        MessageHelper.showToast(context, context.getString(R.string.call_hangup));
        // finish ends the call screen right after the toast, so no further call UI is shown for
        // this attempt.
        activity.finish();
    }
}
