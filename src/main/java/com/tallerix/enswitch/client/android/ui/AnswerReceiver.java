/*
 * Handles the broadcast that a call was answered by switching the owning SIPActivity to the
 * in-call layout and showing the active status and caller text. It then enables call controls and
 * clears the hold, mute and speaker flags. Any ringtone and vibration still running are stopped.
 * The call timer starts only if none is running. All state it touches lives on the SIPActivity
 * passed to the constructor.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.R;

class AnswerReceiver extends BroadcastReceiver
{
    final SIPActivity activity;

    AnswerReceiver(SIPActivity act)
    {
        activity = act;
    }

    public void onReceive(Context context, Intent intent)
    {
        Log.d("EnswitchClient", "SIPActivity.answerReceiver");

        // setContentView replaces the view tree, so every findViewById below must come after it to
        // reach the in-call widgets.
        activity.setContentView(R.layout.sip_calling);

        TextView status = (TextView) activity.findViewById(R.id.status);
        status.setText(R.string.call_status_active);

        activity.startPulse(status);

        final TextView callee = (TextView) activity.findViewById(R.id.callerid);
        callee.setText(activity.callerText);

        activity.setCallControlsEnabled(true);

        activity.held = false;
        activity.muted = false;
        activity.speakerOn = false;

        // The player is released and nulled, so a repeated answer broadcast skips this block
        // instead of stopping a released player.
        if (activity.ringtonePlayer != null)
        {
            activity.ringtonePlayer.stop();
            activity.ringtonePlayer.release();
            activity.ringtonePlayer = null;
        }

        if (activity.vibrator != null)
        {
            activity.vibrator.cancel();
            activity.vibrator = null;
        }

        // The timer is fetched and started only while callTimer is null, so a repeated answer
        // broadcast does not restart the count.
        if (activity.callTimer == null)
        {
            activity.callTimer = (Chronometer) activity.findViewById(R.id.timer);
            activity.callTimer.setVisibility(View.VISIBLE);
            activity.callTimer.start();
        }

    }
}
