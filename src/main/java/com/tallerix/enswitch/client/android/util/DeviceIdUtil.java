/*
 * Chooses a per-device provisioning id and caches it in the default shared preferences. An id
 * already stored wins; otherwise a 15-digit IMEI, read only below Android P, is saved; otherwise
 * the Android ID is saved. getImei returns an empty string when READ_PHONE_STATE is not granted,
 * and that fails the length check.
 */
package com.tallerix.enswitch.client.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.tallerix.enswitch.client.android.R;

public class DeviceIdUtil {
    public static String getImei(Context context) {
        String imei = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 getImei is used; earlier releases fall back to getDeviceId.
            imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telMgr.getImei() : telMgr.getDeviceId();
        }

        return imei;
    }

    @SuppressLint("HardwareIds")
    public static String getProvisioningId(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String preferences_provisioning_key = context.getString(R.string.pref_key_provisioning_id);
        String provisioning_id = prefs.getString(preferences_provisioning_key, null);
        String imei = null;
        // On Android P and later imei stays null, so a device with no stored id always ends up
        // with the Android ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            imei = getImei(context);
        }

        // Because the chosen id is saved, later calls return the same value even if an IMEI
        // becomes readable afterwards, for example once the permission is granted.
        if (provisioning_id != null) {
            // Already exists in prefs.
            return provisioning_id;
        } else if (imei != null && imei.length() == 15) {
            // IMEI exists. Save IMEI to prefs and return.
            provisioning_id = imei;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(context.getString(R.string.pref_key_provisioning_id), provisioning_id);
            editor.apply();
            return provisioning_id;
        } else {
            // No usable IMEI, so save the Android ID as the provisioning id and return it.
            @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            provisioning_id = androidId;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(context.getString(R.string.pref_key_provisioning_id), provisioning_id);
            editor.apply();
            return provisioning_id;
        }
    }
}
