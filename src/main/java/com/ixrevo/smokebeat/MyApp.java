/*
 * Sets up process-wide state when the app starts: stored configuration, logging, the communication
 * and cigarette managers, location sharing, the network message sender, encryption keys and a
 * login for registered users. A one-time check on upgrade can clear a stored registration and ask
 * the user to register again. A helper records version changes, reports them to SyncService as
 * events and, while the connection status is NOT_CONNECTED, shows an update notification and
 * listens for the connection-changed broadcast. updateConnectionStatus then stops listening and
 * cancels that notification once the status is CONNECTED.
 */
package com.ixrevo.smokebeat;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.Notifications;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.communicaton.CommunicationManagerBase;
import com.ixrevo.smokebeat.encryption.KeyStoreHelper;
import com.ixrevo.smokebeat.managers.LocationManager;
import com.ixrevo.smokebeat.ui.SplashActivity;

import java.io.File;

import ixrevo.com.comutils.logger.Logger;

public class MyApp extends Application {
    /**
     * Keys in the "smokebeat" preferences file: the last version name seen, plus flags for the
     * pending update notification and the one-time security check.
     */
    public static final String VERSION_NAME = "version_name";
    public static final String SHOW_UPGRADE_NOTIFICATION = "show_upgrade_notificaiton";
    public static final String SHOW_UPGRADE_SECURITY_NOTIFICATION = "show_upgrade_security_notificaiton";
    /**
     * Set at the very start of onCreate so that other code can reach the Application context
     * statically from then on.
     */
    public static Application instance;
    /**
     * Notification id that updateConnectionStatus cancels once the connection is back.
     */
    public static final int VERSION_UPDATE_ID = 11;



    /**
     * Reacts only to the connection-changed action, which is also the only action
     * createIntentFilter adds.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixrevo.smokebeat.connection_changed".equals(intent.getAction())) {
                updateConnectionStatus();
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
            long time = System.currentTimeMillis();
            Logger.d("uptime: Start Applicaiton: " + time);
            // load data from prefs
            Configuration.getInstance().getGenerealConfig().loadDataFromPrefs(this);


            // setup logger
            setupLogger();
            // instantiate stuff
            CommunicationManager.getInstance();
            Logger.d("uptime: Start Applicaiton 2 : " + (System.currentTimeMillis() - time));

            // Runs before the isRegistered checks below, so those checks read the registration
            // state that this step may have just cleared.
            handleVersionNumberNotification();
            handleCustomUrl(this);

            // A sync at launch needs both a registration and a defined communication setup;
            // otherwise no sync service is started here.
            if (Configuration.getInstance().getUserConfig().isRegistered() && CommunicationManager.getInstance().isCommunicationDefined()) {
                syncWithServer();
            }

            if (LocationManager.INSTANCE.shouldRestartJob()) {
                LocationManager.INSTANCE.startShareLocation();
            }

            CigaretteManager.getInstance();

            scheduleRetrierJob();

            // A failure to create the keys is logged and swallowed, so startup carries on without
            // them.
            try {
                KeyStoreHelper.createKeys(this, getString(R.string.app_name));
            } catch (Exception e) {
                Logger.d("Error creating keys");
                e.printStackTrace();
            }
            if (Configuration.getInstance().getUserConfig().isRegistered()) {
                NetworkSender.getInstance().createLogin(this);
            }

    }

    /**
     * Sends a location update first when location sharing is on, then starts SyncService in the
     * foreground with the "daily_data_and_cfg" action; onRegistered reuses this right after
     * registration.
     */
    public void syncWithServer() {
        if (Configuration.getInstance().getUserConfig().isShareLocation()) {
            LocationManager.INSTANCE.updateAndSendLocationIfPossible();
        }

        Intent intent = new Intent(this, SyncService.class);
        intent.setAction("daily_data_and_cfg");
        ActivityCompat.startForegroundService(this, intent);
    }


