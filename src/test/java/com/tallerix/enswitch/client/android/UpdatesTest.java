/*
 * Tests the app's periodic update job end to end under Robolectric. schedule sets the poll
 * interval and starts MainActivity so that a job gets scheduled. service then starts that job's
 * service as JobScheduler would, and run drives one poll against the test server's XML data, after
 * which the tests read the notifications it posted. run waits in two steps: first for one more
 * get_updates request, then for one more "finished" log line, idling the main looper between
 * checks. Tests edit server.data between runs to change what the next poll sees.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.firebase.jobdispatcher.JobService;
import com.tallerix.enswitch.client.android.ui.MainActivity;
import com.tallerix.enswitch.client.android.ui.MessagesActivity;
import com.tallerix.enswitch.client.android.ui.MissedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;

public class UpdatesTest extends AppTestCase {
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Starts the app with this poll interval; returns the job it scheduled, or null. */
    private JobInfo schedule(String poll) {
        configure().putString("poll", poll).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The job id is the hash of the tag string, the same mapping GooglePlayDriver uses, so
        // null means no job with that tag is pending.
        return jobs.getPendingJob("update_job_tag".hashCode());
    }

    /** Does JobScheduler's part: starts the job's service, as the manifest names it. */
    private JobService service(JobInfo job) throws Exception {
        // asSubclass fails with ClassCastException when the scheduled component is not a Firebase
        // JobService; create() runs the service's onCreate before the job is started.
        return Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
    }

    /**
     * Counts every matching line logged so far, so callers compare against a count taken before a
     * run rather than against zero.
     */
    private static long finished() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("UpdateService.getUpdates() iteration")
                && log.msg.contains(" finished, ")).count();
    }

    /** Runs the job once, as JobScheduler would, and waits for its result (at most a second when none is posted). */
    private void run(JobService service) throws InterruptedException {
        // Both counts are taken before the job starts, so the waits below react only to this run.
        long polls = count("get_updates");
        long done = finished();
        // The cast picks the framework overload, which the JobService stub wraps and hands to the
        // app's Firebase-style onStartJob; a bare null would match both overloads.
        service.onStartJob((JobParameters) null);
        waitFor(() -> count("get_updates") == polls + 1);
        // Up to 50 rounds of 20 ms, about one second; the loop ends early once a new "finished"
        // line appears, and times out without failing the test.
        for (int i = 0; i < 50 && finished() == done; i++) {
            Thread.sleep(20);
            // Runs work posted to the main thread during the job, so it takes effect before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String shown(int id, String extra) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Only a missing notification gives null; the extra itself is expected to be set.
        return notification == null ? null : notification.extras.getCharSequence(extra).toString();
    }

    /**
     * Attributes come as name/value pairs, so add("missedcall", "date_time", d, "callerid",
     * "5554444") sets two of them; an odd count throws at attributes[i + 1].
     */
    private void add(String kind, String... attributes) {
        Element item = server.data.createElement(kind);
        for (int i = 0; i < attributes.length; i += 2) {
            item.setAttribute(attributes[i], attributes[i + 1]);
        }
        // Messages go under the first mailbox element; every other kind goes directly under the
        // document root.
        Element parent = kind.equals("message") ? (Element) server.items("mailbox").item(0) : server.data.getDocumentElement();
        parent.appendChild(item);
    }

    @Test
    public void pollingPostsMessageAndMissedCallNotifications() throws Exception {
        JobInfo job = schedule("900");
        // The poll value is in seconds: "900" gives 900 * 1000 = 900000 ms.
        assertEquals(900000, job.getIntervalMillis());
        JobService service = service(job);

        run(service);
        assertTrue(shadowOf(service).getIsJobFinished());
        // Id 1 is the messages notification and id 2 the missed-calls one, as the tap test below
        // shows by the activities they open.
        assertEquals("Fax from 5551000", shown(1, Notification.EXTRA_TEXT));
        assertEquals("2 " + text(R.string.new_messages), shown(1, Notification.EXTRA_TITLE));
        assertEquals("2 " + text(R.string.missed_calls), shown(2, Notification.EXTRA_TITLE));
        assertNotNull(notifications.getNotificationChannel("my_channel_01"));

        // the system may start a new instance of the service for the next run
        run(service(job));
        // The last request is the second run's poll, made by a fresh service instance.
        assertEquals("2026-12-03 08:05:00", server.requests.get(server.requests.size() - 1).get("start"));
    }

    @Test
    public void intervalZeroCancelsTheJob() {
        // Scheduling first makes a job pending, so the null that follows shows a cancellation
        // rather than a job that was never made.
        schedule("900");
        assertNull(schedule("0"));
    }

    @Test
    public void tappedNotificationsOpenTheirListsAndCountsStartAgain() throws Exception {
        JobService service = service(schedule("900"));
        run(service);

        // The PendingIntent's saved Intent is launched directly, as a tap on the notification
        // would do.
        Intent messages = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MessagesActivity.class, messages).setup();
        // Opening the list clears its notification.
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("800", MessagesActivity.mailbox);
        waitFor(() -> count("get_messages") == 1);

        Intent missed = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MissedActivity.class, missed).setup();
        assertNull(shadowOf(notifications).getNotification(2));
        waitFor(() -> count("get_missedcalls") == 1);

        // After both lists were viewed, one new voicemail and one new missed call must be reported
        // with the singular strings.
        add("message", "file", "msg0002", "type", "voicemail", "date_time", "2026-12-05 12:00:00", "callerid", "5556666",
                "duration_hms", "00:00:30");
        add("missedcall", "date_time", "2026-12-05 13:00:00", "callerid", "5554444");
        run(service);
        assertEquals("1 " + text(R.string.new_message), shown(1, Notification.EXTRA_TITLE));
        // The big text joins last_from, the caller id, the duration and call_long.
        assertEquals(text(R.string.last_from) + " 5556666, 00:00:30 " + text(R.string.call_long),
                shown(1, Notification.EXTRA_BIG_TEXT));
        assertEquals("1 " + text(R.string.missed_call), shown(2, Notification.EXTRA_TITLE));
    }

    @Test
    public void unknownUpdatesAndServerErrorsPostNothing() throws Exception {
        JobService service = service(schedule("900"));
        server.data.getDocumentElement().removeChild(server.items("mailbox").item(0));
        // items is called again on each pass and item(0) is removed until none is left, which
        // avoids stepping over a shifting index.
        while (server.items("missedcall").getLength() > 0) {
            server.data.getDocumentElement().removeChild(server.items("missedcall").item(0));
        }
        add("mailbox", "name", "801");
        // The only update left is an sms in a different mailbox, and it must post no notification.
        add("message", "file", "sms1", "type", "sms", "date_time", "2026-12-05 12:00:00", "callerid", "5556666");
        run(service);
        assertEquals(0, shadowOf(notifications).size());

        // With a wrong password stored, the next poll fails, so the missed call added after it
        // must not be posted.
        prefs.edit().putString("password", "wrong").commit();
        add("missedcall", "date_time", "2026-12-06 13:00:00", "callerid", "5554444");
        run(service);
        assertEquals(0, shadowOf(notifications).size());
    }
}
