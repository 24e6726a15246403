package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.tallerix.enswitch.client.android.services.SIPService;
import com.tallerix.enswitch.client.android.services.UpdateJobService;
import com.tallerix.enswitch.client.android.ui.CallActivity;
import com.tallerix.enswitch.client.android.ui.MailboxesActivity;
import com.tallerix.enswitch.client.android.ui.MessagesActivity;
import com.tallerix.enswitch.client.android.ui.MissedActivity;
import com.tallerix.enswitch.client.android.ui.NumbersActivity;
import com.tallerix.enswitch.client.android.ui.PhonesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.enswitch.EnswitchServer;

/** Starts the Enswitch server stand-in on its sample data and gives the app's lists a fresh start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected EnswitchServer server;
    protected SIPService sipService;
    protected final App app = (App) RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void startServer() throws Exception {
        // Tests reach this server only through server.url(), so the port passed here never has to
        // match anything else.
        server = new EnswitchServer(new File("stubs/server/enswitch.xml"), 0);
        // the host's part: binding SIPService hands out the binder of the running service
        sipService = Robolectric.buildService(SIPService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SIPService.class), sipService.onBind(null));
        // The fetch times and the missed count are static and outlive each test. Resetting them
        // keeps one test's loads from carrying into the next.
        CallActivity.resetFetchTime();
        MailboxesActivity.resetFetchTime();
        MessagesActivity.resetFetchTime();
        NumbersActivity.resetFetchTime();
        PhonesActivity.resetFetchTime();
        MissedActivity.resetFetchTime();
        UpdateJobService.resetMissedCount();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the settings as the Settings screen does, for a person on the stand-in server. */
    protected SharedPreferences.Editor configure() {
        SharedPreferences.Editor editor = prefs.edit()
                .putString("url", server.url()).putString("username", "alice").putString("password", "secret");
        // Committed here so the settings are stored even if the caller adds nothing. Callers that
        // add keys must commit again.
        editor.commit();
        return editor;
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall time. The condition is checked every 10 ms, and the
        // main looper is drained between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a later toast hides an earlier one that had the
        // awaited text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity class that the app's intent resolves to, as the manifest joins them. */
    protected Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        // An explicit intent names its class. An implicit one is matched against the manifest.
        if (intent.getComponent() != null) {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        // With no matching activity, resolveActivity returns null and the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /** Starts the activity that the last one started, as the platform would. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) throws ClassNotFoundException {
        // This takes the intent off the queue, so a second call sees the activity started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return Robolectric.buildActivity(resolve(intent).asSubclass(expected), intent).setup().get();
    }

    /** Taps the buttons that show these texts, e.g. the dial pad's digits. */
    protected static void press(Activity activity, String... labels) {
        for (String label : labels) {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText also returns views whose text merely contains the label, ignoring
            // case. Only a Button with exactly this text is tapped, and get() throws when there is
            // none.
            found.stream().filter(v -> v instanceof Button && ((Button) v).getText().toString().equals(label))
                    .findFirst().get().performClick();
        }
    }

    /** How many requests of this action the server has answered. */
    protected long count(String action) {
        // Requests without an action never match, because action is never null here.
        return server.requests.stream().filter(q -> action.equals(q.get("action"))).count();
    }

    protected String text(int id) {
        return app.getString(id);
    }
}
