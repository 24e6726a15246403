package com.tallerix.enswitch.client.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.model.Setting;
import com.tallerix.enswitch.client.android.tasks.GetPhonesTask;
import com.tallerix.enswitch.client.android.ui.dialogs.PhonesEditDialog;

import java.util.ArrayList;

/**
 * Manages the phone accounts screen
 */
public class PhonesActivity extends BaseDrawerActivity implements PhonesEditDialog.PhonesRefreshListener {
    /** Minimum time between refreshes of the data */
    private static final int REFRESH_FREQUENCY = 60 * 1000; // 60 seconds, in milliseconds

    /** Phone account entries in the current list */
    public static ArrayList<Setting> phones = new ArrayList<>();

    /** Phone account entries adapter */
    public static PhonesAdapter adapter;

    /** Last time we loaded the phones */
    private static long lastLoadTime = 0;

    /**
     * Resets the time at which the entries were last fetched, so that they will be refreshed on the
     * next fetch
     */
    public static void resetFetchTime() {
        lastLoadTime = 0;
    }

    /**
     * Loads phones (in a background thread)
     */
    private void loadPhones() {
        // The time is stamped before the task runs, so a failed load still waits a full minute
        // before onResume tries again.
        lastLoadTime = System.currentTimeMillis();
        new GetPhonesTask(this).execute();
    }

    /**
     * Refresh callback; reloads the phones
     */
    @Override
    public void onRefreshRequested() {
        // This ignores REFRESH_FREQUENCY, unlike onResume, and always reloads.
        loadPhones();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the layout
        setContentView(R.layout.phones_list);
        ListView phonesList = (ListView) findViewById(android.R.id.list);
        phonesList.setEmptyView(findViewById(R.id.empty));
        phonesList.setOnItemClickListener(new PhoneItemClickListener(this));

        // Set up the adapter
        adapter = new PhonesAdapter(this);
        // The adapter is public static so other classes can reach the visible list of phones.
        phonesList.setAdapter(adapter);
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
    public void onResume() {
        super.onResume();

        // Refresh phones from the server if we've passed the scheduled refresh time
        if (System.currentTimeMillis() > (lastLoadTime + REFRESH_FREQUENCY)) {
            // For example, after a load at 5 000 ms, the first resume past 65 000 ms reloads.
            // After resetFetchTime, any resume reloads.
            loadPhones();
        }
    }

    @Override
    protected void onStart() {
        // This is set in onStart so the drawer item is checked again on return through the back
        // stack.
        super.onStart();

        // Select the correct navigation drawer item
        selectNavigationItem(R.id.item_telephone_lines);
    }

    /**
     * Adapter for phone accounts
     */
    public class PhonesAdapter extends ArrayAdapter<Setting> {
        private Context context;

        /** @see ArrayAdapter#ArrayAdapter(Context, int, java.util.List) */
        public PhonesAdapter(Context context) {
            // The layout id is 0 because getView builds every row. The adapter wraps the static
            // phones list itself.
            super(context, 0, phones);

            this.context = context;
        }

        /**
         * @see ArrayAdapter#getView(int, View, ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate the layout, if not already present
            if (convertView == null) {
                // A recycled row is reused; a new one is inflated only when none is given.
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because the ListView attaches rows itself.
                convertView = inflater.inflate(R.layout.single_line_list_item, parent, false);
            }

            // Get the phone account from the position
            Setting phone = phones.get(position);

            // Set up the fields in the layout
            TextView displayText = (TextView) convertView.findViewById(R.id.display);
            // Each row shows only the Setting's value field.
            displayText.setText(phone.value);

            // Finally, return the resulting layout!
            return convertView;
        }
    }
}
