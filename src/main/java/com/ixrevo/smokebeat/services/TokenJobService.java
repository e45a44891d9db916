/*
 * Job run by the Firebase JobDispatcher that refreshes the token only while a user is stored,
 * handing the work to NetworkSender with this service as context, and otherwise cancels its own
 * recurring job through RefreshTokenManager.
 */
package com.ixrevo.smokebeat.services;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.smokebeat.managers.RefreshTokenManager;

import ixrevo.com.comutils.logger.Logger;

public class TokenJobService extends JobService {

    public static final String TAG = TokenJobService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Service created RefreshToken");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i(TAG, "onStartJob RefreshToken");
        // A user id of zero or below counts as no user, so the job cancels itself instead of
        // refreshing.
        if (Configuration.getInstance().getUserConfig().getUserId() > 0) {
            Logger.d(TAG, "User exists. onStartJob RefreshToken");
            NetworkSender.getInstance().refreshToken(this);
        } else {
            Logger.d(TAG, "User NOT exists. Cancel RefreshToken job");
            RefreshTokenManager.getInstance().cancelJob();
        }
        // The refresh is queued with NetworkSender, so nothing of the job's own goes on.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.d(TAG, "onStopJob RefreshToken");
        return true;
    }
}
