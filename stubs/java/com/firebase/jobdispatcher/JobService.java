// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher, not served by any registry):
// only the members this app uses. JobDispatcherService binds to it and runs its jobs on the main thread.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {
    interface Callback {
        void onJobFinished(boolean needsReschedule);
    }

    private final Map<JobParameters, Callback> running = new HashMap<>();

    /** Returns true while work goes on in the background, until jobFinished is called. */
    public abstract boolean onStartJob(JobParameters job);

    /** Called when the job is stopped before jobFinished; true asks for it to be retried. */
    public abstract boolean onStopJob(JobParameters job);

    /** Ends a job that onStartJob left running; needsReschedule retries it under its RetryStrategy. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Callback callback;
        synchronized (running) {
            callback = running.remove(job);
        }
        if (callback != null) {
            callback.onJobFinished(needsReschedule);
        }
    }

    void start(JobParameters job, Callback callback) {
        synchronized (running) {
            running.put(job, callback);
        }
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
    }

    boolean stop(JobParameters job) {
        synchronized (running) {
            if (running.remove(job) == null) {
                return false;
            }
        }
        return onStopJob(job);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    final class LocalBinder extends Binder {
        JobService service() {
            return JobService.this;
        }
    }
}
