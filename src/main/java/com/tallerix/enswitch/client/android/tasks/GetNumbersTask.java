package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import com.tallerix.enswitch.client.android.model.NumberEntry;
import com.tallerix.enswitch.client.android.ui.NumbersActivity;
import com.tallerix.enswitch.client.android.ui.dialogs.LoadingIndicator;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asynchronous task that reads the numbers from the server.
 */
public class GetNumbersTask extends AsyncTask<Void, Void, Document> {
  /**
   * Weak references let the activity and its views be collected while the request runs, so every
   * get() may return null.
   */
  private WeakReference<Context> contextRef;             // required to make network calls and access resources
  private WeakReference<EditText> fieldRef;            // the text view that needs the number for next-in-line routing
  private String selectedNumber = "";                 // if this number is selected then populate the next-in-line field with the route in the "extra" field

  public GetNumbersTask(Context context) {
    this.contextRef = new WeakReference<>(context);
    this.selectedNumber = "";
    this.fieldRef = null;
  }

  /**
   * Invokes the server to get the list of phonenumbers.
   *
   * @param params No params.
   * @return The response document.
   */
  @Override
  protected Document doInBackground(Void... params) {
    ServerTask server = new ServerTask(this.contextRef.get());
    server.addParam("action", "get_numbers");
    return server.sendRequest();
  }

  @Override
  protected void onPreExecute() {
    // Runs on the UI thread before doInBackground. The shared list is cleared and the adapter
    // notified at once, so the list never shows rows from the previous load.
    NumbersActivity.numbers.clear();
    NumbersActivity.adapter.notifyDataSetChanged();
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
      return;
    }

    NumberEntry number;
    Element e;

    // Add the phone numbers
    NodeList phoneNodes = response.getElementsByTagName("number");
    for (int i = 0; i < phoneNodes.getLength(); i++) {
      e = (Element) phoneNodes.item(i);
      number = new NumberEntry();

      number.sType = e.getAttribute("stype");
      number.sNumber = e.getAttribute("snumber");
      number.display = e.getAttribute("display");
      number.extra = e.getAttribute("routing");

      NumbersActivity.numbers.add(number);

      // sNumber is never null, because getAttribute returns an empty string for a missing
      // attribute. The field is filled only if one was given and is still alive.
      if (fieldRef != null && fieldRef.get() != null && number.sNumber.equals(selectedNumber)) {
        fieldRef.get().setText(number.extra);
      }
    }

    // tell the view adapter to refresh the view
    NumbersActivity.adapter.notifyDataSetChanged();
  }
}
