/*
 * Application subclass that records itself as the static instance when the process starts, then
 * turns on crash reporting through Fabric and initializes the shared resource helper and the
 * update scheduler with itself.
 */
package com.tallerix.enswitch.client.android;

import android.app.Application;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.tallerix.enswitch.client.android.managers.UpdateScheduler;
import com.tallerix.enswitch.client.android.util.AppResources;

public class App extends Application {

    private static App instance;

    /**
     * Returns null until onCreate has run, so callers must not use it during earlier startup.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());
        AppResources.getInstance().init(this);
        UpdateScheduler.getInstance().init(this);
    }
}
