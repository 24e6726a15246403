/*
 * Button handler for the permission dialog that only closes the clicked dialog and takes no other
 * action.
 */
package com.tallerix.enswitch.client.android.managers;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final PermissionListener owner;

    DismissListener(PermissionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
