/*
 * Tests the start screen's Settings button and the Settings screen. tapSettings() clicks Settings
 * and follows into Dexter's activity. It then empties the queue of started activities and answers
 * the permission request with all granted or all denied. Granting leads to SettingsActivity;
 * denying shows a dialog whose negative button opens the app details screen. The other tests check
 * that each preference is stored under the key the app reads, and that pausing Settings makes the
 * phones list fetch again. They also check that the service list MainActivity downloads from a
 * local config server replaces the bundled list, unless the download fails or the stored copy is
 * not valid JSON.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;

import com.karumi.dexter.DexterActivity;
import com.tallerix.enswitch.client.android.ui.MainActivity;
import com.tallerix.enswitch.client.android.ui.PhonesActivity;
import com.tallerix.enswitch.client.android.ui.SettingsActivity;

import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stub.enswitch.ConfigServer;

public class SettingsTest extends AppTestCase {
    /** Taps Settings on the start screen and answers Dexter's permission request as the platform would. */
    private MainActivity tapSettings(boolean grant) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        // next() builds DexterActivity from the intent the Settings tap started.
        DexterActivity dexter = next(main, DexterActivity.class);
        // Dexter asks for permissions asynchronously, so the test waits until a request is
        // recorded.
        waitFor(() -> shadowOf(dexter).getLastRequestedPermission() != null);
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        // getNextStartedActivity removes each queued start, so afterwards only activities started
        // in answer to the result remain for the checks.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the platform's permission screen, answered below
        }
        int[] results = new int[asked.length];
        // One result per requested permission, all granted or all denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the app as well makes later permission checks agree with the result
            // delivered to Dexter.
            shadowOf(app).grantPermissions(asked);
        }
        // The request code is taken from Dexter's own request so the result is matched to it.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked, results);
        // Either outcome ends the wait: granting starts Settings, while denying shows the dialog.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return main;
    }

    @Test
    public void grantedPermissionsOpenSettings() throws Exception {
        MainActivity main = tapSettings(true);
        assertEquals(SettingsActivity.class, resolve(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void deniedPermissionsOfferTheAppDetailsScreen() throws Exception {
        MainActivity main = tapSettings(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.permissions_all_are_needed), shadowOf(dialog).getTitle());
        assertEquals(text(R.string.permissions_description_dialog), shadowOf(dialog).getMessage());

        // The negative button is the one that leads to the app details screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), details.getData());
        assertFalse(dialog.isShowing());
    }

    private PreferenceFragment settingsScreen(ActivityController<SettingsActivity> controller) {
        // The settings screen is the fragment placed in android.R.id.content.
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void eachPreferenceIsStoredUnderTheKeyTheAppReads() {
        PreferenceFragment screen = settingsScreen(Robolectric.buildActivity(SettingsActivity.class).setup());
        ListPreference url = (ListPreference) screen.findPreference("url");
        // With no downloaded list, the url entries are the bundled service_names.
        assertArrayEquals(app.getResources().getStringArray(R.array.service_names), url.getEntries());
        // The first bundled URL is chosen; the check below expects it under the url key.
        url.setValue(app.getResources().getStringArray(R.array.service_urls)[0]);
        ((EditTextPreference) screen.findPreference("username")).setText("alice");
        ((EditTextPreference) screen.findPreference("password")).setText("secret");
        ((CheckBoxPreference) screen.findPreference("useperson")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("usesip")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("alwayssip")).setChecked(true);
        ((ListPreference) screen.findPreference("poll")).setValue("300");
        ((EditTextPreference) screen.findPreference("snumber")).setText("5551234");

        assertEquals("http://tallerix.com/", prefs.getString("url", ""));
        assertEquals("alice", prefs.getString("username", ""));
        assertEquals("secret", prefs.getString("password", ""));
        assertFalse(prefs.getBoolean("useperson", true));
        assertEquals(true, prefs.getBoolean("usesip", false) && prefs.getBoolean("alwayssip", false));
        assertEquals("300", prefs.getString("poll", ""));
        assertEquals("5551234", prefs.getString("snumber", ""));
    }

    @Test
    public void leavingSettingsReloadsTheLists() {
        configure();
        ActivityController<PhonesActivity> phones = Robolectric.buildActivity(PhonesActivity.class).setup();
        waitFor(() -> PhonesActivity.phones.size() == 2);
        // A plain pause and resume must not fetch again: the final count of 2 allows only the
        // first load and the one after Settings.
        phones.pause().resume();
        // Pausing the Settings screen is what makes the phones list reload when it resumes.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause();
        phones.pause().resume();
        waitFor(() -> PhonesActivity.phones.size() == 2);
        assertEquals(2, count("get_phones"));
    }

    @Test
    public void downloadedServiceListIsOffered() throws Exception {
        // MainActivity downloads the service list from this local server on port 443 and stores it
        // under services_pref_key.
        ConfigServer config = new ConfigServer(Paths.get("stubs/server/settings.json"), 443);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> prefs.contains("services_pref_key"));
        } finally {
            config.stop();
        }
        ListPreference url = (ListPreference) settingsScreen(Robolectric.buildActivity(SettingsActivity.class).setup())
                .findPreference("url");
        // Both names and URLs now come from the downloaded list, not the bundled arrays.
        assertArrayEquals(new CharSequence[] {"Example PBX", "Example Voice"}, url.getEntries());
        assertArrayEquals(new CharSequence[] {"https://pbx.example/", "https://voice.example/"}, url.getEntryValues());
    }

    @Test
    public void failedDownloadOrUnreadableListOffersTheBundledOne() throws Exception {
        // With no config server running, the download fails and MainActivity logs an error.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowLog.getLogsForTag(MainActivity.class.getSimpleName()).stream().anyMatch(log -> log.type == Log.ERROR));
        // About 400 ms of extra idling gives a late success log time to appear before its absence
        // is checked.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> "services load success".equals(log.msg)));
        CharSequence[] bundled = app.getResources().getStringArray(R.array.service_urls);
        assertArrayEquals(bundled, ((ListPreference) settingsScreen(Robolectric.buildActivity(SettingsActivity.class).setup())
                .findPreference("url")).getEntryValues());

        // A stored list that is not valid JSON must also leave the bundled URLs in place.
        prefs.edit().putString("services_pref_key", "{not json").commit();
        assertArrayEquals(bundled, ((ListPreference) settingsScreen(Robolectric.buildActivity(SettingsActivity.class).setup())
                .findPreference("url")).getEntryValues());
    }
}
