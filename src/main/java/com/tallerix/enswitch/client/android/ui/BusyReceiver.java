/*
 * Handles the broadcast that the destination is busy: it shows a toast with the busy message and
 * then closes the owning SIPActivity. ErrorReceiver and HangupReceiver follow the same pattern
 * with their own messages.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

class BusyReceiver extends BroadcastReceiver
{
    final SIPActivity activity;

    BusyReceiver(SIPActivity act)
    {
        activity = act;
    }

    public void onReceive(Context context, Intent intent)
    {
        Log.d("EnswitchClient", "SIPActivity.busyReceiver");
        MessageHelper.showToast(context, context.getString(R.string.dest_busy));
        // finish ends the call screen right after the toast, so no further call UI is shown for
        // this attempt.
        activity.finish();
    }
}
