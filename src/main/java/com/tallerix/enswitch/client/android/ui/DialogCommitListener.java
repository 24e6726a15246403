/*
 * Writes the edits staged on CallActivity's shared preferences editor synchronously when a dialog
 * button is pressed, then closes the dialog.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.DialogInterface;

class DialogCommitListener implements DialogInterface.OnClickListener {

    final CallActivity activity;

    DialogCommitListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallActivity.preferencesEditor.commit();
        dialog.dismiss();
    }

}
