/*
 * Builds and updates the foreground notification that shows the band's connection state, and logs
 * connection changes as events. The notification reads the status held by BLEMessageHandler, not
 * the receiving instance's own field. setConnectedByApplicationLogic refreshes that status from
 * CommunicationManager and reposts notification 100 through createNotification and
 * decorateNotification. It also records a band_connection event when the state changes. On API 26
 * and above, createMainNotificationChannel creates the SYNC_BAND channel and resets the status to
 * searching.
 */
package com.ixrevo.smokebeat.communicaton

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import com.ixrevo.communication.BLEMessageHandler
import com.ixrevo.communication.CommunicationManager
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.managers.EventManager
import java.util.Calendar
import ixrevo.com.comutils.bluetooth.mangers.INotificationDecorator
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo
import ixrevo.com.comutils.extensions.isVersionAbove

/**
 * Battery level below which the notification shows the low-battery text while the band is
 * connected; -1 counts as unknown and is excluded.
 */
const val LOW_BATTERY = 60
const val BAND_CONNECTION_EVENT_TYPE = "band_connection"
abstract class BLEMessageHandlerBase: INotificationDecorator{

    // 0 = searching, 1 = connected, 2 = disconnected
    protected var statusByApplicationLogic : Int = 0

    protected var timeDelta : Long = -1

    abstract fun onDeviceConnected()
    abstract fun onDeviceDisconnected()

    protected val SYNC_BAND_CHANNEL_NAME = MyApp.instance.getString(R.string.syncing_with_a_band_channel_name)
    protected val SYNC_BAND_CHANNEL_DESCRIPTION = MyApp.instance.getString(R.string.syncing_with_a_band_description)

    /**
     * On API 26 and above the builder starts on the default channel, which decorateNotification
     * then replaces with SYNC_BAND. Decoration goes through BLEMessageHandler, so its status
     * drives the text.
     */
    fun createNotification() : Notification {
        var builder : Notification.Builder?
        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            builder = Notification.Builder(MyApp.instance, NotificationChannel.DEFAULT_CHANNEL_ID)
        } else {
            builder = Notification.Builder(MyApp.instance)
        }
        BLEMessageHandler.decorateNotification(builder)
        return builder.build()
    }

    /**
     * Any value other than 1 or 2, including the initial 0, shows the searching text.
     */
    fun getNotificationText() : Int {
        return when(BLEMessageHandler.statusByApplicationLogic) {
            1 ->  R.string.syncing_with_a_band_connected
            2 -> R.string.syncing_with_a_band_disconnected
            else -> R.string.syncing_with_a_band_searching
        }
    }

    fun isConnectedBYAppLogic() : Boolean {
        return statusByApplicationLogic == 1
    }

    @SuppressLint("NewApi")
    override fun decorateNotification(builder: Notification.Builder) {
        // Tapping the notification opens the app's launch activity through a PendingIntent with
        // request code 0 and no flags.
        val intent  =  PendingIntent.getActivity(
                MyApp.instance
            , 0
            , MyApp.instance.baseContext.packageManager.getLaunchIntentForPackage(MyApp.instance.baseContext.packageName)
            , 0);
        if(isVersionAbove(Build.VERSION_CODES.O)) {
            builder.setChannelId("SYNC_BAND")
        }
        builder.setContentTitle(MyApp.instance.getText(R.string.app_name))
        // Example: level 45 with status 1 shows the low-battery text. Level 45 while searching, or
        // level -1, falls back to the status text.
        if(RemoteDeviceInfo.batteryLevel<LOW_BATTERY && RemoteDeviceInfo.batteryLevel != -1 && BLEMessageHandler.isConnectedBYAppLogic()) {
            builder.setContentText(MyApp.instance.getText(R.string.band_battery_is_low))
        } else {
            builder.setContentText(MyApp.instance.getText(BLEMessageHandler.getNotificationText()))
        }
        builder.setSmallIcon(R.drawable.ic_notification_png)
        builder.setContentIntent(intent)
        builder.setTicker(MyApp.instance.getText(R.string.app_name))
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createMainNotificationChannel() {
        val importance = NotificationManager.IMPORTANCE_LOW
        // The id must match the SYNC_BAND set by decorateNotification, or the posted notifications
        // have no matching channel.
        val channel = NotificationChannel("SYNC_BAND",
                BLEMessageHandler.SYNC_BAND_CHANNEL_NAME,
                importance)
        channel.description = BLEMessageHandler.SYNC_BAND_CHANNEL_DESCRIPTION
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        val notificationManager =
                MyApp.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        // Resets to searching, so the first setConnectedByApplicationLogic call that finds the band
        // connected reports "band is found and paired".
        BLEMessageHandler.statusByApplicationLogic = 0
    }

    /**
     * Each call reposts the notification under id 100, replacing the previous one, even when the
     * status is unchanged.
     */
    fun setConnectedByApplicationLogic() {
        val prevStatus = BLEMessageHandler.statusByApplicationLogic
        if(CommunicationManager.getInstance().isRemoteConnected()) {
            BLEMessageHandler.statusByApplicationLogic = 1
        } else {
            BLEMessageHandler.statusByApplicationLogic = 2
        }
        val notificationManager =
                MyApp.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(100, BLEMessageHandler.createNotification())
        if(BLEMessageHandler.statusByApplicationLogic != prevStatus) {
            // The message is chosen by the previous status. Leaving 0 reports "found and paired"
            // only when the band is connected; a first check without it reports nothing.
            when (prevStatus) {
                0 -> if (BLEMessageHandler.statusByApplicationLogic == 1)
                    EventManager.getInstance().insertEventEndSendToServer(
                            BAND_CONNECTION_EVENT_TYPE, Calendar.getInstance().timeInMillis, "band is found and paired"
                    )
                // Leaving 1 can only mean the new status is 2.
                1 ->
                    EventManager.getInstance().insertEventEndSendToServer(
                            BAND_CONNECTION_EVENT_TYPE, Calendar.getInstance().timeInMillis, "band connection is lost"
                    )
                // Leaving 2 can only mean the new status is 1.
                2 ->
                    EventManager.getInstance().insertEventEndSendToServer(
                            BAND_CONNECTION_EVENT_TYPE, Calendar.getInstance().timeInMillis, "band is in range again"
                    )
            }
        }
    }


}
