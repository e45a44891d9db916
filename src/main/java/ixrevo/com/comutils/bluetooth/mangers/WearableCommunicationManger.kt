/*
 * Runs the wearable message channel as one shared object. Messages that ask for retry are stored
 * in messagesDB before sending, while acks and alive pings go straight to the sender. After
 * connect wires the sender listener, each successful send calls sendNext, so stored WEAR messages
 * drain one at a time. Incoming alive handshakes set remoteDeviceName, which
 * onRemoteDeviceConnected uses to choose between flushing the queue and pinging again.
 */
package ixrevo.com.comutils.bluetooth.mangers

import android.content.Context

import java.lang.ref.WeakReference

import ixrevo.com.comutils.bluetooth.model.CommunicationType
import ixrevo.com.comutils.bluetooth.model.Configuration
import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.bluetooth.model.MessagePriority
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo
import ixrevo.com.comutils.bluetooth.model.SmallMessage
import ixrevo.com.comutils.bluetooth.model.WearableConfiguration
import ixrevo.com.comutils.bluetooth.receivers.RetryReceiver
import ixrevo.com.comutils.bluetooth.senders.WearableSender
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi

object WearableCommunicationManger : CommunicationManager() {
    override val method: String
        get() = "wear"


    private var TAG = "WearableCommunicationManger"
    override val sender by lazy { WearableSender }

    /**
     * The ack goes out before the duplicate check, so a retried message that was already handled
     * is still acknowledged. Listeners hear of each id only once.
     */
    fun onMessageReceived(message: Message, context: Context) {
        connectionStatus = CONNECTED
        if (message.shouldRetry) {
            confirmMessageReceived(message.id)
        }
        if (messageAlreadyReceived(message.id)) {
            logi(message, TAG, "Message id:${message.id} was already received")
            return
        }

        // Matches both "alive/<name>" and "doalive/<name>" targets, since each contains "alive".
        if (message.target.contains("alive")) {
            handleAlive(message, context)
        }



        messagesDB.markMessageRecived(message.id)
        listeners.forEach { it.onMessageReceived(message) }
    }

    /**
     * For "alive/watch" the second-to-last segment is "alive", so a "doalive/<deviceName>" reply
     * with local info goes back. For "doalive/watch" that segment is "doalive", so nothing is
     * sent. In both cases the last segment becomes remoteDeviceName.
     */
    private fun handleAlive(message: Message, context: Context) {
        val targets = message.target.split("/")
        remoteDeviceName = targets.last()

        //if remote device asks you to return alive "doalive"
        if(targets[targets.size -2] == "alive"){
            val deviceInfo = RemoteDeviceInfo.getLocalDeviceInfoAsString(context)
            sendMessage(SmallMessage("doalive/$deviceName", deviceInfo, shouldRetry = false))
        }

        //maybe the message was doalive there is content for it
        message.content?.let {
            RemoteDeviceInfo.parseFromString( String(it))
        }
        logd(message, TAG,"Remote Device Info ${RemoteDeviceInfo.toJson()}")
    }

    /**
     * Acks have no content and no retry, and go straight to the sender without being stored.
     */
    override fun confirmMessageReceived(id: Int) {
        sender.sendMessage(SmallMessage("ack$id", null, MessagePriority.HIGH, false))
    }

    /**
     * A retried message is sent as the copy read back from messagesDB by id, so nothing is sent if
     * that lookup returns null.
     */
    override fun sendMessage(message: Message) {
        if (message.shouldRetry) {
            messagesDB.insert(message)
            listeners.forEach {
                it.onMessageSendStarted(message)
            }
            messagesDB.retrieveMessage(message.id)?.let {
                sender.sendMessage(it)
            }
        } else {
            sender.sendMessage(message)
        }
    }

    /**
     * As processing starts, the next-attempt data is updated. Each success pulls the next queued
     * message. Failures report the stored message for that id, which may be null.
     */
    override fun connect(context: Context) {
        super.connect(context)
        sender.listener = object : WearableSender.SenderListener {
            override fun onMessageProcessingStarted(message: Message) {
                messagesDB.updatedNextAttempt(message)
            }

            override fun onMessageSent() {
                sendNext()
            }

            override fun onMessageSendFailed(id: Int) {
                listeners.forEach { it.onMessageSendFailed(messagesDB.retrieveMessage(id)) }
            }

        }
    }



    /**
     * Does nothing when popMessage returns null, which ends the send chain started from
     * onMessageSent.
     */
    override fun sendNext(context: Context?) {
        val nextMessageToSend = messagesDB.popMessage(CommunicationType.WEAR)
        nextMessageToSend?.let {
            logd(this,TAG, "Send next message $it")
            sender.sendMessage(it)
        }
    }

    fun messageAlreadyReceived(id: Int): Boolean = messagesDB.checkMessageAlreadyReceived(id)

    /**
     * Only a result of exactly 1 counts as failure. Any other value marks the channel connected,
     * sends an alive ping if the context is still held, and notifies listeners.
     */
    override fun onSenderConnected(result: Int, context : WeakReference<Context>) {
        logi(this,TAG,"connection result $result")
        if (result != 1) {
            connectionStatus = CONNECTED
            context.get()?.let {
                sendAlive(it)
            }
            listeners.forEach {
                it.onConnectionSuccess()
            }
        } else {

            connectionStatus = DISCONNECTED
            listeners.forEach {
                it.onConnectionFailed()
            }
        }
    }

    fun scheduleRetry(context: Context) {
        RetryReceiver.setAlarm(context)
    }

    /**
     * The configuration must be a WearableConfiguration, or the cast throws ClassCastException
     * after the base class has already applied it.
     */
    override fun setConfiguration(configuration: Configuration, context: Context) {
        super.setConfiguration(configuration, context)
        val config = configuration as WearableConfiguration
        communicationPath = config.pathPreffix
    }

    /**
     * If the name matches the one learned from an alive message, WEAR next-attempt data is cleared
     * and the queue is flushed. Any other device gets an alive ping instead. The base handler runs
     * last in both cases.
     */
    override fun onRemoteDeviceConnected(deviceName: String?, deviceAddress: String?, context: Context) {
        deviceName?.let {
            logd(deviceName,TAG,"$deviceName : $remoteDeviceName")
        }
        if (remoteDeviceName == deviceName) {
            connectionStatus = CONNECTED
            notifyConnectionStateChanged(remoteConnected)
            remoteDeviceAddress = deviceAddress
            messagesDB.resetNextAttempt(CommunicationType.WEAR)
            sendNext()
        } else {
            sendAlive(context)
        }
        super.onRemoteDeviceConnected(deviceName, deviceAddress, context)
    }

    /**
     * Alive pings use shouldRetry false, so they are never stored in messagesDB or retried.
     */
    override fun sendAlive(context: Context) {
        logd(this, TAG, "sending alive")
        sendMessage(SmallMessage("alive/$deviceName",RemoteDeviceInfo.getLocalDeviceInfoAsString(context), MessagePriority.HIGH, false))
    }
}
