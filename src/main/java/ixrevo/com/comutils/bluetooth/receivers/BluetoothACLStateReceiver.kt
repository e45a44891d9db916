/*
 * Forwards Bluetooth link-level (ACL) connect and disconnect broadcasts to the active manager held
 * by CommunicationDispatcher. onReceive first checks that some communication is defined. It then
 * reads the device name and address from the intent's device extra through getBluetoothDevice,
 * logs them, and calls the manager's connected or disconnected callback.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logw

class BluetoothACLStateReceiver : BroadcastReceiver() {
    val TAG: String = "BluetoothACLStateReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Returning here keeps the lateinit activeManager from being read before it is set,
        // because isCommunicationDefined also checks that it is initialized.
        if (!CommunicationDispatcher.isCommunicationDefined(CommunicationDispatcher.ANY)) {
            logw(this, TAG, "onReceive: communication not defined")
            return
        }
        when (intent?.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> {

                val deviceInfo= getBluetoothDevice(intent)
                logd(this, TAG, "Device connected ${deviceInfo.name}  at ${deviceInfo.address}")
                // The connected callback gets the receiver's context as given, while the
                // disconnected one gets the application context. The `!!` throws if the system
                // delivers a null context.
                CommunicationDispatcher.activeManager.onRemoteDeviceConnected(deviceInfo.name,deviceInfo.address, context!!)
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val deviceInfo= getBluetoothDevice(intent)
                logd(this, TAG, "Device disconnected ${deviceInfo.name}  at ${deviceInfo.address}")
                CommunicationDispatcher.activeManager.onRemoteDeviceDisconnected(deviceInfo.name,deviceInfo.address, context!!.applicationContext)
            }
        }
    }

    /**
     * True only when a channel is defined and either the name or the address equals the active
     * manager's remote device. A match on one of the two is enough.
     */
    private fun deviceRelevant(name: String?, address: String?):Boolean {
        return CommunicationDispatcher.isCommunicationDefined(CommunicationDispatcher.ANY) &&
                ( CommunicationDispatcher.activeManager.remoteDeviceName == name
                        || CommunicationDispatcher.activeManager.remoteDeviceAddress == address
                        )

    }

    data class DeviceBasicInfo (val name: String?,val address: String?)

    @SuppressLint("MissingPermission")
    private fun getBluetoothDevice(intent: Intent) : DeviceBasicInfo{
        /**
         * The cast throws if the extra is absent or is not a BluetoothDevice. The name read below
         * may be null.
         */
        val device = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice
        return DeviceBasicInfo(device.name, device.address)
    }
}
