/* Starts the app in its host, Robolectric: the Enswitch server stand-in serves the sample data, the app is
   configured for it as Settings would store it, and the manifest's launcher activity is launched. Run it with
   the start command of the README. */
package stub.enswitch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tallerix.enswitch.client.android.AppTestCase;
import com.tallerix.enswitch.client.android.ui.CallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStart extends AppTestCase {
    @Test
    public void start() throws Exception {
        configure();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(resolve(launch), launch).setup().get();
        System.out.println("Launched " + launcher.getLocalClassName() + " against " + server.url());

        Activity call = next(launcher, Activity.class);
        assertTrue(call instanceof CallActivity);
        waitFor(() -> CallActivity.callerIdLabels.size() > 1);
        System.out.println("Opened " + call.getLocalClassName() + "; caller IDs: " + CallActivity.callerIdLabels
                + "; number field: \"" + ((EditText) call.findViewById(
                        com.tallerix.enswitch.client.android.R.id.phone_number)).getText() + "\"");
    }
}
