/*
 * Opens the routing editor for a tapped number. It looks up the entry by position and shows a
 * NumbersEditDialog prefilled with sNumber as the number and extra as the routing.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tallerix.enswitch.client.android.model.NumberEntry;
import com.tallerix.enswitch.client.android.ui.dialogs.NumbersEditDialog;

class NumberItemClickListener implements AdapterView.OnItemClickListener {
	
	final NumbersActivity activity;
	NumberItemClickListener(NumbersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		NumberEntry entry = NumbersActivity.numbers.get(position);
		// The dialog is shown with a null tag, so the fragment manager can't find it by tag later.
		NumbersEditDialog
		.newInstance(entry.sNumber, entry.extra)
		.show(activity.getSupportFragmentManager(), null);
	}

}
