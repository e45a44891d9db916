/*
 * Shows details of the paired watch or band: manufacturer, model, connection state, battery and,
 * for a band, firmware version and last connection time. updateUi reads the RemoteDeviceInfo
 * object, the CommunicationManager singleton and shared preferences, and it runs on each resume
 * and on every setConnectionStatus call. The unpair button sets forgetDevice before disconnecting,
 * so the next status change restarts the app instead of refreshing the screen. The broadcast
 * receiver is registered only between onResume and onPause.
 */
package com.ixrevo.smokebeat.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.ixrevo.communication.BLEMessageHandler
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.communicaton.CommunicationManagerBase
import com.ixrevo.smokebeat.ui.utils.showDialogOKorCancel
import java.text.SimpleDateFormat
import java.util.Calendar
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo

class DeviceInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_info)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar, false, true)

        val imageView = findViewById<AppCompatImageView>(R.id.device_image)
        // The "wear" method shows the watch image, and any other value shows the bracelet.
        imageView.setImageDrawable(ContextCompat.getDrawable(this@DeviceInfoActivity,
                when (CommunicationManager.getInstance().communicationMethod) {
                    "wear" -> R.drawable.watch
                    else -> R.drawable.bracelet
                }))

        val unPairBtn = findViewById<AppCompatButton>(R.id.device_info_upair)
        unPairBtn.setOnClickListener {
            val message = getString(R.string.disconnect_device_prompt_message, CommunicationManager.getInstance().communicationMethod)
            showDialogOKorCancel(this, message, DialogInterface.OnClickListener { dialog, which ->
                if (which == Dialog.BUTTON_POSITIVE) {
                    // The flag is set before disconnect so that the resulting status change is
                    // handled as a forget rather than a refresh.
                    forgetDevice = true
                    CommunicationManager.getInstance().disconnect()
                }
                dialog.dismiss()
            })
        }
    }

    /**
     * setConnectionStatus reads this flag, and nothing here resets it once it is set.
     */
    var forgetDevice = false

    override fun onResume() {
        super.onResume()
        updateUi()
        // This registration pairs with unregisterReceiver in onPause, and refreshing first makes
        // the screen current before broadcasts arrive.
        registerReceiver(broadcastReceiver, createIntentFilter())
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(broadcastReceiver)
    }

    private fun updateUi() {
        val remoteDeviceInfo = RemoteDeviceInfo
        val manufactureInfo = findViewById<TextView>(R.id.device_manufacture)
        manufactureInfo.text = remoteDeviceInfo.manufacturer

        val modelInfo = findViewById<TextView>(R.id.device_name)
        modelInfo.text = remoteDeviceInfo.model

        val deviceConnectionStatus = findViewById<TextView>(R.id.device_connection_status)
        // The text says connected only when the remote is reachable and the manager's status is
        // CONNECTED; the band checks below may recolour or replace it.
        deviceConnectionStatus.text = if (CommunicationManager.getInstance().isRemoteConnected && (CommunicationManager.getInstance().connectionStatus == CommunicationManagerBase.ConnectionStatus.CONNECTED)) getString(R.string.connected) else getString(R.string.disconnected)

        if (CommunicationManager.getInstance().isRemoteConnected && CommunicationManager.getInstance().isBandCommunication)
            findViewById<TextView>(R.id.device_connection_status).setTextColor(Color.BLUE)
        else if (CommunicationManager.getInstance().isBandCommunication) {
            findViewById<TextView>(R.id.device_connection_status).text = if (BLEMessageHandler.isConnectedBYAppLogic()) getString(R.string.connected) else getString(R.string.disconnected)
            findViewById<TextView>(R.id.device_connection_status).setTextColor(Color.BLACK)
        }

        // battery
        if (remoteDeviceInfo.batteryLevel < 0) {
            findViewById<TextView>(R.id.device_battery_status).text = getString(R.string.battery_status_not_available)
        } else {
            if (CommunicationManager.getInstance().isWearCommunication) // wear
                findViewById<TextView>(R.id.device_battery_status).text = getString(R.string.battery_status, remoteDeviceInfo.batteryLevel.toString())
            else
                findViewById<TextView>(R.id.device_battery_status).text =
                        getString(R.string.battery_status, remoteDeviceInfo.normalizedBatteryLevel.toString())
        }

        if (CommunicationManager.getInstance().communicationMethod == "band") {
            val sharedPreferences =
                    MyApp.instance.getSharedPreferences("smokebeat",
                            AppCompatActivity.MODE_PRIVATE)
            // The value -1 means no connection time was stored and leaves the date string empty;
            // otherwise the millisecond timestamp is formatted as day/month/year with 24-hour time
            // in the default time zone.
            val lastTimeStamp = sharedPreferences.getLong("last_time_connected", -1)

            var lastDateStr = ""
            if (lastTimeStamp != -1L) {
                val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = lastTimeStamp
                lastDateStr = sdf.format(calendar.time)
            }

            findViewById<TextView>(R.id.device_last_connected).text = getString(R.string.last_connected_time, lastDateStr)
            val batteryValue = if (CommunicationManager.getInstance().isBandCommunication) " - " + remoteDeviceInfo.batteryLevel.toString() else ""
            // This overwrites the manufacturer text set above with the firmware version, followed
            // by " - " and the raw battery level when band communication is active.
            findViewById<TextView>(R.id.device_manufacture).text = getString(R.string.firmware_version, remoteDeviceInfo.applicationVersionCode) + batteryValue
        }
    }

    override fun setConnectionStatus() {
        // After an unpair confirmation, any status change restarts the application and closes this
        // screen; otherwise the view is refreshed.
        if (forgetDevice) {
            restartApplication()
            finish()
        } else
            updateUi()
    }
}
