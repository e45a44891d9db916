// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (Firebase JobDispatcher, not served by any
// registry). Instead of Google Play services it hands each job to Android's JobScheduler, which starts
// JobDispatcherService (declared in the manifest), which in turn runs the job's JobService.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

public final class GooglePlayDriver {
    static final String EXTRA_SERVICE = "jobdispatcher_service";
    static final String EXTRA_TAG = "jobdispatcher_tag";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    void schedule(Job job) {
        // One platform job per tag, so a job of the same tag is replaced.
        int id = job.tag.hashCode();
        if (!job.replaceCurrent) {
            for (JobInfo pending : scheduler().getAllPendingJobs()) {
                if (pending.getId() == id) {
                    return;
                }
            }
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_SERVICE, job.service.getName());
        extras.putString(EXTRA_TAG, job.tag);
        JobInfo.Builder b = new JobInfo.Builder(id, new ComponentName(context, JobDispatcherService.class))
                .setExtras(extras)
                .setPersisted(job.lifetime == Lifetime.FOREVER)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        if ((job.constraints & Constraint.ON_ANY_NETWORK) != 0) {
            b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if (job.recurring) {
            // Every windowEnd seconds, within the last (windowEnd - windowStart) seconds of each period.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                b.setPeriodic(job.trigger.windowEnd * 1000L, (job.trigger.windowEnd - job.trigger.windowStart) * 1000L);
            } else {
                b.setPeriodic(job.trigger.windowEnd * 1000L);
            }
        } else {
            b.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        scheduler().schedule(b.build());
    }

    int cancel(String tag) {
        scheduler().cancel(tag.hashCode());
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
