/*
 * Tests the launcher entry. launch() asks the package manager for the app's launch intent and
 * builds the activity it resolves to. Without settings, the start screen shows its Settings button
 * and starts nothing. With full settings and a poll value of 900, it starts CallActivity and
 * SIPService and schedules the update job.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tallerix.enswitch.client.android.services.SIPService;
import com.tallerix.enswitch.client.android.ui.CallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(resolve(intent), intent).setup().get();
    }

    @Test
    public void unconfiguredShowsTheSettingsButton() throws Exception {
        Activity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings).getVisibility());
        // Nothing may be started while the settings are missing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void configuredPersonOpensCallActivityAndStartsTheBackgroundWork() throws Exception {
        configure().putString("poll", "900").commit();
        Activity main = launch();

        assertEquals(CallActivity.class, resolve(shadowOf(main).getNextStartedActivity()));
        assertEquals(SIPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job id is the tag's hashCode, so the test derives it the same way to find the
        // pending job.
        assertNotNull(jobs.getPendingJob("update_job_tag".hashCode()));
    }
}
