/*
 * Callbacks the active manager gets from the receivers: adapter power transitions, with a context
 * only for on and off, and per-device link changes, whose name and address may be null.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.content.Context

interface IBluetoothConnectivityListener {

    fun onBluetoothConnected(context: Context)
    fun onBluetoothDisconnected(context: Context)
    fun onBluetoothConnecting()
    fun onBluetoothDisconnecting()
    fun onRemoteDeviceConnected(deviceName: String?, deviceAddress: String?, context: Context)
    fun onRemoteDeviceDisconnected(deviceName: String?, deviceAddress: String?, context: Context)

}
