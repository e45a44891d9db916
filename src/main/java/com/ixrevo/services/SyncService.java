/*
 * Runs as a foreground service that turns each started intent's action into NetworkSender requests
 * (config, daily data and tips, cigarette history, events, log uploads, smoked reports) and then
 * stops itself. onCreate posts the ongoing notification before any command is handled.
 * onStartCommand dispatches under the sync lock and ends each dispatch through handleRequestEnded,
 * which lowers the shared waiting count and calls stopSelf once it reaches zero or below. Log
 * zipping runs on its own thread, and onDestroy cancels the notification posted at creation.
 */
package com.ixrevo.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.model.ConfigDataRequestDTO;
import com.ixrevo.services.model.EventDTO;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.utils.GeneralUtils;
import com.ixrevo.ui.MainActivityNew;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import ixrevo.com.comutils.extensions.ExtensionsKt;
import ixrevo.com.comutils.logger.Logger;

public class SyncService extends Service
{
    /**
     * Action strings pick the switch branch in onStartCommand; the EXTRA_ keys name the intent
     * extras each branch reads.
     */
    public static final String
            ACTION_DAILY_DATA = "daily_data",
            ACTION_UPDATE_CFG = "update_cfg",
            ACTION_DAILY_DATA_AND_CFG = "daily_data_and_cfg",
            ACTION_SYNC_CIGARETTES = "sync_cigarettes",
            ACTION_SEND_LOG = "send_log",
            ACTION_SEND_WEAR_LOG = "send_wear_log",
            ACTION_SEND_EVENT = "send_event",
            ACTION_SMOKED = "action_smoked",
            LOG_FILE_PATH = "log.zip",
            EXTRA_EVENT_DATA = "event_data",
            EXTRA_EVENT_DATA_TAG = "event_data_tag",
            EXTRA_WEAR_FILE_PATH = "wear_file_path",
            EXTRA_TIME_OF_CIG = "time_of_cig",
            EXTRA_REALLY_SMOKED = "really_smoked",
            BROADCAST_ACTION_CIG_REMOVED = "cig_removed",
            BROADCAST_EXTRA_CIG_TIME = "cig_time";

    private final String TAG = "SyncService";
    /**
     * Shared by startForeground and dismissNotification, so the notification cancelled on destroy
     * is the one posted on create.
     */
    private static final int NOTIFICATION_ID = 123;

