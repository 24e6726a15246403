/*
 * Sends a set_number_routing request with the given number and routing value. If
 * MessageHelper.checkResponse returns false for the response, it shows a saved toast.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;

public class SetNumberRoutingTask extends AsyncTask<Void, Void, Document> {

    /**
     * Held weakly so the task does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;
    private String number = "";
    private String routing = "";

    public SetNumberRoutingTask(Context context, String numberParam, String routingParam) {
        contextRef = new WeakReference<>(context);
        number = numberParam;
        routing = routingParam;
    }

    @Override
    protected Document doInBackground(Void... params) {
        ServerTask task = new ServerTask(contextRef.get());
        task.addParam("action", "set_number_routing");
        task.addParam("number", number);
        task.addParam("routing", routing);
        return task.sendRequest();
    }

    @Override
    protected void onPostExecute(Document result) {

        // No loading indicator is shown; when checkResponse returns true, the saved toast is
        // skipped.
        if (MessageHelper.checkResponse(contextRef.get(), result, true)) {
            return;
        }

        Resources resources = contextRef.get().getResources();
        String message = resources.getString(R.string.saved);
        MessageHelper.showToast(contextRef.get(), message);
    }
}
