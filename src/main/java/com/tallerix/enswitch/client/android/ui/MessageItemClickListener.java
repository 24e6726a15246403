/*
 * Starts a download of the tapped voicemail message. It passes the current mailbox, the message's
 * type and the message's file to a new MessageDownloadTask.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tallerix.enswitch.client.android.model.Message;
import com.tallerix.enswitch.client.android.tasks.MessageDownloadTask;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
	
	final MessagesActivity activity;
	MessageItemClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The position indexes MessagesActivity.messages directly, so the list adapter must keep
		// the same order.
		Message message = MessagesActivity.messages.get(position);
		new MessageDownloadTask(activity, MessagesActivity.mailbox, message.type, message.file).execute();
	}

}
