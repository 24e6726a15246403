/*
 * Stores the caller-ID choice from a list dialog into CallActivity's shared preferences editor,
 * under the key named by the pref_key_caller_id resource.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.DialogInterface;

import com.tallerix.enswitch.client.android.R;

class CallerIdClickListener implements DialogInterface.OnClickListener {
	
	final CallActivity activity;
	CallerIdClickListener(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 stores an empty string. Any other item stores the entry at the same index of
		// CallActivity.callerIds, so that list must follow the dialog's item order.
		if(which == 0) {
			CallActivity.preferencesEditor.putString(activity.getString(R.string.pref_key_caller_id), "");
		} else {
			CallActivity.preferencesEditor.putString(activity.getString(R.string.pref_key_caller_id), CallActivity.callerIds.get(which));
		}
		
	}

}
