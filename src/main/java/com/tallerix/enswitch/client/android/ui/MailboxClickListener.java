/*
 * Opens the messages screen for the tapped mailbox by sending an implicit MESSAGES action intent
 * that carries the mailbox name.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tallerix.enswitch.client.android.model.Mailbox;

class MailboxClickListener implements AdapterView.OnItemClickListener {
	
	final MailboxesActivity activity;
	MailboxClickListener(MailboxesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The list position indexes MailboxesActivity.mailboxes directly, so the adapter must show
		// that list in the same order.
		Mailbox box = MailboxesActivity.mailboxes.get(position);
			
		Intent messagesActivity = new Intent();
		messagesActivity.putExtra("mailbox", box.name);
		messagesActivity.setAction("com.tallerix.enswitch.client.android.MESSAGES");
		activity.startActivity(messagesActivity);
	}

}
