/*
 * Fetches the messages of one mailbox and refills MessagesActivity's static messages list and its
 * adapter. onPreExecute empties the list and shows the loading indicator. doInBackground sends
 * get_messages with the mailbox through ServerTask. onPostExecute hides the indicator and turns
 * each message element into a Message.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallerix.enswitch.client.android.model.Message;
import com.tallerix.enswitch.client.android.ui.MessagesActivity;
import com.tallerix.enswitch.client.android.ui.dialogs.LoadingIndicator;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadMessagesTask extends AsyncTask<Void, Void, Document> {

    /**
     * Held weakly so the task does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;
    /**
     * Sent as the mailbox parameter of the request.
     */
    private String mailbox = "";

    public LoadMessagesTask(Context context, String targetMailbox) {
        contextRef = new WeakReference<>(context);
        mailbox = targetMailbox;
    }

    @Override
    protected Document doInBackground(Void... params) {
        ServerTask task = new ServerTask(contextRef.get());
        task.addParam("action", "get_messages");
        task.addParam("mailbox", mailbox);
        return task.sendRequest();
    }

    @Override
    protected void onPreExecute() {
        MessagesActivity.messages.clear();
        MessagesActivity.adapter.notifyDataSetChanged();
        // The list is cleared before the request, so the screen is empty while it loads.
        LoadingIndicator.show(contextRef.get());
    }

    @Override
    protected void onPostExecute(Document result) {

        LoadingIndicator.hide();

        // When checkResponse returns true, the list stays empty and the adapter keeps the cleared
        // state.
        if (MessageHelper.checkResponse(contextRef.get(), result, true)) {
            return;
        }

        // Elements are taken in document order, and the list keeps that order.
        NodeList nodes = result.getElementsByTagName("message");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);

            Message message = new Message();
            // file and type are the values MessageDownloadTask later needs to fetch this message.
            message.file = element.getAttribute("file");
            message.type = element.getAttribute("type");
            message.dateTime = element.getAttribute("date_time");

            // if direction is empty then assume that its in
            message.direction = element.getAttribute("direction");
            if (message.direction.equals("")) {
                message.direction = "in";
            }

            // Absent attributes read as empty strings, so every field is non-null.
            message.callerId = element.getAttribute("callerid");
            message.called = element.getAttribute("called");
            message.durationHms = element.getAttribute("duration_hms");

            MessagesActivity.messages.add(message);
        }

        MessagesActivity.adapter.notifyDataSetChanged();
    }
}
