/*
 * Opens the caller ID dialog for any item picked in the popup menu, since the item is never
 * inspected. Returning true marks the click handled.
 */
package com.tallerix.enswitch.client.android.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final CallActivity activity;

    PopupMenuItemListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.showCallerIdDialog();
        return true;
    }

}
