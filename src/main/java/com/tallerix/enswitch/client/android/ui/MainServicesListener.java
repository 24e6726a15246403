/*
 * Receives the outcome of loading service options for MainActivity and only logs it. Errors are
 * logged at error level and success at verbose level. The start event is ignored.
 */
package com.tallerix.enswitch.client.android.ui;

import android.util.Log;

import com.tallerix.enswitch.client.android.managers.ServiceOptions;

class MainServicesListener implements ServiceOptions.Callback {

	final MainActivity activity;
	MainServicesListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(String error) {
		Log.e(MainActivity.class.getSimpleName(), error);
	}

	@Override
	public void onSuccess() {
		Log.v(MainActivity.class.getSimpleName(), "services load success");
	}


}
