/*
 * Relays the SIP stack's callbacks for a call received by `SIPService` back into that service.
 * Answer, hang-up and error are announced as local broadcasts through the service's
 * `broadcastManager`, which `onCreate` must have set before any call arrives. Ringing launches the
 * phone activity. End and error both take the service out of the foreground. This listener and the
 * outgoing one both write the service's `speakerOn` flag, which `toggleSpeaker` reads.
 */
package com.tallerix.enswitch.client.android.services;

import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipProfile;
import android.util.Log;

// Listener class for incoming calls
class IncomingCallListener extends SipAudioCall.Listener {
    final SIPService service;

    IncomingCallListener(SIPService s) {
        this.service = s;
    }

    public void onCallEnded(SipAudioCall call) {
        try {
            Intent ended = new Intent("SIPHANGUP");
            this.service.broadcastManager.sendBroadcast(ended);
            Log.d("EnswitchClient", "SIPService.onCallEnded() Disconnected");
            call.close();
        } catch (Exception e) {
            Log.d("EnswitchClient", "SIPService.onCallEnded() Exception: " +
                    e.getMessage());
        } finally {
            // This sits in `finally` so the call notification is removed even if sending the
            // broadcast or closing the call throws.
            this.service.stopForeground(true);
        }
    }

    public void onCallEstablished(SipAudioCall call) {
        // Audio starts on the earpiece and `speakerOn` is reset to match, so the first
        // `toggleSpeaker` switches to the speaker. Unmuting when the call reports muted makes the
        // call begin with the microphone live.
        call.startAudio();
        call.setSpeakerMode(false);
        this.service.speakerOn = false;
        if(call.isMuted()) {
            call.toggleMute();
        }
        Intent started = new Intent("SIPANSWER");
        this.service.broadcastManager.sendBroadcast(started);
        Log.d("EnswitchClient", "SIPService.onCallEstablished() Answered");
    }

    public void onChanged(SipAudioCall call) {
        Log.d("EnswitchClient", "SIPService.onChanged()");
    }

    public void onError(SipAudioCall call, int errorCode,
                        String errorMessage) {
        Log.d("EnswitchClient", "SIPService.onError(): " + errorMessage);
        Intent failed = new Intent("SIPERROR");
        this.service.broadcastManager.sendBroadcast(failed);
        // `hangupCall` ends the service's `activeCall` field, not the `call` argument, then the
        // foreground notification is dropped.
        this.service.hangupCall();
        this.service.stopForeground(true);
    }

    public void onRinging(SipAudioCall call, SipProfile caller) {
        try {
            Log.d("EnswitchClient", "SIPService.onRinging() Ringing");
            Intent callIntent = new Intent("com.tallerix.enswitch.client.android.SIPPHONE");
            // The `incoming` extra, which `initiateCall` never sets, tells the phone activity this
            // is a received call. `NEW_TASK` is required to start an activity from a `Service`
            // context, and `EXCLUDE_FROM_RECENTS` keeps the call screen out of the recent-apps
            // list.
            callIntent.putExtra("incoming", true);
            callIntent.putExtra("callername", caller.getDisplayName());
            callIntent.putExtra("callernumber", caller.getUserName());
            callIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.service.startActivity(callIntent);
        } catch (Exception e) {
            Log.d("EnswitchClient", "SIPService.onRinging() Exception: " +
                    e.getMessage());
        }
    }
}
