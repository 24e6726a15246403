/*
 * Receives the Dexter result for a multi-permission request. If every permission was granted, it
 * runs the caller's callback at once. Otherwise it shows a dialog saying all permissions are
 * needed, with a settings button handled by OpenSettingsListener and an OK button that only
 * dismisses the dialog.
 */
package com.tallerix.enswitch.client.android.managers;

import android.app.Activity;
import android.app.AlertDialog;

import com.tallerix.enswitch.client.android.R;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

class PermissionListener implements MultiplePermissionsListener {

    final Activity activity;
    final Runnable onGranted;

    PermissionListener(Activity activity, Runnable onGranted) {
        this.activity = activity;
        this.onGranted = onGranted;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {

        // The builder is made and titled for both outcomes, but it is only shown when a permission
        // is missing.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setTitle(R.string.permissions_all_are_needed);

        if (report.areAllPermissionsGranted()) {
            onGranted.run();
        } else {
            dlgAlert.setMessage(R.string.permissions_description_dialog);
            dlgAlert.setNegativeButton(R.string.open_settings, new OpenSettingsListener(this));
            dlgAlert.setPositiveButton(android.R.string.ok,  new DismissListener(this)).show();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // Continues the request without showing any rationale first.
        token.continuePermissionRequest();
    }
}
