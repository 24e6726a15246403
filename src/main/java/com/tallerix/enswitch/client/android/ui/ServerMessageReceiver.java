/*
 * Shows server-sent text to the user. Each broadcast received logs a debug line and toasts the
 * intent's "message" string extra.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tallerix.enswitch.client.android.util.MessageHelper;

class ServerMessageReceiver extends BroadcastReceiver {
	
	final MainActivity activity;
	ServerMessageReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("EnswitchClient", "MainActivity.serverReceiver");
		// If that extra is absent, getStringExtra returns null and the null goes straight to the
		// toast helper.
		MessageHelper.showToast(context, intent.getStringExtra("message"));
	}

}
