/*
 * Singleton that schedules or cancels one recurring background job running UpdateJobService, based
 * on the poll interval stored in default shared preferences. init, called from App.onCreate, must
 * come first. scheduleUpdates then reads the interval and, under a fixed tag, either replaces the
 * job with a fresh one or cancels it.
 */
package com.tallerix.enswitch.client.android.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.tallerix.enswitch.client.android.App;
import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.services.UpdateJobService;

public class UpdateScheduler {

    private static final UpdateScheduler instance = new UpdateScheduler();

    private App app;
    private FirebaseJobDispatcher dispatcher;

    public static UpdateScheduler getInstance() {
        return instance;
    }

    public UpdateScheduler() {
    }

    /**
     * Throws when init has not yet supplied the App.
     */
    private void checkInitialized() {
        if (app == null) {
            throw new IllegalStateException("UpdateScheduler is not initialized. You must call the init(App app) method before using this class.");
        }
    }

    public void init(App app) {
        this.app = app;

        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(app));
    }

    public void scheduleUpdates() {
        checkInitialized();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The interval is stored as a string; a missing value reads as "0", and a non-numeric one
        // makes parseInt throw NumberFormatException.
        int pollInterval = Integer.parseInt(defaultSharedPreferences.getString(app.getString(R.string.pref_key_poll), "0"));
        // Zero or a negative interval turns updates off by cancelling the tagged job.
        if (pollInterval > 0) {
            Job.Builder newJob = dispatcher.newJobBuilder();

            newJob.setService(UpdateJobService.class);
            newJob.setTag("update_job_tag");
            newJob.setRecurring(true);
            // Replacing the current job that has the same tag means rescheduling after a settings
            // change leaves only one job.
            newJob.setReplaceCurrent(true);
            // The window is in seconds: a stored "300" lets each run start anywhere from 0 to 300
            // seconds into its window.
            newJob.setTrigger(Trigger.executionWindow(0, pollInterval));

            Job job = newJob.build();

            dispatcher.schedule(job);
        } else {
            dispatcher.cancel("update_job_tag");
        }
    }
}
