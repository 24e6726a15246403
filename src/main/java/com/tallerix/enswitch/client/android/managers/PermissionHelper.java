/*
 * Asks at runtime, through Dexter, for six permissions at once: phone state, SIP, storage read and
 * write, microphone and contacts. The result goes to a PermissionListener, which runs onGranted
 * only when every permission in the list is granted.
 */
package com.tallerix.enswitch.client.android.managers;

import android.Manifest;
import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.EmptyPermissionRequestErrorListener;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionHelper {

    public static void requestPermissions(Activity activity, Runnable onGranted) {

        ArrayList<String> permissions = new ArrayList<>(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.USE_SIP,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS));
        PermissionListener permissionListener = new PermissionListener(activity, onGranted);

        // Request errors go to Dexter's empty error listener, which does nothing with them.
        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(permissionListener).withErrorListener(new EmptyPermissionRequestErrorListener())
                .check();
    }
}
