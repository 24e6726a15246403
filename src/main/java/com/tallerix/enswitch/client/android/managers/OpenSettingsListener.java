/*
 * Closes the dialog on a button press and opens the system app-details screen for the app of the
 * owning PermissionListener's activity, where the user can change its permissions.
 */
package com.tallerix.enswitch.client.android.managers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class OpenSettingsListener implements DialogInterface.OnClickListener {

    final PermissionListener owner;

    OpenSettingsListener(PermissionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI "package:<name>" tells the settings screen which app's details to show.
        intent.setData(Uri.fromParts("package", owner.activity.getPackageName(), null));
        owner.activity.startActivity(intent);
    }
}
