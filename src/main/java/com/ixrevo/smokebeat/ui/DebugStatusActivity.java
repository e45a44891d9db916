/*
 * Debug screen that lists the current configuration, plus band details when the band is the
 * communication method, with a dot showing whether the remote device is connected. onCreate wires
 * the buttons, and onResume rebuilds the text and registers a receiver that redraws the dot when
 * the connection changes; onPause unregisters it. The band debug dialog translates between its
 * three positions and the stored "debugBand" preference, then sends the chosen mode to the band
 * through BLEMessageHandler.
 */
package com.ixrevo.smokebeat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import ixrevo.com.comutils.extensions.ExtensionsKt;
import ixrevo.com.comutils.logger.Logger;

public class DebugStatusActivity extends BaseActivity {

    /**
     * Preference keys read in onResume for the band's hand number and for a status text appended
     * after it.
     */
    public static final String BAND_HAND ="bandhand";
    public static final String BAND_HAND_STATUS ="bandhandstatus";
    /**
     * Same string as the "debugBand" key literal used by createDialog and getSelectedBandDebug;
     * the stored value is 0, 1 or -1 for server mode.
     */
    public static final String DEBUG_BAND = "debugBand";
    TextView tvAdditionalData;
    TextView tvConfigFileName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar, true,false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tvAdditionalData = findViewById(R.id.additional_data);
        // Paints the connection dot once at start; later changes arrive through broadcastReceiver
        // while the screen is resumed.
        setConnectionStatus();
        tvConfigFileName = findViewById(R.id.configFileName);

