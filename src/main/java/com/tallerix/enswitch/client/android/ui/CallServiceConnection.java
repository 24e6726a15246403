/*
 * Hands the bound SIP service to CallActivity. On connect it stores the service taken from the
 * local binder and sets sipActive. On disconnect it only clears sipActive.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tallerix.enswitch.client.android.services.SIPService;

class CallServiceConnection implements ServiceConnection {

    final CallActivity activity;

    CallServiceConnection(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast works only when the service returns its LocalBinder, which means a bind within
        // the same process.
        SIPService.LocalBinder binder = (SIPService.LocalBinder) service;
        activity.sipService = binder.getService();
        activity.sipActive = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.sipActive = false;
    }

}
