package com.tallerix.enswitch.client.android.ui;

import android.util.Log;

import com.tallerix.enswitch.client.android.helpers.ServicesLoader;

class MainServicesListener implements ServicesLoader.Callback {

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
