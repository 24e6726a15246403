/*
 * Hosts SettingsFragment under an action bar with Up enabled. Whenever the screen is paused, it
 * marks five list screens' data as stale so they reload when shown again.
 */
package com.tallerix.enswitch.client.android.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.tallerix.enswitch.client.android.ui.fragments.SettingsFragment;

/**
 * Activity wrapping the preferences fragment
 */
public class SettingsActivity extends android.support.v7.app.AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// On recreation the fragment manager restores the existing fragment, so the fragment is
		// added only on first creation to avoid a duplicate.
		if (savedInstanceState == null) {
			android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			
			trans.add(android.R.id.content, new SettingsFragment());
			trans.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Reset entry fetch times so that the lists are reloaded when shown again
		CallActivity.resetFetchTime();
		MailboxesActivity.resetFetchTime();
		MessagesActivity.resetFetchTime();
		// In NumbersActivity and PhonesActivity, a load time of zero makes the current time exceed
		// lastLoadTime plus the 60-second interval, so their next onResume reloads at once.
		NumbersActivity.resetFetchTime();
		PhonesActivity.resetFetchTime();
	}
}
