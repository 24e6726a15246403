/* Stand-in for Firebase JobDispatcher's JobParameters: the run of a job, as its service receives it. */
package com.firebase.jobdispatcher;

public class JobParameters {
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
