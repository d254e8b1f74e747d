/*
 * Job entry point scheduled by JobScheduleUtil. When the job fires, it only starts SyncService,
 * which does the token sync off the main thread.
 */
package com.ixlalor.tv.sharealbum.account.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class SyncUserInfoJobService extends JobService {

    public static final int JOB_ID = 257;
    public static final int JOB_MIN_LATENCY = 1000 * 60 * 30;//30 minutes in milliseconds
    public static final int JOB_DEADLINE = 1000 * 60 * 60;//60 minutes in milliseconds

    @Override
    public boolean onStartJob(JobParameters params) {
        queryUserInfoByToken();
        // False marks the job done at once; the sync carries on inside SyncService.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    private void queryUserInfoByToken() {
        this.startService(new Intent(this, SyncService.class));
    }
}
