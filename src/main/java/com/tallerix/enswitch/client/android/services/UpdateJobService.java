package com.tallerix.enswitch.client.android.services;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.tasks.ServerTask;
import com.tallerix.enswitch.client.android.ui.MessagesActivity;
import com.tallerix.enswitch.client.android.ui.MissedActivity;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.util.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Scheduled job that fetches updates from the server and posts voicemail, fax and missed-call
 * notifications.
 */
public class UpdateJobService extends JobService {

    /**
     * Static, so the count carries across job instances for the life of the process. It is used
     * only in log lines.
     */
    private static long updateIteration;

    private static Timer updateTimer;

    /**
     * Accumulates across runs until resetMissedCount is called. It feeds the "N missed calls"
     * line.
     */
    private static int missedCallCount;

    public static void resetMissedCount() {
        missedCallCount = 0;
    }

    // Timestamp of the last update, sent as start of the next fetch; kept in the preferences for the next instance
    private String lastTimestamp = "";

    // The run of the job that the fetch belongs to, finished when the fetch is done
    private JobParameters jobParameters;

    // Used to post notifications
    private Context context = this;

    // Notification ID for voicemail
    private int voicemailNotifId = 1;

    private int faxNotifId = 2;

    /**
     * Async task to fetch update information from server
     */
    class UpdateFetchTask extends AsyncTask<Void, Void, Document> {
        @Override
        protected Document doInBackground(Void... params) {
            // Update the iteration counter
            ++updateIteration;
            // The saved preference wins over the field, so a new service instance continues from
            // the last stored timestamp.
            lastTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getString("update_timestamp", lastTimestamp);
            Log.d("EnswitchClient", "UpdateService.getUpdates() iteration " + updateIteration + " starting, start=" + lastTimestamp);

            // Send the update request to the server
            ServerTask st = new ServerTask(context);
            st.addParam("action", "get_updates");
            st.addParam("start", lastTimestamp);
            return st.sendRequest();
        }

        // Now executed on main UI thread
        @Override
        protected void onPostExecute(Document doc) {
            // The job is marked done before parsing, so exceptions below do not keep it open.
            // false requests no reschedule.
            jobFinished(jobParameters, false);
            // On an error response the stored timestamp is unchanged, so the next run asks from
            // the same start.
            if (MessageHelper.checkResponse(context, doc, false)) {
                return;
            }

            // Set the updates element
            Element updates = (Element)doc.getElementsByTagName("updates").item(0);

            // Update timestamp for next fetch test
            if (updates != null) {
                // The start point moves forward only when the response has an updates element.
                lastTimestamp = updates.getAttribute("timestamp");
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("update_timestamp", lastTimestamp).apply();
            }

            // Count up all new messages (voice mail or fax)
            NodeList directoryItems = doc.getElementsByTagName("directory");
            int newMessages = 0;
            // Sums both counts over all directories, e.g. (2 voicemails, 1 fax) and (0, 1) gives
            // 4. Each attribute must be present and numeric.
            for (int i = 0; i < directoryItems.getLength(); i++) {
                Element directoryItem = (Element)directoryItems.item(i);
                newMessages = newMessages + Integer.parseInt(directoryItem.getAttribute("voicemails"))
                    + Integer.parseInt(directoryItem.getAttribute("faxes"));
            }

            // Look through all mailboxes for update notifications
            NodeList updateItems = doc.getElementsByTagName("update");
            for (int i = 0; i < updateItems.getLength(); i++) {
                // Read voicemail or fax entry
                Element updateItem = (Element)updateItems.item(i);
                String messageType = updateItem.getAttribute("type");
                String mailbox = updateItem.getAttribute("mailbox");
                String callerId = updateItem.getAttribute("callerid");

                // Create title, line1 and line2 of notification
                String newMsg = getString(R.string.new_messages);
                // Singular wording only for exactly 1. Zero uses the plural.
                if (newMessages == 1)
                    newMsg = getString(R.string.new_message);
                String title, line1, line2;
                //Target activity to launch upon notification click
                String target;
                // Icon drawable to render
                int imageResource;

                if (messageType.equals("voicemail")) {
                    // Got a voice mail
                    MessagesActivity.resetFetchTime();
                    // Create title, line1 and line2 of notification
                    String duration = updateItem.getAttribute("duration_hms");
                    target = MessagesActivity.class.getName();
                    title = getString(R.string.voicemail_from) + " " + callerId;
                    line1 = newMessages + " " + newMsg;
                    line2 = getString(R.string.last_from) + " " + callerId + ", " + duration + " " + getString(R.string.call_long);
                    imageResource = R.drawable.ic_voicemail;
                } else if (messageType.equals("fax")) {
                    // Got a fax
                    MessagesActivity.resetFetchTime();
                    target = MessagesActivity.class.getName();
                    title = getString(R.string.fax_from) + " " + callerId;
                    line1 = newMessages + " " + newMsg;
                    line2 = getString(R.string.last_from) + " " + callerId;
                    imageResource = R.drawable.ic_fax;
                } else if (messageType.equals("missedcall")) {
                    MissedActivity.resetFetchTime();
                    // Counted once per missed-call update, across runs.
                    missedCallCount = missedCallCount + 1;
                    // Create title, line1 and line2 of notification
                    target = MissedActivity.class.getName();
                    title = getString(R.string.missed_call_from) + " " + callerId;
                    String missed = getString(R.string.missed_calls);
                    if (missedCallCount == 1)
                        missed = getString(R.string.missed_call);
                    line1 = missedCallCount + " " + missed;
                    line2 = getString(R.string.last_from) + " " + callerId;
                    imageResource = R.drawable.ic_phone_missed;
                    // Missed calls use id 2 and no mailbox. continue skips the shared post below,
                    // which uses id 1 for voicemail and fax.
                    MessageHelper.showNotification(context, 2, target, "", imageResource, title, line1, line2);
                    continue;
                } else {
                    // Somehow got an invalid message type
                    continue;
                }

                MessageHelper.showNotification(context, 1, target, mailbox, imageResource, title, line1, line2);
            }

            Log.d("EnswitchClient", "UpdateService.getUpdates() iteration " + updateIteration + " finished, new start=" + lastTimestamp);
        }
    }

    // On start job when UpdateJobService scheduled
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Kept so onPostExecute can finish this run.
        this.jobParameters = jobParameters;
        this.fetchUpdates();
        // true means work goes on in the async task, and jobFinished ends it.
        return true;
    }

    // On stop job when UpdateJobService scheduled
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // true asks for a reschedule. The running fetch is not cancelled.
        return true;
    }

    // Start the task that fetches updates
    public void fetchUpdates() {
        new UpdateFetchTask().execute();
    }

    @Override
    public void onDestroy() {
        Log.d("EnswitchClient", "UpdateService.onDestroy()");
        super.onDestroy();

        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
        }
    }

}
