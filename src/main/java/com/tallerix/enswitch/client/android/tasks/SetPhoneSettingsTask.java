package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;

/**
 * Asynchronous task that writes the received instruction to the Enswitch server.
 */
public class SetPhoneSettingsTask extends AsyncTask<Void, Void, Document> {
  private WeakReference<Context> contextRef;             // required to make network calls and access resources
  private String phone = "";
  private String dnumber = "";
  private Boolean dnd = false;

  /**
   * Saves forwarding first and do-not-disturb second, using two separate requests.
   */
  public SetPhoneSettingsTask(Context context, String phone, String dnumber, Boolean dnd) {
    this.contextRef = new WeakReference<>(context);
    this.phone = phone;
    this.dnumber = dnumber;
    this.dnd = dnd;
  }

  /**
   * Invokes the server to set the phone's forwarding and do-not-disturb settings.
   *
   * @param params No params, instead the constructor must receive the phone, forwarding number and do-not-disturb flag.
   * @return Returns the response from the server.
   */
  @Override
  protected Document doInBackground(Void... params) {
    Document response;

    ServerTask server = new ServerTask(this.contextRef.get());
    server.addParam("action", "set_phone_forwarding");
    server.addParam("phone", phone);
    server.addParam("dnumber", dnumber);
    response = server.sendRequest();

    // If forwarding fails, do-not-disturb is not sent, and the failing response is returned.
    // Toasts are off here because this runs on a background thread; onPostExecute shows the
    // message.
    if (MessageHelper.checkResponse(this.contextRef.get(), response, false)) {
      return response;
    }

    server = new ServerTask(this.contextRef.get());
    server.addParam("action", "set_phone_dnd");
    server.addParam("phone", phone);
    // A null dnd would throw on unboxing here.
    server.addParam("dnd", (dnd ? "1" : "0"));
    response = server.sendRequest();

    return response;
  }

  /**
   * Process the server response.
   *
   * @param response The response from the server.
   */
  @Override
  protected void onPostExecute(Document response) {

    // verify the response
    if (MessageHelper.checkResponse(this.contextRef.get(), response, true)) {
      return;
    }

    // Reached only when both requests returned status 200.
    MessageHelper.showToast(this.contextRef.get(), this.contextRef.get().getResources().getString(R.string.saved));
  }
}
