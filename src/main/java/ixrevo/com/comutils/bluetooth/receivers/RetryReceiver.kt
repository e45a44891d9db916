/*
 * Handles a retry broadcast by asking the active manager to send its next message, but only when a
 * communication channel is defined. Otherwise it only logs the start.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ixrevo.com.comutils.extensions.logi

class RetryReceiver : BroadcastReceiver() {

    companion object {
        private val TAG: String = "RetryReceiver"
        var nextTimeToWakeUp : Long= 0

        fun setAlarm(context:Context) {

        }


    }


    override fun onReceive(context: Context?, intent: Intent?) {
        logi(this , TAG, "MessageSending retry started")
        if (CommunicationDispatcher.isCommunicationDefined(CommunicationDispatcher.ANY)) {
            // The context is passed through exactly as received and may be null.
            CommunicationDispatcher.activeManager.sendNext(context)
        }
    }


}
