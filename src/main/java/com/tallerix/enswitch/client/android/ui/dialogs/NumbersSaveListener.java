/*
 * Saves an edited number routing when the dialog's Save button is pressed.
 */
package com.tallerix.enswitch.client.android.ui.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tallerix.enswitch.client.android.tasks.SetNumberRoutingTask;

class NumbersSaveListener implements DialogInterface.OnClickListener {
	
	final NumbersEditDialog dialog;
	final EditText text;
	NumbersSaveListener(NumbersEditDialog dialog, EditText text) {
		this.dialog = dialog;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialogInt, int whichButton) {
		String newRouting = text.getText().toString();
		// Only a changed value is sent. The same text skips both the task and the refresh, and the
		// dialog just closes. If dialog.routing is null, any text counts as changed.
		if(!newRouting.equals(dialog.routing)) {
			new SetNumberRoutingTask(dialog.getActivity(), dialog.number, newRouting).execute();
			if(dialog.listener != null) {
				dialog.listener.onRefreshRequested();
			}
		}
		dialogInt.dismiss();
	}

}
