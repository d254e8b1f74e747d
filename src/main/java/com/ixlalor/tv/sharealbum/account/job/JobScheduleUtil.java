/*
 * Schedules a one-off background job that runs SyncUserInfoJobService between 30 and 60 minutes
 * later, once any network is up, with linear backoff on failure. A null context schedules nothing.
 */
package com.ixlalor.tv.sharealbum.account.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

public class JobScheduleUtil {
    public static void scheduleSyncUserJob(Context context) {
        if (context != null) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(context, SyncUserInfoJobService.class);

            // Uses the job service's fixed id 257, so scheduling again replaces the job still
            // pending under that id instead of adding a second one.
            JobInfo.Builder builder = new JobInfo.Builder(SyncUserInfoJobService.JOB_ID, componentName);

            builder.setMinimumLatency(SyncUserInfoJobService.JOB_MIN_LATENCY); // 设置最小延迟时间为30分钟
            builder.setOverrideDeadline(SyncUserInfoJobService.JOB_DEADLINE); // 设置最大延迟时间为1小时

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // 设置需要的网络条件，这里指明不论是否wifi，只要有网络就行。
            builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR); // 设置等待策略。当任务被执行，但失败时，10分钟后重试，重试时间间隔也随着重试次数增长
            builder.setRequiresCharging(false); // 不需要充电时也可以执行


            jobScheduler.schedule(builder.build());
        }
    }

}
