/*
 * Clears the whole dial field on a long press. Returning true marks the press consumed, so no
 * ordinary click follows it.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.View;

class ClearTextLongClickListener implements View.OnLongClickListener {

    final CallActivity activity;

    ClearTextLongClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.phoneNumber.setText("");
        return true;
    }

}
