/*
 * Holds the general flags sent by the server, applies them and saves them. setConfigData maps null
 * values to false. When storage permissions are granted it may start a log upload and request logs
 * from the watch. It then sets the band's debug mode, tells the watch the PDS and logging
 * settings, and writes six flags to the preferences. loadDataFromPrefs restores those six flags
 * without contacting any device. The wear log flag is not saved, so it keeps its current value
 * when the flags are loaded from the preferences.
 */
package com.ixrevo.configuration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;

import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.services.SyncService;
import com.ixrevo.services.model.AppConfigurationDTO;
import com.ixrevo.smokebeat.MyApp;

import ixrevo.com.comutils.extensions.ExtensionsKt;
import ixrevo.com.comutils.logger.Logger;

/**
 * Class which hold the general configuration values, received from the server and kept in the app preferences.
 */

public class GeneralConfig {

    private static final String IS_LOG = "isLog";
    private static final String SEND_PDS = "sendPDS";
    private static final String AFTER_CIG_QUES = "afterCigaretteQuestion";
    private static final String AFTER_CIG_STATE = "afterCigaretteQuestionState";
    private static final String SAVE_TO_LOG_FILE = "saveLogToFile";
    private static final String LOG_BUTTON = "logButton";
    private static final String DEVICE_TYPE = "device_type";
    private static final String SERIAL = "sn_number";

    /**
     * These preference keys record whether a log upload is already in progress.
     */
    public static final String ALREADY_SENDING_LOG = "already_sending_log";
    public static final String ALREADY_SENDING_WEAR_LOG = "already_sending_wear_log";


    boolean isLog;
    boolean sendPDS;

    boolean isNeedToSendWearLogToServer;

    boolean afterCigaretteQuestion;
    boolean afterCigaretteQuestionState;

    boolean saveLogToFile;
    boolean logButton;

    /**
     * Defaults to true until something else assigns it.
     */
    public boolean isSelectBandByStrongestSignalOnConnection = true;
    public String deviceType;

    public void setConfigData(Context context, AppConfigurationDTO config) {
        isLog = config.isLog();
        sendPDS = config.isSendpds();
        // The server sends these as nullable Boolean values, and a null becomes false.
        afterCigaretteQuestion = config.isAfterCigQuestionEn() == null ? false : config.isAfterCigQuestionEn();
        afterCigaretteQuestionState = config.isAfterCigQuestionState() == null ? false : config.isAfterCigQuestionState();
        saveLogToFile = config.isLogToFile() == null ? false : config.isLogToFile();
        logButton = config.isLogButton() == null ? false : config.isLogButton();
        // This value is used only within this call and is never kept.
        boolean isNeedToSendLogToServer = config.isSendLogFile() == null ? false : config.isSendLogFile();
        isNeedToSendWearLogToServer = config.isSendWearLogFile() == null ? false : config.isSendWearLogFile();

        // Both storage permissions are required. Without them no log is uploaded and none is
        // requested from the watch, but the other settings are still applied.
        if (ExtensionsKt.hasAllPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, context)) {
            boolean alreadySendingLog = alreadySendingLog(context, ALREADY_SENDING_LOG);
            if (isNeedToSendLogToServer && !alreadySendingLog) {
                // The flag is set before the service starts, so a later config arrival does not
                // start a second upload while this flag stays true.
                storeAlreadySendingLog(context, ALREADY_SENDING_LOG, true);
                Intent intent = new Intent(context, SyncService.class);
                intent.setAction("send_log");
                ActivityCompat.startForegroundService(context, intent);
            }
            if (isNeedToSendWearLogToServer) {
                Logger.d("request for a logfile from wear");
                CommunicationManager.getInstance().requestLogsFromWatch();
            }
        }

        if (CommunicationManager.getInstance().isBandCommunication()) {
            // A stored value of -1 means no choice was made on the debug screen. Any other value
            // overrides the server's setting.
            int debugBandUserChoice = MyApp.instance.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE).getInt("debugBand", -1);
            if (debugBandUserChoice != -1) {
                Logger.d("Using debug mode for band from our screen");
                BLEMessageHandler.INSTANCE.changeDebugMode(debugBandUserChoice);
            } else {
                Logger.d("Using debug mode for band from server value");
                // For example, a server sendWearLogFile value of true gives mode 1, and false or
                // null gives 0.
                BLEMessageHandler.INSTANCE.changeDebugMode(isNeedToSendWearLogToServer ? 1 : 0);
            }
        }

        // Update watch as we do send PDS or not
        CommunicationManager.getInstance().requestPDSFromWatch(sendPDS);
        // The watch is updated before the flags are written to the preferences.
        CommunicationManager.getInstance().sendEnableLog(isLog);

        storeToPrefs(context, IS_LOG, isLog);
        storeToPrefs(context, SEND_PDS, sendPDS);
        storeToPrefs(context, AFTER_CIG_QUES, afterCigaretteQuestion);
        storeToPrefs(context, AFTER_CIG_STATE, afterCigaretteQuestionState);
        storeToPrefs(context, SAVE_TO_LOG_FILE, saveLogToFile);
        storeToPrefs(context, LOG_BUTTON, logButton);
        // Writing logs to a file is switched on or off to match the new value.
        Logger.setShouldWriteToFile(saveLogToFile);
    }

    public boolean getPDS() {
        return sendPDS;
    }

    private void  storeToPrefs(Context context, String key, boolean bFlag){
        SharedPreferences preferences = context.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, bFlag);
        edit.apply();
    }


    public void loadDataFromPrefs(Context context){
        SharedPreferences preferences = context.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE);
        // Every flag defaults to false when its key is missing, for example before any server
        // config has been stored.
        isLog =  preferences.getBoolean(IS_LOG,false);
        sendPDS =preferences.getBoolean(SEND_PDS,false);
        afterCigaretteQuestion =preferences.getBoolean(AFTER_CIG_QUES,false);
        afterCigaretteQuestionState =preferences.getBoolean(AFTER_CIG_STATE,false);
        saveLogToFile =preferences.getBoolean(SAVE_TO_LOG_FILE,false);
        logButton =preferences.getBoolean(LOG_BUTTON,false);
        Logger.setShouldWriteToFile(saveLogToFile);
    }

    public boolean showLog() {
        return isLog;
    }

    public boolean getWearLog() {
        return isNeedToSendWearLogToServer;
    }

    public boolean isPhysicianControlAfterCigQuestion(){
        return afterCigaretteQuestion;
    }

    public boolean showAfterCigQuestion(){
        return afterCigaretteQuestionState;
    }

    public boolean showQuestionToUser(){
        // For example, when the physician does not control the question it is always shown. With
        // control on and state false it is hidden, and with control on and state true it is shown.
        return !isPhysicianControlAfterCigQuestion() || showAfterCigQuestion();
    }

    public boolean alreadySendingLog(Context context, String key) {
        return context.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void storeAlreadySendingLog(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public void setSN(Context ctx, String sn) {
        SharedPreferences.Editor ed = ctx.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE).edit();
        ed.putString(SERIAL, sn);
        ed.apply();
    }

    public String getSN(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no serial number has been stored.
        return preferences.getString(SERIAL, "");
    }

    public String getDeviceType() {
        SharedPreferences preferences = MyApp.instance.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(DEVICE_TYPE, "");
    }

    public void setDeviceType(String deviceType) {
        // The field is set, but getDeviceType reads the preferences and not this field.
        this.deviceType = deviceType;
        SharedPreferences.Editor ed = MyApp.instance.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE).edit();
        ed.putString(DEVICE_TYPE, deviceType);
        ed.apply();
    }
}
