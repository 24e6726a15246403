/*
 * Starts a call to the number typed in CallActivity. The call goes either over SIP through the
 * bound service or as a callback request through MakeCallTask. The button is disabled at once. It
 * is re-enabled on each early return, or three seconds after a call starts, which stops quick
 * repeated taps from starting duplicate calls. The dialled number and the detected own number are
 * saved in CallActivity's shared preferences.
 */
package com.tallerix.enswitch.client.android.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.FloatingActionButton;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.services.SIPService;
import com.tallerix.enswitch.client.android.tasks.MakeCallTask;
import com.tallerix.enswitch.client.android.util.MessageHelper;

class DialClickListener implements View.OnClickListener {

    final CallActivity activity;
    final FloatingActionButton button;

    DialClickListener(CallActivity activity, FloatingActionButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.setEnabled(false);

        String cnumber = activity.phoneNumber.getText().toString();
        // An empty field stops here with a toast. Every early return must re-enable the button
        // itself.
        if (cnumber == null || cnumber.length() == 0) {
            MessageHelper.showToast(activity, activity.getString(R.string.no_cnumber));
            button.setEnabled(true);
            return;
        }

        //  strip spaces, dashes and parentheses from the phone number
        cnumber = cnumber.replaceAll("[()\\s-]+", "");

        // The number is stored after stripping: "(09) 555-1234" becomes "095551234". It is only
        // staged here and is written by the apply or commit below.
        CallActivity.preferencesEditor.putString(activity.getString
                (R.string.pref_key_cnumber), cnumber);

        // The SIP path saves in the background with apply and passes the number to the service
        // kept on the activity.
        if (activity.usesSip) {
            MessageHelper.showToast(activity, "Starting SIP call...");
            CallActivity.preferencesEditor.apply();

            SIPService sipService = activity.sipService;
            sipService.startOutgoingCall
                    (activity, cnumber);

        } else {
            // A saved own number is reused, and the device's line number is read only when none is
            // stored.
            String snumber = CallActivity.preferences.getString
                    (activity.getString(R.string.pref_key_snumber), "");

            if (snumber.length() == 0) {
                TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context
                        .TELEPHONY_SERVICE);
                // The toast appears only when all three permissions are missing. Holding any one
                // of them lets getLine1Number be tried.
                if (android.support.v4.content.ContextCompat.
                        checkSelfPermission(activity.getBaseContext(), Manifest.permission
                        .READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.READ_PHONE_NUMBERS)
                                != PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.READ_PHONE_STATE) !=
                                PackageManager.PERMISSION_GRANTED) {
                    MessageHelper.
                            showToast(activity, activity.getString(R.string
                                    .read_phone_number_permissions));
                    button.setEnabled(true);
                    return;
                }
                snumber = tMgr.getLine1Number();
            }

            // getLine1Number can give null or an empty string when the SIM has no number, so both
            // are rejected.
            if (snumber == null || snumber.length() == 0) {
                MessageHelper.showToast(activity, activity.getString(R.string.no_snumber));
                button.setEnabled(true);
                return;
            }

            // Saving the detected number lets later calls skip the lookup. commit writes it before
            // the task starts.
            CallActivity.preferencesEditor.putString(activity.getString
                    (R.string.pref_key_snumber), snumber);
            CallActivity.preferencesEditor.commit();

            // The task receives the own number, the dialled number and the saved caller ID, which
            // is empty if none was chosen.
            MakeCallTask cmdTask = new MakeCallTask(activity, snumber, cnumber, CallActivity
                    .preferences
                    .getString(activity.getString(R.string.pref_key_caller_id), ""));
            cmdTask.execute();
        }

        // re-enable the 'Call' button after 3 seconds
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 3000);
    }

}
