/*
 * Starts the settings screen with an implicit SETTINGS action intent, reaching MainActivity
 * through the button listener that created it.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.Intent;

class SettingsLauncher implements Runnable {
	
	final SettingsButtonListener host;
	SettingsLauncher(SettingsButtonListener host) {
		this.host = host;
	}

	@Override
	public void run() {
		Intent settings = new Intent();
		settings.setAction("com.tallerix.enswitch.client.android.SETTINGS");
		host.activity.startActivity(settings);
	}

}
