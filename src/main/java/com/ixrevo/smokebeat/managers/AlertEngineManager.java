/*
 * Decides whether to post a daily goal notification. It turns the user's goal into cigarette
 * counts for the 75% and 100% marks, compares them with today's count, and posts at most one alert
 * per call. The last firing time of each alert is kept in the "smokebeat" preferences, so a mark
 * that already fired that day is skipped. The public fields mirror the limits and stored times
 * after makeAlertIfNeeded runs.
 */
package com.ixrevo.smokebeat.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.Notifications;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.utils.GeneralUtils;

import ixrevo.com.comutils.logger.Logger;

/**
 * Manager that shows notifications at 75% and 100% of the daily cigarette goal.
 */
public class AlertEngineManager {

    public static final int FIRST_ALERT_LIMIT = 75;
    public static final int SECOND_ALERT_LIMIT = 100;


    private static AlertEngineManager instance;
    public double firstAlertLimitCigs = 0;
    public double secondAlertLimitCigs = 0;
    public long firstAlertTime = 0;
    public long secondAlertTime = 0;

    public static AlertEngineManager getInstance() {
        if (instance == null)
            instance = new AlertEngineManager();

        return instance;
    }

    /**
     * Calculates number of cigarettes to each alert limit.
     */
    public void calculateNumOfCigsToAlerts() {
        int userGoal = Configuration.getInstance().getUserConfig().getUserGoal();
        // Rounds up so a fractional mark is reached on the next whole cigarette: a goal of 10
        // gives ceil(7.5) = 8 for the first alert and 10 for the second.
        firstAlertLimitCigs = (double) (userGoal * FIRST_ALERT_LIMIT) / 100.0d;
        firstAlertLimitCigs = Math.ceil(firstAlertLimitCigs);
        secondAlertLimitCigs = (double) (userGoal * SECOND_ALERT_LIMIT) / 100.0d;
        secondAlertLimitCigs = Math.ceil(secondAlertLimitCigs);
    }


    public void makeAlertIfNeeded(Context context) {
        calculateNumOfCigsToAlerts();
        firstAlertTime = getFirstAlertTime(context);
        secondAlertTime = getSecondAlertTime(context);
        long now = System.currentTimeMillis();
        long smokedCigs = CigaretteManager.getInstance().getTotalCigCountToday().size();
        // Nothing fires with no cigarettes today, so a goal of 0 (both limits 0) never alerts; the
        // user's goal tip setting must also be on.
        if (smokedCigs > 0 && Configuration.getInstance().getUserConfig().isShowGoalTip()) {
            // The 100% check comes first, so when both limits are equal, as with a goal of 1
            // (ceil(0.75) = 1), only the 100% alert is shown. The count must equal the limit
            // exactly for an alert to fire.
            if (smokedCigs == secondAlertLimitCigs && !GeneralUtils.isSameDay(getSecondAlertTime(context), System.currentTimeMillis(), 0)) {
                Logger.d("makeAlertIfNeeded Reached second limit! showing notification");
                storeSecondAlertTime(context, now);
                showAlert(context, SECOND_ALERT_LIMIT);
            } else if (smokedCigs == firstAlertLimitCigs && !GeneralUtils.isSameDay(getFirstAlertTime(context), System.currentTimeMillis(), 0)) {
                Logger.d("makeAlertIfNeeded Reached first limit! showing notification");
                storeFirstAlertTime(context, now);
                showAlert(context, FIRST_ALERT_LIMIT);
            }
        }

    }

    public void showAlert(Context context, int limit) {
        // The "%" argument gives the limit_reached format string its percent sign, next to the
        // limit number.
        Notifications.createTextNotification(context, String.format(context.getString(R.string.limit_reached), limit, "%"), false, false, null, -1);

    }


    public void storeFirstAlertTime(Context context, long time) {
        SharedPreferences sPref;
        sPref = context.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putLong("lastFirstAlert", time);
        // commit writes synchronously, so the time is stored before the notification is posted.
        ed.commit();
        firstAlertTime = time;
    }

    public long getFirstAlertTime(Context context) {
        SharedPreferences sPref;
        sPref = context.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        return sPref.getLong("lastFirstAlert", 0);
    }

    public void storeSecondAlertTime(Context context, long time) {
        SharedPreferences sPref;
        sPref = context.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putLong("lastSecondAlert", time);
        ed.commit();
        secondAlertTime = time;
    }

    public long getSecondAlertTime(Context context) {
        SharedPreferences sPref;
        sPref = context.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        return sPref.getLong("lastSecondAlert", 0);
    }


}
