package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Spinner;

import com.tallerix.enswitch.client.android.model.Setting;
import com.tallerix.enswitch.client.android.ui.PhonesActivity;
import com.tallerix.enswitch.client.android.ui.dialogs.LoadingIndicator;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asynchronous task that reads the phones from the server.
 */
public class GetPhonesTask extends AsyncTask<Void, Void, Document> {
  /**
   * Weak references, so the task never keeps the activity or its views alive; each get() may
   * return null.
   */
  private WeakReference<Context>   contextRef;          // get the activity's context that started the task (required to make network calls and access resources)
  private WeakReference<Spinner>        dndSpinnerRef;
  private WeakReference<EditText>  forwardingFieldRef;
  private String                   phoneName;           // if this phone is selected then populate the forwarding field and do-not-disturb spinner

  public GetPhonesTask(Context context) {
    this.contextRef = new WeakReference<>(context);
    this.phoneName = "";
    this.forwardingFieldRef = null;
    this.dndSpinnerRef = null;
  }

  /**
   * Invokes the server to get the list of phones.
   *
   * @param params No params.
   * @return The response document.
   */
  @Override
  protected Document doInBackground(Void... params) {
    ServerTask server = new ServerTask(this.contextRef.get());
    server.addParam("action", "get_phones");
    return server.sendRequest();
  }

  @Override
  protected void onPreExecute() {
    // Empties the shared static list before the request starts, so a failed load leaves an empty
    // list rather than stale phones.
    PhonesActivity.phones.clear();
    PhonesActivity.adapter.notifyDataSetChanged();
    LoadingIndicator.show(this.contextRef.get());
  }

  /**
   * Process the response.
   *
   * @param response The response sent by the server.
   */
  @Override
  protected void onPostExecute(Document response) {
    LoadingIndicator.hide();

    // verify the response
    if (MessageHelper.checkResponse(this.contextRef.get(), response, true)) {
      // The error has already been toasted by checkResponse.
      return;
    }

    Setting currentPhone;
    Element e;

    // Add the phones
    NodeList phoneNodes = response.getElementsByTagName("phone");
    for (int i = 0; i < phoneNodes.getLength(); i++) {
      e = (Element) phoneNodes.item(i);
      currentPhone = new Setting();

      currentPhone.name = e.getAttribute("name");
      currentPhone.value = e.getAttribute("display");
      // Only the exact string "1" means on. A missing attribute or any other value reads as off.
      currentPhone.enabled = e.getAttribute("dnd").equals("1") ? true : false;
      currentPhone.description = e.getAttribute("forwarding");

      PhonesActivity.phones.add(currentPhone);

      // Names are compared exactly. With phoneName empty, only a phone whose name is missing or
      // empty matches.
      if (currentPhone.name.equals(this.phoneName)) {

        if (forwardingFieldRef != null && forwardingFieldRef.get() != null) {
          this.forwardingFieldRef.get().setText(currentPhone.description);
        }

        if (dndSpinnerRef != null && dndSpinnerRef.get() != null) {
          // Spinner position 1 means do-not-disturb on and 0 means off, so the spinner entries
          // must keep that order.
          if (currentPhone.enabled) {
            dndSpinnerRef.get().setSelection(1);
          }
          else {
            dndSpinnerRef.get().setSelection(0);
          }
        }
      }
    }

    // tell the list view adapter to refresh the view
    PhonesActivity.adapter.notifyDataSetChanged();
  }
}
