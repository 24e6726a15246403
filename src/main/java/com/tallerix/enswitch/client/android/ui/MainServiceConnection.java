/*
 * Hands the bound SIPService to MainActivity once binding completes, by unwrapping the local
 * binder.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tallerix.enswitch.client.android.services.SIPService;

class MainServiceConnection implements ServiceConnection {

	final MainActivity activity;
	MainServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast throws ClassCastException unless the bound service returns a
		// SIPService.LocalBinder.
		SIPService.LocalBinder localBinder = (SIPService.LocalBinder) service;
		activity.sipService = localBinder.getService();
	}

	/**
	 * On disconnect the activity keeps its last sipService reference, because nothing is cleared
	 * here.
	 */
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
	}

}
