/*
 * Calls back a missed caller. Each instance is bound to one MissedCall row, and a click starts the
 * CALL action with that row's caller ID.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.Intent;
import android.view.View;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.model.MissedCall;

class MissedCallClickListener implements View.OnClickListener {
	
	final MissedActivity.MissedCallAdapter adapter;
	final MissedCall item;
	
	MissedCallClickListener(MissedActivity.MissedCallAdapter adapter, MissedCall item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		Intent useNumber = new Intent("com.tallerix.enswitch.client.android.CALL");
		// The number travels under the extra key named by the pref_key_cnumber string resource,
		// resolved through the adapter's activity.
		useNumber.putExtra(adapter.missedActivity.getString(R.string.pref_key_cnumber), item.callerId);
		adapter.missedActivity.startActivity(useNumber);
	}

}
