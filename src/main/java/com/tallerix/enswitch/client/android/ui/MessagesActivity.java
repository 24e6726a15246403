/*
 * Lists the voicemail and fax messages of one mailbox named by the launching intent's "mailbox"
 * extra. The messages list, adapter, current mailbox and fetch time are static and shared by all
 * instances. onResume reloads through LoadMessagesTask when launched from a notification, when the
 * mailbox differs from the one last loaded, or after a minute. It then titles the screen with that
 * mailbox. Taps go to MessageItemClickListener, and the up button acts as back.
 */
package com.tallerix.enswitch.client.android.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.model.Message;
import com.tallerix.enswitch.client.android.tasks.LoadMessagesTask;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.util.ArrayList;

public class MessagesActivity extends AppCompatActivity
{
    public static MessageAdapter adapter;
    public static ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * Mailbox whose messages were last requested; compared in onResume to decide whether a reload
     * is needed.
     */
    public static String mailbox = "";
    private static long lastFetchTime = 0;

    public class MessageAdapter extends ArrayAdapter<Message>
    {
        private Context context;

        public MessageAdapter(Context context)
        {
            // Resource 0 because getView inflates its own layout; the adapter reads the static
            // messages list directly.
            super(context, 0, messages);
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            // Only a missing recycled view is inflated; every field below is rewritten so no data
            // from another row remains.
            if (view == null)
            {
                view = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.messages_item, viewGroup,
                                                                      false);
            }

            Message message = messages.get(position);

            // set date time info
            TextView dateTime = (TextView) view.findViewById(R.id.date_time);
            dateTime.setText(message.dateTime);

            // set duration info
            TextView duration = (TextView) view.findViewById(R.id.duration_hms);
            duration.setText(message.durationHms);

            // set phone number info
            TextView number = (TextView) view.findViewById(R.id.number);
            // set message type icon
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // Only type "fax" is treated as fax; any other type is shown as voicemail. For an
            // outgoing fax the called number is shown, otherwise the caller ID.
            if (message.type.equals("fax"))
            {
                number.setText(message.direction.equals("out") ? message.called
                                                               : message.callerId);
                icon.setImageResource(R.drawable.ic_fax);
            }
            else
            {
                number.setText(message.callerId);
                icon.setImageResource(R.drawable.ic_voicemail);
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
        setContentView(R.layout.messages_list);

        // set action bar back/up button
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView list = (ListView) findViewById(android.R.id.list);

        list.setEmptyView(findViewById(R.id.empty));
        list.setOnItemClickListener(new MessageItemClickListener(this));

        adapter = new MessageAdapter(this);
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

        // Without extras or a "mailbox" string, a toast is shown and the method returns before
        // loading or setting the title, leaving the current list as it was.
        if (extras == null)
        {
            MessageHelper.showToast(this, getString(R.string.no_mailbox_specified));
            return;
        }

        // A launch from a notification dismisses it, and it also forces a reload below even within
        // the one-minute window.
        Boolean notify = extras.getBoolean("notification", false);

        // dismiss notification
        if (notify == true)
        {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        }

        final String newMailbox = extras.getString("mailbox");

        if (newMailbox == null)
        {
            MessageHelper.showToast(this, getString(R.string.no_mailbox_specified));
            return;
        }

        // Example: with mailbox "200" loaded, resuming 30 s later with "200" skips the load, "201"
        // reloads, and any mailbox after 61 s reloads. When nothing reloads, newMailbox equals
        // mailbox, so the title still matches the request.
        if ((notify == true) || !newMailbox.equals(mailbox) ||
            (System.currentTimeMillis() > (lastFetchTime + 1 /*minutes*/ * 60 * 1000)))
        {
            // The mailbox and timestamp are updated before the task starts, so the task and the
            // title use the new mailbox.
            mailbox = newMailbox;

            // update last fetch time
            lastFetchTime = System.currentTimeMillis();

            LoadMessagesTask task = new LoadMessagesTask(this, mailbox);
            task.execute();
        }

        // set activity title to mailbox number
        setTitle(mailbox);
    }
}
