/*
 * Shows missed calls from a public static list through a static adapter. Each row shows the time
 * and then the caller name, else the number, else the withheld text. Only rows with a caller ID
 * respond to taps, through MissedCallClickListener. onResume dismisses the notification when
 * launched from one and reloads through LoadMissedCallsTask at most once a minute unless
 * resetFetchTime has cleared the timestamp. It resets the missed count in UpdateJobService on
 * every resume.
 */
package com.tallerix.enswitch.client.android.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.model.MissedCall;
import com.tallerix.enswitch.client.android.services.UpdateJobService;
import com.tallerix.enswitch.client.android.tasks.LoadMissedCallsTask;

import java.util.ArrayList;

public class MissedActivity extends BaseDrawerActivity
{
    public static MissedCallAdapter adapter;
    public static ArrayList<MissedCall> missedCalls = new ArrayList<MissedCall>();

    /**
     * Shared by all instances; 0 means the next onResume reloads.
     */
    private static long lastFetchTime = 0;

    public class MissedCallAdapter extends ArrayAdapter<MissedCall>
    {
        private Context context;
        final MissedActivity missedActivity = MissedActivity.this;

        public MissedCallAdapter(Context context)
        {
            // Resource 0 because getView inflates its own layout; the adapter counts and reads the
            // static missedCalls list.
            super(context, 0, missedCalls);
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            // Only a missing recycled view is inflated; text, icon and listener are all reset
            // below.
            if (view == null)
            {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                           .inflate(R.layout.missed_item, viewGroup, false);
            }

            MissedCall missedCall = missedCalls.get(position);

            // set date time info
            TextView dateTime = (TextView) view.findViewById(R.id.date_time);
            dateTime.setText(missedCall.dateTime);

            // set caller info
            TextView caller = (TextView) view.findViewById(R.id.caller);
            // With an empty name and an empty ID the withheld string is shown. With an empty name
            // and ID "555" it shows "555". Any non-empty name wins over the number.
            if (missedCall.callerName.equals(""))
            {
                String text = missedCall.callerId.equals("") ? getString(R.string.withheld)
                                                             : missedCall.callerId;
                caller.setText(text);
            }
            else
            {
                caller.setText(missedCall.callerName);
            }

            // set icon
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_phone_missed);
            // set the click listener
            if (!missedCall.callerId.equals(""))
            {
                // The listener captures this row's call, so each rebinding must replace it, or a
                // recycled row would open the previous caller.
                view.setOnClickListener(new MissedCallClickListener(this, missedCall));
            }
            else
            {
                // a recycled row may still hold the listener of another caller
                view.setOnClickListener(null);
            }

            return view;
        }
    }

    public static void resetFetchTime()
    {
        lastFetchTime = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missed_list);

        ListView list = (ListView) findViewById(android.R.id.list);

        list.setEmptyView(findViewById(R.id.empty));

        // Recreated each onCreate and stored in the static field, replacing any adapter from an
        // earlier instance.
        adapter = new MissedCallAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            // Unlike MessagesActivity, missing extras only skip the dismissal; loading still goes
            // ahead.
            Boolean notify = extras.getBoolean("notification", false);

            // dismiss notification
            if (notify == true)
            {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
            }
        }

        // The window is 1 × 60 × 1000 = 60000 ms; 0 from resetFetchTime always passes.
        if (System.currentTimeMillis() > (lastFetchTime + 1 /*minutes*/ * 60 * 1000))
        {
            // update last fetch time
            lastFetchTime = System.currentTimeMillis();

            // The timestamp is set just above, before the task starts, so a quick second resume
            // does not launch another load.
            LoadMissedCallsTask task = new LoadMissedCallsTask(this);
            task.execute();
        }

        // reset missed call count
        UpdateJobService.resetMissedCount();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // set current navigation drawer item
        selectNavigationItem(R.id.item_missed_calls);
    }
}
