/*
 * Opens the phone editor for a tapped row. It looks up the Setting by position in
 * PhonesActivity.phones and shows a PhonesEditDialog.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tallerix.enswitch.client.android.model.Setting;
import com.tallerix.enswitch.client.android.ui.dialogs.PhonesEditDialog;

class PhoneItemClickListener implements AdapterView.OnItemClickListener {
	
	final PhonesActivity activity;
	PhoneItemClickListener(PhonesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Setting phone = PhonesActivity.phones.get(position);
		// description fills the forwarding slot and enabled fills the dnd slot. enabled must be
		// non-null because it is unboxed.
		PhonesEditDialog
		.newInstance(phone.name, phone.description, phone.enabled.booleanValue())
		.show(activity.getSupportFragmentManager(), null);
	}

}
