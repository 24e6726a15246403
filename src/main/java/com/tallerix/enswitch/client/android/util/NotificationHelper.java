/*
 * Builds silent notifications for incoming and outgoing calls. Both public methods go through
 * createNotificationBuilder, which wakes a dark screen, registers the channel on Android O and
 * later, and sets the large icon. The two methods differ only in their small icon and title.
 */
package com.tallerix.enswitch.client.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.tallerix.enswitch.client.android.R;

public class NotificationHelper {
    public static Notification incomingCallNotification(Context context) {
        NotificationCompat.Builder builder = createNotificationBuilder(context);

        builder.setSmallIcon(android.R.drawable.sym_call_incoming);
        builder.setContentTitle(context.getString(R.string.notifications_incomingCall));
        builder.setContentText("");

        return builder.build();
    }

    public static Notification outgoingCallNotification(Context context) {
        NotificationCompat.Builder builder = createNotificationBuilder(context);

        builder.setSmallIcon(android.R.drawable.sym_call_outgoing);
        builder.setContentTitle(context.getString(R.string.notifications_outCall));
        builder.setContentText("");

        return builder.build();
    }

    private static NotificationCompat.Builder createNotificationBuilder(Context context) {
        boolean isScreenOn = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is available from KITKAT_WATCH (API 20); older releases use isScreenOn
        // instead.
        isScreenOn = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn());

        // When the screen is off, a dim wake lock with ACQUIRE_CAUSES_WAKEUP turns it on, and
        // acquire(3000) releases the lock by itself after 3000 ms, so no release call is needed.
        if (!isScreenOn) {
            //wake up the screen
            pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock").acquire(3000);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating one again with the same id on
        // each call does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "DEFAULT_NOTIFICATION_CHANNEL_ID", /*String id*/
                    "Enswitch notification channel", /*CharSequence name*/
                    NotificationManager.IMPORTANCE_DEFAULT /*int importance*/
            );

            // A null channel sound keeps notifications silent on O and later; the builder's
            // setSound(null) below does the same on older releases, where channels are not used.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        // This channel id must match the one registered above, or the notification is not shown on
        // Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL_ID");

        builder.setSound(null);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        return builder;
    }
}
