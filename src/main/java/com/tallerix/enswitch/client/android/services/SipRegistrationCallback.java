/*
 * Receives registration events for the profile `SIPService.openSIP` opens, and only logs them. The
 * exception is a completed registration, which broadcasts `SIPREGISTERED` through the service's
 * broadcast manager. Failures are logged with the server's message but not broadcast, so listeners
 * learn of failure only by not receiving `SIPREGISTERED`.
 */
package com.tallerix.enswitch.client.android.services;

import android.content.Intent;
import android.net.sip.SipRegistrationListener;
import android.util.Log;

// Register callback to receive notification when registration succeeds (or not)
class SipRegistrationCallback implements SipRegistrationListener {
    final SIPService service;

    SipRegistrationCallback(SIPService s) {
        this.service = s;
    }

    public void onRegistering(String profileUri) {
        Log.d("EnswitchClient", "SIPService.openSIP() Registering");
    }

    public void onRegistrationDone(String profileUri, long expiryTime) {
        Log.d("EnswitchClient", "SIPService.openSIP() Registered");

        // Broadcast that registration has completed
        Intent started = new Intent("SIPREGISTERED");
        this.service.broadcastManager.sendBroadcast(started);
    }

    public void onRegistrationFailed(String profileUri, int errorCode,
                                     String errorMessage) {
        Log.d("EnswitchClient", "SIPService.openSIP() Register failed: " +
                errorMessage);
    }
}
