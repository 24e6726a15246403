/*
 * Fetches missed calls from the server into MissedActivity's static missedCalls list and refreshes
 * its adapter. onPreExecute clears the list and shows the loading indicator. doInBackground sends
 * get_missedcalls through ServerTask. onPostExecute hides the indicator and adds one MissedCall
 * for each missedcall element.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallerix.enswitch.client.android.model.MissedCall;
import com.tallerix.enswitch.client.android.ui.MissedActivity;
import com.tallerix.enswitch.client.android.ui.dialogs.LoadingIndicator;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadMissedCallsTask extends AsyncTask<Void, Void, Document> {

    /**
     * Held weakly so the task does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;

    public LoadMissedCallsTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Document doInBackground(Void... params) {
        ServerTask task = new ServerTask(contextRef.get());
        task.addParam("action", "get_missedcalls");
        return task.sendRequest();
    }

    @Override
    protected void onPreExecute() {
        MissedActivity.missedCalls.clear();
        MissedActivity.adapter.notifyDataSetChanged();
        LoadingIndicator.show(contextRef.get());
    }

    @Override
    protected void onPostExecute(Document result) {

        LoadingIndicator.hide();

        // When checkResponse returns true, nothing is added and the cleared list remains.
        if (MessageHelper.checkResponse(contextRef.get(), result, true)) {
            return;
        }

        // Matches missedcall elements anywhere in the document, in document order.
        NodeList nodes = result.getElementsByTagName("missedcall");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);

            MissedCall missedCall = new MissedCall();
            // Absent attributes read as empty strings, matching the model's defaults.
            missedCall.dateTime = element.getAttribute("date_time");
            missedCall.callerId = element.getAttribute("callerid");
            missedCall.callerName = element.getAttribute("callername");
            missedCall.dNumber = element.getAttribute("dnumber");

            MissedActivity.missedCalls.add(missedCall);
        }

        MissedActivity.adapter.notifyDataSetChanged();
    }
}
