/*
 * Runs on the thread `onStartCommand` starts, because `openSIP` makes a blocking server request.
 * Once that returns, the task handles the call intent that first started the service.
 */
package com.tallerix.enswitch.client.android.services;

import android.content.Intent;

// Background task that opens SIP and then handles the pending call
class SipStartTask implements Runnable {
    final SIPService service;
    final boolean startCall;
    final Intent intent;
    final boolean outgoing;

    SipStartTask(SIPService s, boolean startCall, Intent intent, boolean outgoing) {
        this.service = s;
        this.startCall = startCall;
        this.intent = intent;
        this.outgoing = outgoing;
    }

    public void run() {
        service.openSIP();
        // `openSIP` must run first so `sipManager` and `sipProfile` are set. The incoming flag is
        // checked before the outgoing one.
        if (this.startCall) {
            service.handleIncomingCall(this.intent);
        } else if (this.outgoing){
            service.initiateCall(this.intent);
        }
    }
}
