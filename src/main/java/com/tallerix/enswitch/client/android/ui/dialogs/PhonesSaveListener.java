/*
 * Saves a phone's forwarding and do-not-disturb settings when the edit dialog's Save button is
 * pressed.
 */
package com.tallerix.enswitch.client.android.ui.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.tallerix.enswitch.client.android.tasks.SetPhoneSettingsTask;

class PhonesSaveListener implements DialogInterface.OnClickListener {
	
	final PhonesEditDialog dialog;
	final EditText text;
	final Spinner spinner;
	PhonesSaveListener(PhonesEditDialog dialog, EditText text, Spinner spinner) {
		this.dialog = dialog;
		this.text = text;
		this.spinner = spinner;
	}

	@Override
	public void onClick(DialogInterface dialogInt, int whichButton) {
		String forwarding = text.getText().toString();
		int dndIdx = spinner.getSelectedItemPosition();
		// Position 1 means dnd is on. Position 0, or any other index, means it is off, which
		// matches PhonesEditDialog.
		boolean dnd = dndIdx == 1;
		// A task runs only if a field changed. For example, the same forwarding with dnd going
		// from false to true sends one SetPhoneSettingsTask carrying both values. No change just
		// closes the dialog.
		if(!forwarding.equals(dialog.forwarding) || dnd != dialog.dnd) {
			new SetPhoneSettingsTask(dialog.getActivity(), dialog.name, forwarding, dnd).execute();
			if(dialog.listener != null) {
				dialog.listener.onRefreshRequested();
			}
		}
		dialogInt.dismiss();
	}

}
