/*
 * Tells the user that SIP registration succeeded. Each broadcast it receives logs a debug line and
 * shows the sip_registered toast. The intent's contents are ignored.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

class RegisteredReceiver extends BroadcastReceiver {
	
	final MainActivity activity;
	RegisteredReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("EnswitchClient", "MainActivity.registerReceiver");
		MessageHelper.showToast(context, context.getString(R.string.sip_registered));
	}

}
