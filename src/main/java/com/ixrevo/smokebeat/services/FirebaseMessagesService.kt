/*
 * Handles Firebase Cloud Messaging data messages by branching on the payload's "type" value. Some
 * types start SyncService with an action string, and others store values in the user
 * configuration, post notifications or request band firmware details. A message with no data, a
 * "message" type or an unknown type does nothing.
 */
package com.ixrevo.smokebeat.services

import android.content.Intent
import android.support.v4.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixrevo.configuration.Configuration
import com.ixrevo.managers.Notifications
import com.ixrevo.network.NetworkSender
import com.ixrevo.services.SyncService
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher
import ixrevo.com.comutils.logger.Logger

class FirebaseMessagesService : FirebaseMessagingService() {

    private val TAG = "FirebaseMessagesService"



    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        Logger.d(TAG, "From: ${remoteMessage!!.from!!}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Logger.d(TAG, "Message data payload: " + remoteMessage.data)

            // A missing "type" key gives null, which matches no branch.
            val intentAction = remoteMessage.data["type"]

            if (intentAction == "updateCfg") {

                val intent = Intent(MyApp.instance, SyncService::class.java)
                intent.action = "update_cfg"
                // ContextCompat starts a foreground service on Android 8.0 and later, and a plain
                // service on earlier versions.
                ContextCompat.startForegroundService(MyApp.instance, intent)

            } else if (intentAction == "sendDailyData") {

                val intent = Intent(MyApp.instance, SyncService::class.java)
                intent.action = "daily_data"
                ContextCompat.startForegroundService(MyApp.instance, intent)

            } else if (intentAction == "allowOrganizationRead") {

                // The "msg" value is used twice: it fills the consent notification text and is
                // passed on as the owner id.
                val ownerId = remoteMessage.data["msg"]

                Notifications.createConcent(baseContext, String.format(baseContext.getString(R.string.share_data_notification), ownerId), ownerId)

            } else if (intentAction == "message") {

            } else if (intentAction == "externalGoal") {

                // A missing or non-numeric "msg" stores nothing; for example, "12" stores 12 but
                // "abc" is dropped.
                val externalGoal: Int? = remoteMessage.data["msg"]?.toIntOrNull()
                if (externalGoal != null) {
                    Configuration.getInstance().userConfig.storeExternalGoal(externalGoal)
                }
            } else if (intentAction == "notification"){
                remoteMessage.data["msg"]?.let { dataStr ->
                    val id = NotificationCounter.getCounter()
                    // The list is read, extended and then assigned back, so that the setter stores
                    // it again with the new text and id pair.
                    val notificationsMap = Configuration.getInstance().userConfig.userNotifications
                    notificationsMap.add(Pair(dataStr, id))
                    Configuration.getInstance().userConfig.userNotifications = notificationsMap
                    Notifications.createTextNotification(this, dataStr, false, true, null, id)
                }
            } else if (intentAction == "updateBandVersion"){

                // Asks for the latest firmware only when a "band" communication is defined,
                // passing the stored watch hand.
                if (CommunicationDispatcher.isCommunicationDefined("band")){
                    val hand = Configuration.getInstance().userConfig.userWatchHand
                    NetworkSender.getInstance().getBandLatestFirmwareName(this, hand)
                }
            }
        }

    }

    class NotificationCounter{

        companion object{
            /**
             * The counter returns its value and then adds one, so the first notification id is
             * 1000 and the next is 1001; it restarts at 1000 in a new process.
             */
            private var counterId = 1000
            fun getCounter() : Int{
                return counterId++
            }
        }

    }

}
