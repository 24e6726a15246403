/*
 * Launch screen that forwards to CallActivity when the saved settings allow calling and otherwise
 * shows a settings button. onCreate loads service options through ServiceOptions with
 * MainServicesListener, registers local receivers for "SIPREGISTERED" and "SIPSERVER", starts
 * SIPService and schedules background updates. onResume picks the route and then binds SIPService
 * on every resume, whichever branch ran. onDestroy unregisters both receivers, quits the service
 * when it is known and always-SIP is off, then unbinds. sipService stays null until assigned
 * outside this class.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.managers.ServiceOptions;
import com.tallerix.enswitch.client.android.managers.UpdateScheduler;
import com.tallerix.enswitch.client.android.services.SIPService;

public class MainActivity extends AppCompatActivity
{
    /**
     * Held in final fields so that onDestroy unregisters the same instances that onCreate
     * registered.
     */
    private final BroadcastReceiver registeredReceiver = new RegisteredReceiver(this);
    private final BroadcastReceiver serverReceiver = new ServerMessageReceiver(this);
    /**
     * Local broadcasts reach only receivers inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    SIPService sipService;
    ServiceOptions settingsSource;

    private ServiceConnection serviceConnection = new MainServiceConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("EnswitchClient", "MainActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        this.settingsSource = new ServiceOptions();
        this.settingsSource.loadServices(new MainServicesListener(this));

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(registeredReceiver, new IntentFilter("SIPREGISTERED"));
        broadcastManager.registerReceiver(serverReceiver, new IntentFilter("SIPSERVER"));

        final Button btnSettings = (Button) findViewById(R.id.settings);

        btnSettings.setOnClickListener(new SettingsButtonListener(this));

        // A failure to start the service is only logged, and onCreate goes on to schedule updates.
        try
        {
            // start the SIP service
            startService(SIPService.newIntent(this));
        }
        catch (Exception e)
        {
            Log.d("EnswitchClient", "MainActivity.onCreate() Exception: " + e.getMessage());
        }

        // schedule background updates
        UpdateScheduler.getInstance().scheduleUpdates();
    }

    @Override
    public void onDestroy()
    {
        Log.d("EnswitchClient", "MainActivity.onDestroy()");
        this.broadcastManager.unregisterReceiver(registeredReceiver);
        this.broadcastManager.unregisterReceiver(serverReceiver);

        // keep sip service alive
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Quitting needs the service reference, which is only set once the connection has
        // delivered it; with null the service is left running.
        if (this.sipService != null)
        {
            Boolean alwaysSIP = preferences.getBoolean(getString(R.string.pref_key_alwayssip), false);

            if (!alwaysSIP)
            {
                this.sipService.quit();
            }
        }

        // Unbinding comes after quit so the reference is still usable in the check above.
        unbindService(serviceConnection);

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        Log.d("EnswitchClient", "MainActivity.onResume()");
        super.onResume();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Button btnSettings = (Button) findViewById(R.id.settings);

        // The useperson preference defaults to true, so a fresh install takes the
        // person-credentials branch and shows settings until the URL, username and password are
        // filled.
        Intent newActivity;

        // redirect to appropriate call activity based on sip settings
        if (preferences.getBoolean(getString(R.string.pref_key_useperson), true))
        {
            /* is configured for person */
            final String serverURL = preferences.getString(getString(R.string.pref_key_url), "");
            final String username = preferences.getString(getString(R.string.pref_key_username), "");
            final String password = preferences.getString(getString(R.string.pref_key_password), "");

            if ((serverURL.length() != 0) && (serverURL.indexOf("/api/client/") <= 0) &&
                (username.length() != 0) && (password.length() != 0))
            {
                newActivity = new Intent(this, CallActivity.class);
                startActivity(newActivity);
                // finish drops this screen from the back stack, so leaving CallActivity does not
                // return here.
                finish();
            }
            else
            {
                /* not configured, show settings button */
                btnSettings.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Without person credentials, enabling SIP alone is enough to route to calling.
            boolean usesip = preferences.getBoolean(getString(R.string.pref_key_usesip), false);

            if (!usesip)
            {
                /* sip not enabled */
                btnSettings.setVisibility(View.VISIBLE);
            }
            else
            {
                newActivity = new Intent(this, CallActivity.class);
                startActivity(newActivity);
                finish();
            }
        }

        // bind network service
        bindService(SIPService.newIntent(this), serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
