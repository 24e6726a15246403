/* Stand-in for the Android Support Library's AppCompatActivity: the framework's activity, action bar and fragments. */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        // This stub wraps the manager anew on each call, unlike the support library, which returns
        // one manager per activity.
        return new FragmentManager(getFragmentManager());
    }
}
