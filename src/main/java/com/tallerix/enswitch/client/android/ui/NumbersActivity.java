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
import com.tallerix.enswitch.client.android.model.NumberEntry;
import com.tallerix.enswitch.client.android.tasks.GetNumbersTask;
import com.tallerix.enswitch.client.android.ui.dialogs.NumbersEditDialog;

import java.util.ArrayList;

/**
 * Manages the numbers screen
 */
public class NumbersActivity extends BaseDrawerActivity implements NumbersEditDialog.NumbersRefreshListener {
    /** Minimum time between refreshes of the data */
    private static final int REFRESH_FREQUENCY = 60 * 1000; // 60 seconds, in milliseconds

    /** Number entries in the current list */
    public static ArrayList<NumberEntry> numbers = new ArrayList<>();

    /** Number entries adapter */
    public static NumbersAdapter adapter = null;

    /** Last time we loaded the numbers */
    private static long lastLoadTime = 0;

    /**
     * Resets the time at which the entries were last fetched, so that they will be refreshed on the
     * next fetch
     */
    public static void resetFetchTime() {
        lastLoadTime = 0;
    }

    /**
     * Loads numbers (in a background thread)
     */
    private void loadNumbers() {
        // The time is stamped before the task runs. A failed load therefore still waits a full
        // minute before onResume tries again.
        lastLoadTime = System.currentTimeMillis();
        new GetNumbersTask(this).execute();
    }

    /**
     * Refresh callback; reloads the numbers
     */
    @Override
    public void onRefreshRequested() {
        // Unlike onResume, this ignores REFRESH_FREQUENCY and always reloads.
        loadNumbers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the layout
        setContentView(R.layout.numbers_list);
        ListView numbersList = (ListView) findViewById(android.R.id.list);
        numbersList.setEmptyView(findViewById(R.id.empty));
        numbersList.setOnItemClickListener(new NumberItemClickListener(this));

        // Set up the adapter
        adapter = new NumbersAdapter(this);
        // The adapter is public static so other classes can reach the visible list. It is set to
        // null in onDestroy, so users must check for null.
        numbersList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clean up models
        adapter = null;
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

        // Refresh numbers from the server if we've passed the scheduled refresh time
        if (System.currentTimeMillis() > (lastLoadTime + REFRESH_FREQUENCY)) {
            // For example, after a load at 10 000 ms, the first resume past 70 000 ms reloads.
            // After resetFetchTime sets 0, any resume reloads.
            loadNumbers();
        }
    }

    @Override
    protected void onStart() {
        // This is set in onStart, so the right drawer item is checked again when the user comes
        // back through the back stack.
        super.onStart();

        // Select the correct navigation drawer item
        selectNavigationItem(R.id.item_numbers);
    }

    /**
     * Adapter for phone numbers
     */
    public class NumbersAdapter extends ArrayAdapter<NumberEntry> {
        private Context context;

        /** @see ArrayAdapter#ArrayAdapter(Context, int, List) */
        public NumbersAdapter(Context context) {
            // The layout id is 0 because getView is overridden and the base class never inflates
            // rows. The adapter wraps the static numbers list itself.
            super(context, 0, numbers);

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

            // Get the number entry from the position
            NumberEntry numberEntry = numbers.get(position);

            // Set up the fields in the layout
            TextView displayText = (TextView) convertView.findViewById(R.id.display);
            // The position indexes the same static list the adapter wraps, so rows and entries
            // line up.
            displayText.setText(numberEntry.display);

            // Finally, return the resulting layout!
            return convertView;
        }
    }
}
