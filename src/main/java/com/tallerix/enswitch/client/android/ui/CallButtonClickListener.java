/*
 * Opens CallActivity's overflow menu, anchored to the clicked view, when the call button is
 * clicked.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.View;

class CallButtonClickListener implements View.OnClickListener {

    final CallActivity activity;

    CallButtonClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showOverflowMenu(v);
    }

}
