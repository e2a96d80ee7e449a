/*
 * Schedules a periodic job that the system may start once an hour, and only while the device is
 * idle. The service itself does no work: each start reports the job finished at once.
 */
package com.brarera.iqos.helpers.schedulers;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.TimeUnit;

public class AppStartJobService extends JobService
{
    public static final String TAG = "AppStartJobService";

    public static void schedule(final Context context)
    {
        final ComponentName serviceComponent = new ComponentName(context, AppStartJobService.class);
        final JobInfo.Builder builder = new JobInfo.Builder(43365, serviceComponent);
        builder.setPeriodic(TimeUnit.HOURS.toMillis(1L));
        builder.setRequiresDeviceIdle(true);

        // "jobscheduler" is the system service name for JobScheduler, so the cast holds whenever
        // the service exists.
        final JobScheduler jobScheduler = (JobScheduler)context.getSystemService("jobscheduler");
        // A null scheduler and any schedule result other than 1 (RESULT_SUCCESS) both take this
        // branch and log the same exception.
        if((jobScheduler == null) || (jobScheduler.schedule(builder.build()) != 1))
        {
            Crashlytics.logException(new NullPointerException("Can't schedule, JobScheduler is null"));
        }
    }

    /**
     * Returning false tells the system no work continues in the background, so the job counts as
     * done immediately.
     */
    @Override
    public boolean onStartJob(final JobParameters params) { return false; }

    @Override
    public boolean onStopJob(final JobParameters params) { return false; }
}
