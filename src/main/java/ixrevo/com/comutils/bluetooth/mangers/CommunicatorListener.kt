package ixrevo.com.comutils.bluetooth.mangers

import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi

/**
 * Base Class to receive communication callbacks
 */
abstract class CommunicatorListener {

    /**
     * Tag used by every default handler below when logging.
     */
    abstract val TAG: String

    /**
     * called when local device has been connected to the bluetooth service
     */
    open fun onBluetoothConnected() {
        // The defaults only log, so a subclass overrides just the events it needs.
        logi(this, TAG, " bluetoothConnected")
    }

    /**
     * called when a connection has been established between two devices
     */
    open fun onConnectionSuccess() {
        logi(this, TAG, " onConnectionSuccess")
    }

    /**
     * called when a connection failed between two devices
     */
    open fun onConnectionFailed() {
        logi(this, TAG, " onConnectionFailed")
    }

    /**
     * Local device is trying to connect to the bluetooth service
     */
    open fun onBluetoothConnecting() { logi(this, TAG, " bluetoothConnecting") }


    /**
     * local device disconnected from the bluetooth service
     */
    open fun onBluetoothDisconnected() {
        logi(this, TAG, " bluetoothDisconnected")
    }

    open fun onBluetoothDisconnecting() {
        logi(this, TAG, " bluetoothDisconnecting")
    }

    open fun onDevicesFound(devices: Array<String>) {
        // Concatenation prints the array's identity, not its contents.
        logd(this, TAG, "onDevicesFound:" + devices)
    }

    open fun onNoDevicesFound() {
        logd(this, TAG, "onNoDevicesFound" )
    }

    open fun onRemoteDeviceConnected(deviceName: String?, deviceAddress: String?) {
       logd(this, TAG, " onRemoteDeviceConnected "+deviceName+ " at  "+deviceAddress)

    }

    open fun onRemoteDeviceDisconnected(deviceName: String?, deviceAddress: String?) {
        logd(this, TAG, " onRemoteDeviceDisconnected "+deviceName+ " at  "+deviceAddress)

    }

    open fun onConnectionStateChanged(isConnected: Boolean) {
        logd(this, TAG, " onConnectionStateChanged connected: "+isConnected)
    }

    /**
     * Called when sending a message has started
     */
    open fun onMessageSendStarted(message: Message) {
        logi(this, TAG, " messageSendStarted "+message)
    }

    open fun onMessageSendFailed(message: Message?) {
        // Message may be null when the failure cannot be tied to a particular message.
        logi(this, TAG, " messageSendFailed "+message)
    }

    /**
     * Raised after the remote acknowledged the message and it was deleted from local storage.
     */
    open fun onMessageReceivedByRemote(message: Message) {
        logi(this, TAG, " messageReceivedByRemote "+message)
    }

    /**
     * fired when the remote message is received by local device
     *
     * @param message incoming message received on local device
     */
    open fun onMessageReceived(message: Message) {
        logi(this, TAG, " messageReceivedByLocal "+message)
    }
}
