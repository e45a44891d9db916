/*
 * Receives Wear OS messages and channels and turns them into messages for
 * WearableCommunicationManger, ignoring everything while no "wear" communication is defined in
 * CommunicationDispatcher. Message paths containing "ack" confirm an earlier send. Other messages
 * become a SmallMessage whose id and retry flag come from a numeric last path segment. Channels
 * with a new numeric id are read fully on a background thread into a LargeMessage, while a
 * repeated id is only confirmed again. The remaining callbacks only log.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.os.Bundle
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.wearable.Channel
import com.google.android.gms.wearable.ChannelIOException
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import ixrevo.com.comutils.bluetooth.mangers.WearableCommunicationManger
import ixrevo.com.comutils.bluetooth.model.LargeMessage
import ixrevo.com.comutils.bluetooth.model.SmallMessage
import ixrevo.com.comutils.extensions.loge
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi
import ixrevo.com.comutils.extensions.logw

class WearableMessageReceiver : WearableListenerService() {

    val TAG = "WearableMessageReceiver"

    override fun onMessageReceived(event: MessageEvent) {
        super.onMessageReceived(event)
        // Both receive paths check this first, so nothing is parsed, acknowledged or forwarded
        // before the wear communication exists.
        if(!CommunicationDispatcher.isCommunicationDefined("wear")){
            logw(TAG, "onMessageReceived:Wear communication not defined")
            return
        }
        event.logi(TAG, "onMessage received ${event.path}")
        if (event.path.contains("ack")) {
            // The id is the text after the first "ack": "/reply/ack17" splits into "/reply/" and
            // "17", so "17" is passed on.
            WearableCommunicationManger.onMessageConfirmed(event.path.split("ack")[1])
        } else {
            val messageId = extractID(event.path)

            // Retry is tied to having an id: "/data/42" gives id 42 and shouldRetry true, while
            // "/data/text" gives null and false.
            val message = SmallMessage(event.path, String(event.data), shouldRetry = messageId != null)
            if(messageId !=null){
                message.id=messageId
            }
            WearableCommunicationManger.onMessageReceived(message, this)
        }
    }

    // The message id is the last path segment, if it is numeric
    fun extractID(path:String):Int? =
            path.split("/").last().toIntOrNull()

    override fun onChannelOpened(channel: Channel) {
        super.onChannelOpened(channel)
        if(!CommunicationDispatcher.isCommunicationDefined("wear")){
            logw(TAG, "onChannelOpened:Wear communication not defined")
            return
        }
        channel.logi(TAG, "onChannel Opened ${channel.path}")

        val messageId = extractID(channel.path)
        // A channel without a numeric last segment also falls to the else branch, which logs it
        // and confirms nothing.
        if(messageId != null && !WearableCommunicationManger.messageAlreadyReceived(messageId)
        ) {
            // A separate client is built for each channel; its connection callbacks are empty and
            // the stream is requested right after connect().
            val mGoogleApiClient = GoogleApiClient.Builder(applicationContext)
                    .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                        override fun onConnected(bundle: Bundle?) {

                        }

                        override fun onConnectionSuspended(cause: Int) {

                        }
                    })
                    .addApi(Wearable.API)
                    .build()
            mGoogleApiClient.connect()
            channel.getInputStream(mGoogleApiClient).setResultCallback(object : ResultCallback<Channel.GetInputStreamResult> {
                override fun onResult(inputStreamResult: Channel.GetInputStreamResult) {
                    val status = inputStreamResult.status
                    if (status.isSuccess) {
                        // readBytes blocks until the sender closes the stream, so the read runs on
                        // its own thread rather than inside the result callback.
                        val thread = Thread(object : Runnable {
                            override fun run() {
                                try {
                                    // The whole stream is read until it ends.
                                    val buffer = inputStreamResult.inputStream?.readBytes()
                                    logd(TAG, "Large Message received: ${channel.path} length: ${buffer?.size}")

                                    // buffer is null when the result holds no input stream, and
                                    // the LargeMessage is still built with it.
                                    val message = LargeMessage(channel.path, buffer)
                                    if(messageId !=null){
                                        message.id=messageId
                                    }
                                    WearableCommunicationManger.onMessageReceived(message, this@WearableMessageReceiver)
                                } catch (e: ChannelIOException) {
                                    // On ChannelIOException the message is only logged and is
                                    // never handed to the manager.
                                    loge(TAG, "failed to read message ${channel.path}: ${e.localizedMessage}")
                                }
                            }
                        })
                        thread.start()
                    }
                }
            })
        }else{
            // A repeated id skips reading the channel and is confirmed again through the manager.
            channel.logi(TAG,"message $messageId was already received")
            messageId?.let { WearableCommunicationManger.confirmMessageReceived(messageId) }
        }
    }

    override fun onInputClosed(channel: Channel?, closeReason: Int, errorCode: Int) {
        super.onInputClosed(channel, closeReason, errorCode)
        logi(TAG,"on Input closed${channel?.path}")
    }

    override fun onConnectedNodes(connectedNodes: MutableList<Node>?) {
        super.onConnectedNodes(connectedNodes)
        logd(TAG, "NODE CONNECTED ${connectedNodes?.map {node->
            "${node.displayName} ${node.isNearby}"
        }}")
    }
}
