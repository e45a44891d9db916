/*
 * Abstract base for the app's main screens, holding the navigation drawer, tabs and toolbar that
 * subclasses assign, and keeping the connection indicator in the options menu current. Each resume
 * registers a receiver and refreshes the menu, and onPause unregisters it; a connection change
 * only invalidates the options menu, so the icon from getConnectionIndicator is recomputed when
 * the menu is rebuilt. It also warns when band communication is set up without Bluetooth, tints
 * the drawer icon by server environment and requests missing permissions.
 */
package com.ixrevo.smokebeat.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.smokebeat.R;

import java.util.ArrayList;

import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher;
import ixrevo.com.comutils.extensions.ExtensionsKt;
import ixrevo.com.comutils.logger.Logger;

public abstract class MainActivity extends BaseActivity {

    public static final String SHOW_TUTORIAL = "show_tutorial";
    public static final String ORGANIZATION_READ = "organization_read";
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 milliseconds.
     */
    public static final long TWENTY_FOUR_HOURS = 1000 * 60 * 60 * 24;
    public static final long CONNECTION_CHECK_INTERVAL = 5;
    public static final String FIRST_RUN = "first_run";
    public static final String IS_SMOKED_NOTIFICATION = "is_smoked_notification";
    protected boolean isLoadingFragmentForTutorial;
    protected boolean isShowingTutorial;
    protected DrawerLayout mDrawerLayout;
    protected NavigationView mNavigationView;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected TabLayout mTabLayout;
    protected Toolbar toolbar;
    private final int permissionRequestCode = 123;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the Bluetooth warning appears again each time the screen
        // returns while Bluetooth is still unavailable.
        handleBluetooth();
        invalidateOptionsMenu();
    }

    public void handleBluetooth() {
        // Paired with the unregister in onPause, so the receiver is only active while the screen
        // is resumed.
        registerReceiver(broadcastReceiver, createIntentFilter());
        setConnectionStatus();
        // The warning is shown only when a "band" communication is defined and Bluetooth is not
        // available; cancel just closes it.
        if (CommunicationDispatcher.INSTANCE.isCommunicationDefined("band") && !CommunicationManager.getInstance().isBluetoothAvailable()) {
            new AlertDialog.Builder(this).setMessage(R.string.missing_bluetooth).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // OK hands the Bluetooth state to CommunicationManager before closing the
                    // dialog.
                    CommunicationManager.getInstance().handleBlueToothStaus();
                    dialog.dismiss();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setTitle(R.string.app_name).show();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // You must call this method to have the Hamburger button show up.
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle is dereferenced here, so the subclass must assign it during onCreate.
        mDrawerToggle.syncState();
    }

    public void setHamburgerColorFromEnvironment() {
        // The stored base URL is compared with the prod, staging and dev strings in that order;
        // any other URL gets the last tint.
        if (Configuration.getInstance().getUserConfig().getStoredBaseUrl().equals(getString(R.string.prod_env))) {
            mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        } else if (Configuration.getInstance().getUserConfig().getStoredBaseUrl().equals(getString(R.string.stg_env))) {
            mDrawerToggle.getDrawerArrowDrawable().setColor(Color.parseColor("#f7941d"));
        } else if (Configuration.getInstance().getUserConfig().getStoredBaseUrl().equals(getString(R.string.dev_env))) {
            mDrawerToggle.getDrawerArrowDrawable().setColor(Color.parseColor("#00cbff"));
        } else {
            mDrawerToggle.getDrawerArrowDrawable().setColor(Color.parseColor("#00ff00"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_new, menu);
        return true;
    }

    public int getConnectionIndicator() {
        int drawable = R.drawable.ic_pair_device;
        // No defined communication shows the pairing icon; a connected remote shows the syncing
        // icon for band communication and the plain connected icon otherwise.
        if (!CommunicationManager.getInstance().isCommunicationDefined()) {
            drawable = R.drawable.ic_pair_device;
        } else if (CommunicationManager.getInstance().isRemoteConnected()) {
            if (CommunicationManager.getInstance().isBandCommunication()) {
                drawable = R.drawable.ic_device_connected_syncing;
            } else {
                drawable = R.drawable.ic_device_connected;
            }
        } else {
            // When the remote is not reported connected, BLEMessageHandler's own connection logic
            // still decides between the connected and disconnected icons.
            drawable = BLEMessageHandler.INSTANCE.isConnectedBYAppLogic() ? R.drawable.ic_device_connected : R.drawable.ic_device_disconnected;
        }
        return drawable;
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, back sends the whole task to the background instead of
            // finishing this activity.
            moveTaskToBack(true);
        }
    }

    protected void checkPermissions(String[] permissions, int requestCode) {
        ArrayList<String> missingPermissions = ExtensionsKt.getMissingPermissionsList(permissions, this);
        // File logging is switched on here only when every requested permission is already
        // granted.
        if (missingPermissions.isEmpty()) {
            Logger.setShouldWriteToFile(true);
        } else {
            // Only the missing permissions are requested, under the caller's request code.
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
        }
    }

    @Override
    protected void setConnectionStatus() {
        // Connection changes just rebuild the options menu, so the indicator is recomputed there.
        invalidateOptionsMenu();
    }
}
