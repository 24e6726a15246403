/*
 * Handles MainActivity's settings button by asking PermissionHelper for permissions and handing it
 * a SettingsLauncher, the Runnable that opens settings.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.View;

import com.tallerix.enswitch.client.android.managers.PermissionHelper;

class SettingsButtonListener implements View.OnClickListener {
	
	final MainActivity activity;
	SettingsButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PermissionHelper.requestPermissions(activity, new SettingsLauncher(this));
	}

}
