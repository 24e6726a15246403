/* Stand-in for the Android Support Library's LocalBroadcastManager: delivers broadcasts inside the app,
   on the main thread, to the receivers whose filter matches the action. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public boolean sendBroadcast(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<BroadcastReceiver, IntentFilter> current;
                synchronized (LocalBroadcastManager.this) {
                    current = new LinkedHashMap<>(receivers);
                }
                for (Map.Entry<BroadcastReceiver, IntentFilter> entry : current.entrySet()) {
                    // Only the action is compared here, whereas the library matches the whole
                    // filter, including data, type and categories.
                    if (entry.getValue().matchAction(intent.getAction())) {
                        entry.getKey().onReceive(context, intent);
                    }
                }
            }
        });
        // Always true here, whereas the library returns false when no registered receiver matched.
        return true;
    }
}
