/*
 * Runs when the dispatcher fires the retry job. It registers itself with the NetworkSender
 * singleton as the request listener and starts the send loop. Returning true from onStartJob keeps
 * the job open until the listener ends it. A finished run ends the job without rescheduling, and a
 * network error ends it with a reschedule. Returning true from onStopJob asks the dispatcher to
 * run the job again if the system stops it early.
 */
package com.ixrevo.smokebeat.network;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ixrevo.network.NetworkSender;

import ixrevo.com.comutils.logger.Logger;

public class NetworkSchedulerJobService extends JobService {

    private static final String TAG = "NetworkSchedulerJobService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.i(TAG, "onStartJob");
        NetworkSender sender = NetworkSender.getInstance();
        sender.registerListenerAndStartSending(this, new NetworkSenderBase.INetworkRequestListener() {
            @Override
            public void onFinishRequests() {
                jobFinished(params, false);
            }

            @Override
            public void onErrorNetworkRequest() {
                Logger.d(TAG, "jobFinished with reschedule");
                jobFinished(params, true);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        Logger.d(TAG, "onStopJob");
        return true;
    }
}