    /**
     * Raised once per dispatched action and lowered in handleRequestEnded; stopSelf is requested
     * when it is at zero or below.
     */
    private Integer mWaitingCounter = 0;
    /**
     * Lock object guarding updates to mWaitingCounter.
     */
    private final Object sync = new Object();



    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.d(TAG, "onCreate SyncService");
        // Called before any command runs, so the foreground notification is already up when the
        // first request is sent.
        moveToForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.d(TAG, "onStartCommand SyncService");
        // A null action skips the counter entirely, so no stop is triggered for that start. A null
        // intent comes when the system restarts the killed service: no request waits, so it stops.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Logger.d(TAG, "onStartCommand Action = " + action);
            synchronized (sync) {
                mWaitingCounter++;
                switch (action) {
                    // With no break, this case falls through into ACTION_DAILY_DATA, so it also
                    // fetches config data and daily tips.
                    case ACTION_DAILY_DATA_AND_CFG:
                        NetworkSender.getInstance().getCFG(SyncService.this);
                        //request the band's latest firmware name only for registered users connected with a band
                        if (Configuration.getInstance().getUserConfig().isRegistered() && CommunicationManager.getInstance().getCommunicationMethod().equals("band")){
                            String handNumber = Configuration.getInstance().getUserConfig().getUserWatchHand();
                            NetworkSender.getInstance().getBandLatestFirmwareName(SyncService.this, handNumber);
                        }
                    case ACTION_DAILY_DATA:
                        ConfigDataRequestDTO configRequestData = new ConfigDataRequestDTO();
                        PackageInfo pInfo = null;
                        try {
                            // If the package lookup fails, the request is still sent below, with
                            // version, language and device type left unset.
                            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            String curVersion = pInfo.versionName;
                            // Three-letter language code, for example "eng" for English.
                            String lang = Locale.getDefault().getISO3Language();
                            configRequestData.setCurVersion(curVersion);
                            configRequestData.setLang(lang);
                            configRequestData.setDeviceType(Configuration.getInstance().getGenerealConfig().getDeviceType());
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        NetworkSender.getInstance().getConfigData(SyncService.this, configRequestData);
                        NetworkSender.getInstance().getDailyTips(SyncService.this);
                        break;

                    case ACTION_SYNC_CIGARETTES:
                        NetworkSender.getInstance().getCigarettesData(SyncService.this);
                        break;

                    case ACTION_UPDATE_CFG:
                        NetworkSender.getInstance().getCFG(SyncService.this);
                        break;

                    case ACTION_SEND_EVENT:
                        if (intent.hasExtra(EXTRA_EVENT_DATA) && intent.hasExtra(EXTRA_EVENT_DATA_TAG)) {
                            String eventData = intent.getStringExtra(EXTRA_EVENT_DATA);
                            String tag = intent.getStringExtra(EXTRA_EVENT_DATA_TAG);
                            EventDTO eventDTO = createEventData(tag, eventData);
                            NetworkSender.getInstance().storeAndSendEvent(SyncService.this,eventDTO);
                        }else {
                            // missing event extras
                            handleRequestEnded();
                        }

                        break;
                    case ACTION_SEND_LOG:
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = GeneralUtils.getStorageForFilesDir(MyApp.instance, "logs");
                                // Gives "<logs dir>/yyyy_MM_dd_logs.zip" with today's date.
                                String logFilePath = file.getAbsolutePath() + "/" + ExtensionsKt.formattedDate("yyyy_MM_dd") + "_logs.zip";
                                storeLogFileToDb(logFilePath, ACTION_SEND_LOG);
                            }
                        });
                        thread.start();
                        break;
                    case ACTION_SEND_WEAR_LOG:
                        if (intent.hasExtra(EXTRA_WEAR_FILE_PATH))
                        {
                            String filePath = intent.getExtras().getString(EXTRA_WEAR_FILE_PATH);
                            File wearLogFiles = new File(filePath);
                            // File.length() returns 0 for a missing file too, so a bad path is
                            // skipped rather than sent.
                            if (wearLogFiles.length() > 0) {
                                NetworkSender.getInstance().sendLogMessage(this,wearLogFiles,ACTION_SEND_WEAR_LOG);
                            } else {
                                Logger.d(TAG, "Not sending log file. Size is 0");
                            }
                            handleRequestEnded();
                        }
                        break;
                    case ACTION_SMOKED:
                        // Either value is null if its extra is missing, and it is passed on as is.
                        String really_smoked = intent.getStringExtra(EXTRA_REALLY_SMOKED);
                        String time = intent.getStringExtra(EXTRA_TIME_OF_CIG);
                        CigaretteManager.getInstance().sendCigaretteToServer(really_smoked,time);
                        break;
                    default:
                        break;
                }
                // Runs for every action, including default, after the switch's own early calls.
                handleRequestEnded();
            }
        } else if (intent == null) {
            // A null intent with a non-null action never reaches here. Only the restart case stops
            // directly.
            stopSelf();
        }
        // The base Service returns START_STICKY, which is why a killed service can be restarted
        // with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void moveToForeground()
    {
        Intent notificationIntent = new Intent(this, MainActivityNew.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,0);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, and the channel must exist before the
        // builder uses its id.
        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            createChannel(nm);
            // The channel id is the same R.string.syncing text that createChannel uses as the id,
            // so the two must stay equal.
            builder = new Notification.Builder(this, this.getString(R.string.syncing));
        }
        else {
            builder = new Notification.Builder(this);
        }

        Notification notification =
                builder.setContentTitle(getText(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_notification_png)
                        .setContentIntent(pendingIntent)
                        .setTicker(getText(R.string.app_name))
                        .build();

        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the notification posted by startForeground under the same id.
        dismissNotification(NOTIFICATION_ID);
        Logger.d(TAG, "onDestroy. Removing listener");
    }

    private void dismissNotification(int notificationId)
    {
        try
        {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Any exception is printed and ignored, so onDestroy always finishes.
            if (nMgr != null) nMgr.cancel(notificationId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void handleRequestEnded()
    {
        synchronized (sync)
        {
            mWaitingCounter--;
            Logger.d(TAG, "handleRequestEnded, waiting requests number is : " + mWaitingCounter);
        }
        // Using <= also stops the service when extra decrements push the count below zero.
        if (mWaitingCounter <= 0)
        {
            Logger.d(TAG, "handleRequestEnded - stopSelf");
            stopSelf();
        }
    }



    private EventDTO createEventData(String tag, String eventData) {
        EventDTO eventDTO = new EventDTO();
        eventDTO.setMessage(eventData);
        // Stamped with the time the service builds the event, not when the event happened.
        eventDTO.setTime(new Date(System.currentTimeMillis()));
        eventDTO.setTag(tag);
        return eventDTO;
    }

    private void storeLogFileToDb(String logFilePath, String action) {
        File file = new File(logFilePath);

        // Zipping writes the archive first, so the length check below measures the finished zip.
        Logger.zipFolder(logFilePath);

        if (file.length() > 0) {
            NetworkSender.getInstance().sendLogMessage(this,file,action);
        }else{
            Logger.d(TAG, "Not sending log file. Size is 0");
        }
    }

    @TargetApi(26)
    private void createChannel(NotificationManager notificationManager) {
        String name = this.getString(R.string.syncing);
        String description = this.getString(R.string.syncing_data);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // The localized syncing text serves as both channel id and visible name.
        NotificationChannel mChannel = new NotificationChannel(name, name, importance);

        mChannel.setDescription(description);
        mChannel.enableVibration(false);
        notificationManager.createNotificationChannel(mChannel);
    }

}
