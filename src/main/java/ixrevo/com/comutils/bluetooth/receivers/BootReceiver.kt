/*
 * Logs any broadcast it receives along with its action, then re-establishes the link when a band
 * or watch is defined and Bluetooth is on. Otherwise it only logs and waits for Bluetooth to
 * start.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager
import ixrevo.com.comutils.bluetooth.mangers.CommunicationManager
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {

        logd(
            this,
            "BOOT APP",
            "boot received ${intent?.action} "
        )

        // With Bluetooth off, or no band or watch defined, no connection is attempted from this receiver.
        if (CommunicationDispatcher.isCommunicationDefined(CommunicationDispatcher.ANY) && CommunicationManager.isBluetoothOn()) {
            // The listener runs only if the manager reports that its service disconnected. In that
            // case the BLE service connection is restarted, and other manager types do nothing.
            CommunicationDispatcher.activeManager.refreshConnection(context.applicationContext,object :CommunicationManager.RefreshConnectionListener{
                override fun onServiceDisconnected() {
                    // activeManager is a mutable lateinit property of another object, so Kotlin
                    // cannot smart-cast it and the explicit cast below is needed.
                    if (CommunicationDispatcher.activeManager is BLECommunicationManager){
                        (CommunicationDispatcher.activeManager as BLECommunicationManager).startBLEServiceConnection(context.applicationContext)
                    }
                }
            })
        }else{
            logi(this, "BOOT APP", "startBLEServiceConnection:No bluetooth, wait for bluetooth start")
        }
    }
}
