/*
 * Builds the preferences screen from R.xml.preferences, then fills the server-URL list preference
 * from ServiceOptions: the pair's first array holds the labels shown to the user, and its second
 * holds the values stored as the preference.
 */
package com.tallerix.enswitch.client.android.ui.fragments;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.Pair;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.managers.ServiceOptions;

/**
 * The preferences screen; the server list offers the known services
 */
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Pair<CharSequence[], CharSequence[]> services = new ServiceOptions().getServiceOptions();
        // This lookup must come after addPreferencesFromResource, because before that call the
        // preference does not exist and url would be null.
        ListPreference url = (ListPreference) findPreference(getString(R.string.pref_key_url));
        url.setEntries(services.first);
        url.setEntryValues(services.second);
    }
}
