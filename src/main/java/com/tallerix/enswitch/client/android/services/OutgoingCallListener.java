/*
 * Relays the SIP stack's callbacks for a call placed by `SIPService.initiateCall` back into that
 * service. The broadcasts match the incoming listener's, plus `SIPBUSY` when the callee is busy.
 * Ringing only logs, because `initiateCall` opens the phone activity itself.
 */
package com.tallerix.enswitch.client.android.services;

import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipProfile;
import android.util.Log;

class OutgoingCallListener extends SipAudioCall.Listener {
    final SIPService service;

    OutgoingCallListener(SIPService s) {
        this.service = s;
    }

    @Override
    public void onCallEstablished(SipAudioCall call) {
        call.startAudio();
        call.setSpeakerMode(false);
        this.service.speakerOn = false;
        if(call.isMuted()) {
            call.toggleMute();
        }
        Intent started = new Intent("SIPANSWER");
        this.service.broadcastManager.sendBroadcast(started);
        Log.d("EnswitchClient", "SIPService.initiateCall() Answered");
    }

    /**
     * Unlike the incoming listener there is no `catch` here, so an exception from `close` still
     * propagates after `finally` drops foreground.
     */
    public void onCallEnded(SipAudioCall call) {
        try {
            Intent ended = new Intent("SIPHANGUP");
            this.service.broadcastManager.sendBroadcast(ended);
            Log.d("EnswitchClient", "SIPService.initiateCall() Disconnected");
            call.close();
        } finally {
            this.service.stopForeground(true);
        }
    }

    /**
     * This only broadcasts `SIPBUSY`; it neither closes the call nor leaves the foreground.
     */
    public void onCallBusy(SipAudioCall call) {
        Intent busy = new Intent("SIPBUSY");
        this.service.broadcastManager.sendBroadcast(busy);
        Log.d("EnswitchClient", "SIPService.onCallBusy()");
    }

    public void onChanged(SipAudioCall call) {
        Log.d("EnswitchClient", "SIPService.onChanged()");
    }

    public void onError(SipAudioCall call, int errorCode,
                        String errorMessage) {
        Log.d("EnswitchClient", "SIPService.onError(): " + errorMessage);
        Intent failed = new Intent("SIPERROR");
        this.service.broadcastManager.sendBroadcast(failed);
        // `hangupCall` acts on the service's `activeCall`, which `initiateCall` set from
        // `makeAudioCall`.
        this.service.hangupCall();
        this.service.stopForeground(true);
    }

    public void onRinging(SipAudioCall call, SipProfile caller) {
        try {
            Log.d("EnswitchClient", "SIPService.onRinging() Ringing");
        } catch (Exception e) {
            Log.d("EnswitchClient", "SIPService.onRinging() Exception: " +
                    e.getMessage());
        }
    }
}
