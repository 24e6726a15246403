/*
 * Shows `openSIP`'s server error as a long toast. `openSIP` posts this to a handler on the main
 * looper rather than running it on its background thread.
 */
package com.tallerix.enswitch.client.android.services;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final SIPService service;
    final String message;

    ToastRunnable(SIPService s, String message) {
        this.service = s;
        this.message = message;
    }

    public void run() {
        Toast.makeText(service.serviceContext, message, Toast.LENGTH_LONG).show();
    }
}
