/* Stand-in for Firebase JobDispatcher's driver: hands the jobs on to the framework's JobScheduler, one job id a tag. */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    int schedule(Job job) {
        int id = job.tag.hashCode();
        if (!job.replaceCurrent && scheduler().getPendingJob(id) != null) {
            return 0;
        }
        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service));
        if (job.recurring) {
            info.setPeriodic(job.trigger.windowEnd * 1000L, (job.trigger.windowEnd - job.trigger.windowStart) * 1000L);
        } else {
            info.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        // In this stub jobs go to the framework's JobScheduler, unlike the real driver, which
        // hands them to Google Play services.
        return scheduler().schedule(info.build()) == JobScheduler.RESULT_SUCCESS ? 0 : 1;
    }

    int cancel(String tag) {
        scheduler().cancel(tag.hashCode());
        return 0;
    }
}
