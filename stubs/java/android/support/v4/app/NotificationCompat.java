/* Stand-in for the Android Support Library's NotificationCompat: the framework's Notification.Builder and BigTextStyle. */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, String channelId) {
            super(context, channelId);
        }
    }

    public static class BigTextStyle extends Notification.BigTextStyle {
    }
}
