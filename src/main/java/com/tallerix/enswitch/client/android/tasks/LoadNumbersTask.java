/*
 * Loads the server's numbers into CallActivity's two static lists, callerIds and callerIdLabels,
 * which stay parallel by index. onPreExecute resets both lists to a single withheld entry and
 * shows the loading indicator. doInBackground sends get_numbers through ServerTask. onPostExecute
 * hides the indicator and appends each number element's snumber and display.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.model.NumberEntry;
import com.tallerix.enswitch.client.android.ui.CallActivity;
import com.tallerix.enswitch.client.android.ui.dialogs.LoadingIndicator;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadNumbersTask extends AsyncTask<Void, Void, Document> {

    private WeakReference<Context> contextRef;

    public LoadNumbersTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Document doInBackground(Void... params) {
        ServerTask task = new ServerTask(contextRef.get());
        task.addParam("action", "get_numbers");

        return task.sendRequest();
    }

    @Override
    protected void onPreExecute() {
        // Both lists restart with the same first entry, an empty number labelled withheld. Server
        // numbers therefore start at index 1, e.g. two numbers give lists of size three.
        CallActivity.callerIds.clear();
        CallActivity.callerIdLabels.clear();
        CallActivity.callerIds.add("");
        CallActivity.callerIdLabels.add(contextRef.get().getResources().getString(R.string.withheld));
        LoadingIndicator.show(contextRef.get());
    }

    @Override
    protected void onPostExecute(Document result) {

        LoadingIndicator.hide();

        // When checkResponse returns true, only the withheld entry remains.
        if (MessageHelper.checkResponse(contextRef.get(), result, true)) {
            return;
        }

        NodeList nodes = result.getElementsByTagName("number");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);

            NumberEntry entry = new NumberEntry();
            entry.sType = element.getAttribute("stype");
            entry.sNumber = element.getAttribute("snumber");
            entry.display = element.getAttribute("display");

            // Number and label are appended together so the two lists stay aligned.
            CallActivity.callerIds.add(entry.sNumber);
            CallActivity.callerIdLabels.add(entry.display);
        }
    }
}
