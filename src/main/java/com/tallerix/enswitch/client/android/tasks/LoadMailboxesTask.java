/*
 * Fetches the mailbox list from the server and refills MailboxesActivity's static mailboxes list
 * and its adapter. onPreExecute empties the list and shows the loading indicator. doInBackground
 * sends the get_mailboxes request through ServerTask. onPostExecute hides the indicator and adds
 * one Mailbox for each mailbox element.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallerix.enswitch.client.android.model.Mailbox;
import com.tallerix.enswitch.client.android.ui.MailboxesActivity;
import com.tallerix.enswitch.client.android.ui.dialogs.LoadingIndicator;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadMailboxesTask extends AsyncTask<Void, Void, Document> {

    /**
     * Held weakly so the task does not keep the Context alive; get() is read again in every phase.
     */
    private WeakReference<Context> contextRef;

    public LoadMailboxesTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Document doInBackground(Void... params) {
        ServerTask task = new ServerTask(contextRef.get());
        task.addParam("action", "get_mailboxes");

        return task.sendRequest();
    }

    @Override
    protected void onPreExecute() {
        MailboxesActivity.mailboxes.clear();
        MailboxesActivity.adapter.notifyDataSetChanged();
        LoadingIndicator.show(contextRef.get());
    }

    @Override
    protected void onPostExecute(Document result) {

        LoadingIndicator.hide();

        // When checkResponse returns true, the list stays empty as cleared in onPreExecute.
        if (MessageHelper.checkResponse(contextRef.get(), result, true)) {
            return;
        }

        // getElementsByTagName searches the whole document, so mailbox elements at any depth are
        // taken in document order.
        NodeList nodes = result.getElementsByTagName("mailbox");

        for (int i = 0; i < nodes.getLength(); i++) {

            Element element = (Element) nodes.item(i);

            Mailbox mailbox = new Mailbox();
            // getAttribute returns an empty string for an absent attribute, which matches the
            // model's defaults.
            mailbox.name = element.getAttribute("name");
            mailbox.display = element.getAttribute("display");

            MailboxesActivity.mailboxes.add(mailbox);
        }

        MailboxesActivity.adapter.notifyDataSetChanged();
    }
}
