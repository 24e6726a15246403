/*
 * Makes a button act as backspace for CallActivity's dial field by sending the field a synthetic
 * delete key press.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.KeyEvent;
import android.view.View;

class BackspaceClickListener implements View.OnClickListener {

    final CallActivity activity;

    BackspaceClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.phoneNumber.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL));
    }

}