        findViewById(R.id.events_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugStatusActivity.this, LastEventsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.band_debug).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                createDialog();
            }
        });

        // The band debug entry is hidden unless the band is the communication method, so the
        // dialog cannot be opened otherwise.
        findViewById(R.id.band_debug).setVisibility(CommunicationManager.getInstance().isBandCommunication() ? View.VISIBLE : View.GONE);
    }

    private void createDialog(){
        SharedPreferences sharedPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        String[] options = {"User Mode", "Debug Mode", "Server mode"};
        // One-element array so the anonymous listeners can share and change the current choice;
        // getSelectedBandDebug fills it before the dialog shows, so pressing OK without a tap
        // still finds a value.
        final Integer[] answer = new Integer[1];
        AlertDialog.Builder builder = new
                AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MainAppTheme_NoActionBar_AppNoActionBarTheme));
        // options.length - 1 is 2, the "Server mode" position, which becomes the preselected item
        // when nothing was stored.
        int selectedBandDebug = getSelectedBandDebug(answer, options.length - 1);
        builder.setSingleChoiceItems(options, selectedBandDebug,
                new DialogInterface.OnClickListener() {
                    /**
                     * @param which user choice
                     *              which will hold the selected option which shall be started
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        answer[0] = which;
                        // The last position is saved as -1 rather than 2: tapping "Server mode"
                        // stores -1, while tapping "Debug Mode" stores 1.
                        if (answer[0].equals(options.length - 1)) {
                            answer[0] = -1;
                        }
                        // Written on every tap, before OK, so the choice persists even if the
                        // dialog is closed without confirming.
                        sharedPreferences.edit().putInt("debugBand", answer[0]).apply();
                    }
                });
        builder.setTitle(R.string.select).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both -1 and 2 mean server mode: -1 after a tap on it, 2 when OK is
                        // pressed on the untouched default.
                        if (answer[0].equals(-1) || answer[0].equals(options.length - 1)) {
                            Logger.d("debug mode according to server");
                            // Server mode sends 1 when the general config's wear log flag is on
                            // and 0 otherwise; any other choice sends its position, 0 or 1, as is.
                            BLEMessageHandler.INSTANCE.changeDebugMode(Configuration.getInstance().getGenerealConfig().getWearLog() ? 1 : 0);
                        } else {
                            BLEMessageHandler.INSTANCE.changeDebugMode(answer[0]);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Maps the stored preference to a dialog position and seeds answer with it: a stored -1, or no
     * stored value, becomes defaultValue, and any other value is used directly.
     */
    private int getSelectedBandDebug(Integer[] answer, int defaultValue){
        SharedPreferences sharedPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        int selectedBand = sharedPreferences.getInt("debugBand", -1);
        if (selectedBand == -1){
            answer[0] = defaultValue;
            return defaultValue;
        }
        answer[0] = selectedBand;
        return selectedBand;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so connection updates only redraw the dot
        // while the screen is visible.
        registerReceiver(broadcastReceiver, createIntentFilter());

        boolean isPds = Configuration.getInstance().getGenerealConfig().getPDS();
        int heartBeatReport = Configuration.getInstance().getHeartBeatConfig().getHbReport();
        boolean showLogs = Configuration.getInstance().getGenerealConfig().showLog();
        boolean wearLog = Configuration.getInstance().getGenerealConfig().getWearLog();
        long userID = Configuration.getInstance().getUserConfig().getUserId();
        String method = CommunicationManager.getInstance().getCommunicationMethod();

        tvConfigFileName.setText(Configuration.getInstance().getCfgConfig().getCfgName());

        StringBuilder sb = new StringBuilder("IsPds = " + isPds);
        sb.append("\n\nHeartbeat = ").append(heartBeatReport);
        sb.append("\n\nShow log = ").append(showLogs);
        sb.append("\n\nWearLog = ").append(wearLog);
        sb.append("\n\nUser id = ").append(userID);
        sb.append("\n\nMethod = ").append(method);
        sb.append("\n\nServer Url = ").append(Configuration.getInstance().getUserConfig().getStoredBaseUrl());

        // Band details are added only when the method is exactly "band".
        if (method.equals("band")) {
            sb.append("\n\nBand Firmware = ").append(RemoteDeviceInfo.INSTANCE.getApplicationVersionCode());
            String bandHandStatus = ExtensionsKt.getPrefs(this).getString(BAND_HAND_STATUS, "");
            int band = ExtensionsKt.getPrefs(this).getInt(BAND_HAND, -1);
            sb.append("\n\nSelected hand = ");
            if (band == -1) {
                sb.append("Not Defined");
            } else {
                // Firmware 0.6: value 0 represents LEFT, value 1 represents RIGHT
                // Other firmware: value 1 represents LEFT, value 0 represents RIGHT
                if (RemoteDeviceInfo.INSTANCE.getApplicationVersionCode().startsWith("0.6")) {
                    // Example: on firmware "0.6.x" a stored 0 shows "Left ( 0 )", while on any
                    // other firmware 0 shows "Right ( 0 )"; the status text follows with no
                    // separator.
                    sb.append(band == 0 ? "Left ": "Right ");
                    sb.append("( " + band + " )");
                    sb.append(bandHandStatus);
                } else {
                    sb.append(band == 1 ? "Left ": "Right ");
                    sb.append("( " + band + " )");
                    sb.append(bandHandStatus);
                }
            }

            sb.append("\n\nLast connection time : ");
            long timeConnected = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE).getLong("last_time_connected", -1);
            // -1 marks a missing timestamp and leaves the value empty; otherwise the stored
            // milliseconds are shown as a Date.
            sb.append(timeConnected != -1 ? new Date(timeConnected).toString() : "");
            sb.append("\n\nApi version = ").append(RemoteDeviceInfo.INSTANCE.getApiVersion());
        }

        tvAdditionalData.setText(sb.toString());

        IntentFilter filter = new IntentFilter();
        filter.addAction("add_puff");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connection-changed action causes a redraw; any other action the filter lets
            // through is ignored.
            if ("com.ixrevo.smokebeat.connection_changed".equals(intent.getAction())) {
                setConnectionStatus();
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setConnectionStatus() {
        // Green when the remote device reports connected, red otherwise.
        findViewById(R.id.connectionStatus).setBackground(getResources().getDrawable(CommunicationManager.getInstance().isRemoteConnected() ? R.drawable.circle_green : R.drawable.circle_red));
    }

}
