// Part of the stand-in for Firebase JobDispatcher (not served by any registry): the platform job service
// that Android's JobScheduler starts for every job GooglePlayDriver schedules. It binds to the job's own
// JobService, runs the job there and reports its end back, so retries and periods are the platform's.
// Manifest: <service android:name="com.firebase.jobdispatcher.JobDispatcherService"
//                    android:permission="android.permission.BIND_JOB_SERVICE" android:exported="false"/>
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class JobDispatcherService extends android.app.job.JobService {
    private final Map<Integer, Run> runs = new HashMap<>();

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        Run run = new Run(params);
        synchronized (runs) {
            runs.put(params.getJobId(), run);
        }
        Intent intent = new Intent().setClassName(this, params.getExtras().getString(GooglePlayDriver.EXTRA_SERVICE));
        if (!bindService(intent, run, BIND_AUTO_CREATE)) {
            synchronized (runs) {
                runs.remove(params.getJobId());
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        Run run;
        synchronized (runs) {
            run = runs.remove(params.getJobId());
        }
        if (run == null) {
            return false;
        }
        boolean retry = run.service != null && run.service.stop(run.job);
        unbindService(run);
        return retry;
    }

    private final class Run implements ServiceConnection, JobService.Callback {
        final android.app.job.JobParameters params;
        final JobParameters job;
        JobService service;

        Run(android.app.job.JobParameters params) {
            this.params = params;
            this.job = new JobParameters(params.getExtras().getString(GooglePlayDriver.EXTRA_TAG));
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((JobService.LocalBinder) binder).service();
            service.start(job, this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onJobFinished(boolean needsReschedule) {
            synchronized (runs) {
                if (runs.remove(params.getJobId()) != this) {
                    return;
                }
            }
            unbindService(this);
            jobFinished(params, needsReschedule);
        }
    }
}
