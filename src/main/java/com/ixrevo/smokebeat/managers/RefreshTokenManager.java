/*
 * Keeps a recurring job scheduled that runs TokenJobService about every 50 minutes. The dispatcher
 * is built on the first start and then reused. mJob marks whether the job is scheduled, so
 * repeated starts do nothing until cancelJob clears it.
 */
package com.ixrevo.smokebeat.managers;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.ixrevo.smokebeat.services.TokenJobService;

import java.util.concurrent.TimeUnit;

import ixrevo.com.comutils.logger.Logger;

public class RefreshTokenManager {

    private static final String TAG = "RefreshTokenManager";

    private static final Integer REFRESH_INTERVAL_IN_MINUTES = 50;
    private static RefreshTokenManager instance = null;
    private int interval;
    private FirebaseJobDispatcher firebaseJobDispatcher;
    private Job mJob;

    private RefreshTokenManager() {
        // 50 minutes becomes 3000 seconds, the unit the execution window trigger takes.
        interval = (int) TimeUnit.MINUTES.toSeconds(REFRESH_INTERVAL_IN_MINUTES);
    }

    /**
     * @return RefreshTokenManager instance
     */
    public static RefreshTokenManager getInstance() {
        if (instance == null)
            instance = new RefreshTokenManager();

        return instance;
    }

    private Job createJob() {
        Logger.d(TAG, "create refresh token job ");
        return firebaseJobDispatcher.newJobBuilder()
                .setLifetime(Lifetime.FOREVER)
                .setService(TokenJobService.class)
                .setTag(TokenJobService.TAG)
                .setReplaceCurrent(true)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(interval, interval + interval / 5))
                .build();
    }

    /**
     * Does nothing if no job was ever started; otherwise mJob is cleared whatever the cancel
     * result is, so the next start schedules again.
     */
    public void cancelJob() {
        if (firebaseJobDispatcher != null) {
            int result = firebaseJobDispatcher.cancel(TokenJobService.TAG);
            Logger.d(TAG, "cancel job result: " + convertCancelResult(result));
            mJob = null;
        }
    }

    public void startRefreshTokenSending(Context context) {
        // The job is scheduled once until cancelJob clears mJob; a later start then schedules it
        // again.
        if (mJob == null) {
            if (firebaseJobDispatcher == null)
                firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            mJob = createJob();
            Logger.d(TAG, "scheduling RefreshToken job ");
            firebaseJobDispatcher.schedule(mJob);
        }
    }

    /**
     * Turns the dispatcher's cancel code into a label for the log; any code besides the two named
     * ones reads as unknown error.
     */
    private String convertCancelResult(int result) {
        switch (result) {
            case FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS:
                return "SUCCESS";
            case FirebaseJobDispatcher.CANCEL_RESULT_NO_DRIVER_AVAILABLE:
                return "NO_DRIVER_AVAILABLE";
            default:
                return "UNKNOWN ERROR";
        }
    }
}
