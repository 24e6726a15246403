/*
 * Lists mailboxes by display name. The data is a public static list wrapped by a public static
 * adapter, so code outside the activity can reach both. Because the adapter wraps that list
 * directly, changes to mailboxes show once the adapter is notified. Row taps go to
 * MailboxClickListener. onResume starts LoadMailboxesTask at most once a minute unless
 * resetFetchTime has cleared the timestamp.
 */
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
import com.tallerix.enswitch.client.android.model.Mailbox;
import com.tallerix.enswitch.client.android.tasks.LoadMailboxesTask;

import java.util.ArrayList;

public class MailboxesActivity extends BaseDrawerActivity
{
    /**
     * Recreated in every onCreate, so it always refers to the adapter of the newest instance.
     */
    public static MailboxAdapter adapter;
    public static ArrayList<Mailbox> mailboxes = new ArrayList<Mailbox>();

    /**
     * Shared by all instances; 0 means the next onResume reloads.
     */
    private static long lastFetchTime = 0;

    public class MailboxAdapter extends ArrayAdapter<Mailbox>
    {
        private Context context;

        public MailboxAdapter(Context context)
        {
            // Resource 0 is passed because getView inflates its own layout. Passing mailboxes
            // makes the adapter count and read that same list.
            super(context, 0, mailboxes);
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            // Rows are recycled: a layout is inflated only when no old view is handed in, and the
            // text is always overwritten.
            if (view == null)
            {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                           .inflate(R.layout.single_line_list_item, viewGroup, false);
            }

            Mailbox mailbox = mailboxes.get(position);

            // set mailbox display name
            TextView display = (TextView) view.findViewById(R.id.display);
            display.setText(mailbox.display);

            return view;
        }
    }

    /**
     * Clearing to 0 makes the next onResume reload regardless of how recently the last load ran.
     */
    public static void resetFetchTime()
    {
        lastFetchTime = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailboxes_list);

        ListView list = (ListView) findViewById(android.R.id.list);

        list.setEmptyView(findViewById(R.id.empty));
        // The empty view shows in place of the list while mailboxes holds no items.
        list.setOnItemClickListener(new MailboxClickListener(this));

        adapter = new MailboxesActivity.MailboxAdapter(this);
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

        // The window is 1 × 60 × 1000 = 60000 ms. The timestamp is set before the task starts, so
        // a quick second resume does not launch another load.
        if (System.currentTimeMillis() > (lastFetchTime + 1 /*minutes*/ * 60 * 1000))
        {
            // update last fetch time
            lastFetchTime = System.currentTimeMillis();

            LoadMailboxesTask task = new LoadMailboxesTask(this);
            task.execute();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // set current navigation drawer item
        selectNavigationItem(R.id.item_messages);
    }
}
