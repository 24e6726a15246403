/*
 * Asks the server to place a call from a source number to a destination with a chosen caller ID.
 * If MessageHelper.checkResponse returns false for the response, it confirms with a call-requested
 * toast.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;

public class MakeCallTask extends AsyncTask<Void, Void, Document> {

    private WeakReference<Context> contextRef;

    private String sourceNumber = "";
    private String destNumber = "";
    private String callerId = "";

    public MakeCallTask(Context context, String number, String destNumber, String callerId) {
        contextRef = new WeakReference<>(context);
        this.sourceNumber = number;
        this.destNumber = destNumber;
        this.callerId = callerId;
    }

    @Override
    protected Document doInBackground(Void... params) {
        ServerTask task = new ServerTask(contextRef.get());
        task.addParam("action", "make_call");
        // Parameter names come from string resources, so those strings must match the names the
        // server expects.
        task.addParam(contextRef.get().getString(R.string.pref_key_snumber), sourceNumber);
        task.addParam(contextRef.get().getString(R.string.pref_key_cnumber), destNumber);
        // The same caller ID is sent under both caller ID keys.
        task.addParam(contextRef.get().getString(R.string.pref_key_callerid1), callerId);
        task.addParam(contextRef.get().getString(R.string.pref_key_callerid2), callerId);

        return task.sendRequest();
    }

    @Override
    protected void onPostExecute(Document result) {

        // No loading indicator is shown; the only feedback comes from checkResponse or the toast
        // below.
        if (MessageHelper.checkResponse(contextRef.get(), result, true)) {
            return;
        }

        Resources resources = contextRef.get().getResources();
        String message = resources.getString(R.string.call_requested);
        MessageHelper.showToast(contextRef.get(), message);
    }
}