    public void onRegistered() {
        syncWithServer();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs MultiDex before onCreate runs, so classes kept in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    private void setupLogger() {
        Logger.setPackageName(this.getPackageName());
            Logger.setShouldShowLogs(true);
            File f = null;
            // getDataDir exists only from API 24, so older devices keep logs under getFilesDir
            // instead.
            if (Build.VERSION.SDK_INT >= 24) {
                f = this.getDataDir();
            } else {
                f = this.getFilesDir();
            }
            if (f != null) {
                Logger.setStorageDirectory(f.getAbsolutePath());
            }
            Logger.setLogLevel(Logger.Level.WARNING);
        Logger.w("LOG_TEST", "Application is Ready " );
        Logger.d("LOG_TEST", "Application is Ready" );
        Logger.i("LOG_TEST", "Application is Ready" );
        Logger.e("LOG_TEST", "Application is Ready" );
        Logger.w("LOG_TEST", "Application is Ready" );

    }

    private void handleCustomUrl(Context context) {
        String existingUrl = Configuration.getInstance().getUserConfig().getStoredBaseUrl();
        // Overrides the network base URL only when the stored value differs from the fixed URL
        // literal here; an equal value leaves NetworkManager unchanged.
        if (!existingUrl.equals("https://app.example/service/api/v1.0")) {
            NetworkManager.getInstance().setBaseUrl(existingUrl);
        }
    }

    private void scheduleRetrierJob() {
        NetworkSender.getInstance().startSendingNetworkMessages(this);
    }

    private void handleVersionNumberNotification() {
        SharedPreferences prefs = getSharedPreferences("smokebeat", MODE_PRIVATE);
        boolean showUpgradeNotification = prefs.getBoolean(SHOW_UPGRADE_NOTIFICATION, false);
        // The security flag defaults to true, so the check below runs on first launch and stays
        // off once it is written back as false.
        boolean showSecurityUpgradeNotifiaction = prefs.getBoolean(SHOW_UPGRADE_SECURITY_NOTIFICATION, true);
        boolean showNoOTANotification = prefs.getBoolean("ota_notification", false);
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String newVersion = "";
        if (packageInfo != null) {
            newVersion = packageInfo.versionName;
        }
        if (showSecurityUpgradeNotifiaction) {
            String oldVersion = prefs.getString(VERSION_NAME, "");
            String uid = prefs.getString("uid", "");
            // Fires only when moving into the 3.3 line from a different stored version while a uid
            // exists. For example, with stored "3.2", installed "3.3.1" and a uid set, the uid is
            // removed, the user is marked unregistered with id -1, and a notification opening
            // SplashActivity asks them to register again.
            if (!oldVersion.equals("3.3") && newVersion.startsWith("3.3")) {
                if (!uid.equals("")) {
                    prefs.edit().remove("uid").apply();
                    Configuration.getInstance().getUserConfig().storeRegistrationState(UserConfig.getUNREGISTERED());
                    Configuration.getInstance().getUserConfig().storeUserId(-1L);
                    Notifications.createTextNotification(this, getString(R.string.register_again), SplashActivity.class, true, false, -1);
                }
            }
            // commit writes synchronously, so the flag is on disk before startup continues; it is
            // cleared whether or not the reset happened.
            prefs.edit().putBoolean(SHOW_UPGRADE_SECURITY_NOTIFICATION, false ).commit();
        }



    }

    /**
     * A pending flag shows the notification again and waits for the connection. A first stored
     * version with a uid, or a changed version with a uid, is reported as an event; only while
     * NOT_CONNECTED does it also set the flag, notify and wait. For example, with stored "2.0",
     * versionName "2.1", a uid and no connection, the event "Upgrade. Old version = 2.0,  new
     * version = 2.1" is sent and the notification is shown.
     */
    private void showNoConnectionToWatchNotification(boolean showNotification, String versionName, SharedPreferences prefs) {
        if (showNotification) {
            Notifications.createTextNotification(this, String.format(getString(R.string.update_watch), versionName), true, false, null, -1);
            registerReceiver(broadcastReceiver, createIntentFilter());
        } else {
            String oldVersion = prefs.getString(VERSION_NAME, "");
            String uid = prefs.getString("uid", "");
            if (oldVersion.equals("") && !uid.equals("")) {
                // send event that version updated.
                sendEventToServer("versionUpdate", "Upgrade. Old version not stored " + ", " + " new version = " + versionName, uid);
                if (CommunicationManager.getInstance().connectionStatus == CommunicationManagerBase.ConnectionStatus.NOT_CONNECTED) {
                    prefs.edit().putBoolean(SHOW_UPGRADE_NOTIFICATION, true).apply();
                    Notifications.createTextNotification(this, String.format(getString(R.string.update_watch), versionName), true, false, null, -1);
                    registerReceiver(broadcastReceiver, createIntentFilter());
                }
            } else if (!oldVersion.equals(versionName)) {
                if (!uid.equals("")) {
                    // send event that version updated.
                    sendEventToServer("versionUpdate", "Upgrade. Old version = " + oldVersion + ", " + " new version = " + versionName, uid);
                    if (CommunicationManager.getInstance().connectionStatus == CommunicationManagerBase.ConnectionStatus.NOT_CONNECTED) {
                        prefs.edit().putBoolean(SHOW_UPGRADE_NOTIFICATION, true).apply();
                        Notifications.createTextNotification(this, String.format(getString(R.string.update_watch), versionName), true, false, null, -1);
                        registerReceiver(broadcastReceiver, createIntentFilter());
                    }
                }
            }
        }
        // store any way
        prefs.edit().putString(VERSION_NAME, versionName).apply();
    }


    /**
     * Passes the event tag and text to SyncService as extras when starting it in the foreground
     * with the "send_event" action.
     */
    private void sendEventToServer(String tag, String data, String uid) {
        Intent intent = new Intent(this, SyncService.class);
        intent.setAction("send_event");
        intent.putExtra("event_data_tag", tag);
        intent.putExtra("event_data", data);
        ContextCompat.startForegroundService(this, intent);
    }


    /**
     * The receiver calls this on each connection-changed broadcast; only CONNECTED stops listening
     * and cancels the update notification, while any other status keeps both.
     */
    public void updateConnectionStatus() {
        if (CommunicationManager.getInstance().connectionStatus == CommunicationManagerBase.ConnectionStatus.CONNECTED) {
            unregisterReceiver(broadcastReceiver);
            dismissNotification(VERSION_UPDATE_ID);
        }
    }

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrevo.smokebeat.connection_changed");
        return filter;
    }


    /**
     * Also clears the show-upgrade flag so preferences no longer mark the notification as pending;
     * any exception is printed and ignored.
     */
    public void dismissNotification(int notificationNumber) {
        try {
            SharedPreferences prefs = getSharedPreferences("smokebeat", MODE_PRIVATE);
            prefs.edit().putBoolean(SHOW_UPGRADE_NOTIFICATION, false).apply();
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(notificationNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
