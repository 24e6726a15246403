/*
 * Holds one App instance and resolves string resources through it, so code without a Context can
 * read formatted strings; init must run before any getString call.
 */
package com.tallerix.enswitch.client.android.util;

import com.tallerix.enswitch.client.android.App;

public final class AppResources {
    private static final AppResources INSTANCE = new AppResources();
    private App mApp;

    // Private constructor to create the singleton instance
    private AppResources() {
    }

    // Public method to access the singleton instance
    public static AppResources getInstance() {
        return INSTANCE;
    }

    /**
     * Throws IllegalStateException while mApp is still null, so a getString call made before init
     * fails with a clear message.
     */
    private void checkInitialized() {
        if (mApp == null) {
            throw new IllegalStateException("AppResources is not initialized. You must call the init(App app) method before using this class.");
        }
    }

    public String getString(int resId, Object... formatArgs) {
        checkInitialized();
        return mApp.getResources().getString(resId, formatArgs);
    }

    public void init(App app) {
        mApp = app;
    }
}
