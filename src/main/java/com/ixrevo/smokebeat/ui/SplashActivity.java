/*
 * Launch screen that shows the app version, reads launch extras, clears related notifications and
 * starts a background sync for registered users, then after a two-second delay routes to the next
 * screen. Extras set flags for a tapped notification, an invitation and organization reading; the
 * organization values are static, so they outlive this activity. Routing depends on whether a
 * communication method is defined and whether user data is stored, and the splash finishes itself
 * once the next activity starts.
 */
package com.ixrevo.smokebeat.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatTextView;
import android.widget.ImageView;

import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.managers.LocationManager;
import com.ixrevo.smokebeat.utils.GeneralUtils;
import com.ixrevo.ui.FirstQuestionerActivity;
import com.ixrevo.ui.MainActivityNew;

import ixrevo.com.comutils.logger.Logger;

public class SplashActivity extends BaseActivity {
    public int notifiID = 0;
    public boolean isNotification = false;
    public String timeOfCig = "";

    /**
     * Static, so these keep the last launch's values across instances; they are only overwritten
     * when a launch carries extras.
     */
    public static boolean allowOrganizationRead;
    public static String organizationName;

    /**
     * Filled only when the launch is an invitation request; otherwise both stay null.
     */
    public String gID = null;
    public String reqUser = null;

    public boolean isInvetationAccept = false;
    public ImageView poweredby = null;

    private final Handler routeHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Logger.d("SplashActivity onCreate");

        PackageInfo appInfo = GeneralUtils.getAppInfo(this);
        // The version label is left unchanged when GeneralUtils returns no package info.
        if (appInfo != null) {
            AppCompatTextView appCompatTextView = findViewById(R.id.splash_version_name);
            appCompatTextView.setText("v" + appInfo.versionName);
        }



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isLogOut = extras.getBoolean("LOGOUT");
            if (isLogOut) {
                // A launch with LOGOUT set shows a one-button notice; the delayed routing still
                // runs afterwards.
                AlertDialog cDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.logout_message)
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
                cDialog.show();
            }

            isNotification = extras.getBoolean("isNotification", false);
            boolean isInvetationRequest = extras.getBoolean("isInvetationRequest", false);
            isInvetationAccept = extras.getBoolean("isInvetationAccept", false);

            timeOfCig = extras.getString("timeOfCig", null);
            notifiID = extras.getInt("notifiID", 0);
            Logger.d("Smoked SplashScreen onCreate isNotification = " + isNotification + " timeOfCig = " + timeOfCig + " notifiID = " + notifiID);

            if (isNotification) {
                dismissNotification(notifiID);
            }

            if (isInvetationRequest || isInvetationAccept) {
                // Either invitation flag clears the notification with the fixed id 55.
                dismissNotification(55);
            }
            Logger.d("Splash isInvetationAccept " + isInvetationRequest);

            if (isInvetationRequest) {
                // A missing gId defaults to "0" and a missing reqUser to an empty string.
                gID = extras.getString("gId", "0");
                reqUser = extras.getString("reqUser", "");
                Logger.d("1 the reqUser = " + reqUser + " gID = " + gID);
            }

            try {
                Logger.d("Trying to extract organizational read");
                allowOrganizationRead = extras.getBoolean("allowOrganizationRead", false);
                organizationName = extras.getString("organizationName", "");
                Logger.d("organizational read: allowOrganizationRead: " + allowOrganizationRead
                        + " organizationName: " + organizationName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // The sync starts only for registered users and runs alongside the splash delay rather
        // than before routing.
        if (Configuration.getInstance().getUserConfig().isRegistered()) {
            syncWithServer();
        }

    }

    public void startTheLoadingOfInformation() {
        Intent mainIntent = null;
        Logger.d("Should send cfg to watch 1");
        // Without a defined communication method the user goes to registration; with one, stored
        // user data leads to MainActivityNew and none to FirstQuestionerActivity.
        if (CommunicationManager.getInstance().isCommunicationDefined()) {
            if (Configuration.getInstance().getUserConfig().isUserDataStored()) {
                mainIntent = new Intent(SplashActivity.this, MainActivityNew.class);
            } else {
                mainIntent = new Intent(SplashActivity.this, FirstQuestionerActivity.class);
            }
        } else {
            mainIntent = new Intent(SplashActivity.this, ActivityRegistration.class);
        }
        SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        SplashActivity.this.startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        SplashActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume posts a two-second delayed route on the main thread; onPause drops one not
        // yet run, so the next screen opens once, and not after the user has left.
        routeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTheLoadingOfInformation();
            }
        }, 2000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        routeHandler.removeCallbacksAndMessages(null);
    }

    public void dismissNotification(int notifiID) {
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Any failure while cancelling is printed and ignored, so startup goes on.
            nMgr.cancel(notifiID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void syncWithServer() {
        // Location is refreshed and sent only when the user config allows sharing it.
        if (Configuration.getInstance().getUserConfig().isShareLocation()) {
            LocationManager.INSTANCE.updateAndSendLocationIfPossible();
        }
        Intent syncDataIntent = new Intent(this, SyncService.class);
        syncDataIntent.setAction("daily_data_and_cfg");
        // ActivityCompat uses startForegroundService on platforms that require it and plain
        // startService on older ones.
        ActivityCompat.startForegroundService(this, syncDataIntent);
    }
}
