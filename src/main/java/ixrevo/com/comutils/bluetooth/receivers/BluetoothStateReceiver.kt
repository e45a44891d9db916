/*
 * Relays adapter power-state changes (off, turning on, on, turning off) to the active manager
 * through IBluetoothConnectivityListener. The listener is resolved on first access and then kept
 * for this receiver instance. If no communication is defined at that moment it stays null, and
 * every callback is skipped through the safe calls.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ixrevo.com.comutils.extensions.logd

class BluetoothStateReceiver : BroadcastReceiver() {


    /**
     * Evaluated once per receiver instance, so a null result stays cached even if communication is
     * defined later. The cast throws if the active manager does not implement
     * IBluetoothConnectivityListener.
     */
    val bluetoothConnectivityListener by lazy {
        if (CommunicationDispatcher.isCommunicationDefined(CommunicationDispatcher.ANY)){
            CommunicationDispatcher.activeManager as IBluetoothConnectivityListener
        }else{
            null
        }
    }

    val TAG: String = "BluetoothStateReceiver"
    /**
     * When initialized must do return or rely on null bluetoothConnectivityListener
     */
    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // A missing state extra yields ERROR, which matches no branch, so nothing is
                // logged or called.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF -> {
                        logd(this, TAG, "BT DISCONNECTED")
                        // Only the settled states, off and on, pass a context, and it is the
                        // application context. The transitional states take none.
                        bluetoothConnectivityListener?.onBluetoothDisconnected(context.applicationContext)
                    }

                    BluetoothAdapter.STATE_TURNING_ON -> {
                        logd(this, TAG, "BT CONNECTING")
                        bluetoothConnectivityListener?.onBluetoothConnecting()
                    }

                    BluetoothAdapter.STATE_ON -> {
                        logd(this, TAG, "BT CONNECTED")
                        bluetoothConnectivityListener?.onBluetoothConnected(context.applicationContext)
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        logd(this, TAG, "BT DISCONNECTING")
                        bluetoothConnectivityListener?.onBluetoothDisconnecting()
                    }
                }
            }
        }
    }


}
