package com.tallerix.enswitch.client.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.tallerix.enswitch.client.android.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps building and displaying message/notification messages.
 */
public class MessageHelper {
  /**
   * Displays a notification.
   *
   * @param context - The context of the application.
   * @param id - The id of the notification.
   * @param activityClass - The activity class to load.
   * @param mailbox - The mailbox passed to the activity, or an empty string for none.
   * @param icon - The icon to display in the notification bar when the message first arrives.
   * @param contentText - The text of the notification message.
   * @param contentTitle - The title of the notification message.
   * @param bigContextText - The text shown when the notification is expanded.
   */
  public static void showNotification(Context context, int id, String activityClass, String mailbox, int icon, String contentText, String contentTitle, String bigContextText) {
    // get and alter the notifications bar item
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

    notificationBuilder.setSmallIcon(icon);
    notificationBuilder.setContentText(contentText);
    notificationBuilder.setContentTitle(contentTitle);

    // Must match the channel created below. On Android O and later, a notification posted to a
    // channel that does not exist is not shown.
    String channelId = "my_channel_01";
    notificationBuilder.setChannelId(channelId);

    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    bigTextStyle.bigText(bigContextText);
    notificationBuilder.setStyle(bigTextStyle);

    // Removes the notification when it is tapped.
    notificationBuilder.setAutoCancel(true);

    // set the intent
    ComponentName cn = new ComponentName(context.getPackageName(), activityClass);
    Intent intent = new Intent().setComponent(cn);
    intent.putExtra("notification", true);

    // mailbox must not be null. The extra is added only when mailbox is non-empty.
    if (!mailbox.equals("")) {
      intent.putExtra("mailbox", mailbox);
    }

    // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent, and its
    // extras are replaced by the latest call.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    notificationBuilder.setContentIntent(pendingIntent);

    // display the notification
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Creating a channel that already exists does no harm, so this runs on every call.
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Enswitch messages", NotificationManager.IMPORTANCE_DEFAULT));
      }
      // The same id replaces an earlier notification instead of adding another one.
      notificationManager.notify(id, notificationBuilder.build());
    }
    else {
      Log.e(MessageHelper.class.getSimpleName(), "notificationManager is null");
    }
  }

  /**
   * Displays a toast message using the Toast.LENGTH_LONG duration.
   *
   * @param context - The context of the application.
   * @param message - The string to appear in the toast message.
   */
  public static void showToast(Context context, String message) {
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Retrieves a status name and optional message from an XML action document.
   *
   * @param context - The context of the application.
   * @param response - The response XML Document from a server.
   * @param toast - true to display a toast message, false to not display a toast message.
   * @return true=error found, false=no error found.
   */
  public static boolean checkResponse(Context context, Document response, boolean toast) {
    // locate the action element - should only be one
    Element action = (Element) response.getElementsByTagName("action").item(0);

    // No action element counts as an invalid response and is reported as an error. Only the first
    // action element is ever read.
    if (action == null) {
      Resources res = context.getResources();

      if (toast) {
        MessageHelper.showToast(context, res.getString(R.string.server_response_invalid));
      }

      return true;
    }
    else {
      String statusCode = action.getAttribute("status");

      // Only the exact status "200" counts as success. Every other path returns true.
      if (statusCode.equals("200")) {
        return false;
      }
      else if (toast) {
        Resources res = context.getResources();
        String message = "";

        // An empty or "0" status carries a ready-made message, as ServerTask's error documents do,
        // so it is shown unchanged.
        if (statusCode.equals("") || statusCode.equals("0")) {
          message = action.getAttribute("message");
        }
        else if (statusCode.equals("401")) {
          message = res.getString(R.string.server_authentication_refused);
        }
        else {
          // For example, status 500 with message "x" gives the server_returned text followed by ":
          // 500 x".
          message = res.getString(R.string.server_returned) + ": " + statusCode + " " + action.getAttribute("message");
        }

        MessageHelper.showToast(context, message);
      }

      return true;
    }
  }
}
