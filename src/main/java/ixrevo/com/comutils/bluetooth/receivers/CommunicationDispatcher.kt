/*
 * Holds the one process-wide choice of communication channel, either a BLE band or a wearable.
 * initializeCommunication records the method from the configuration's type and runs the matching
 * manager's setConfiguration. It then connects activeManager, which must be assigned by then or
 * the lateinit read throws. Receivers call isCommunicationDefined before touching activeManager,
 * and disconnect resets the method.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.content.Context
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager
import ixrevo.com.comutils.bluetooth.mangers.CommunicationManager
import ixrevo.com.comutils.bluetooth.mangers.WearableCommunicationManger
import ixrevo.com.comutils.bluetooth.model.BluetoothLEConfiguration
import ixrevo.com.comutils.bluetooth.model.Configuration
import ixrevo.com.comutils.bluetooth.model.WearableConfiguration

object CommunicationDispatcher {

    const val DISCONNECTED = "disconnected"

    lateinit var activeManager: CommunicationManager
    /** activeManager as the getter that Kotlin callers use. */
    @JvmName("activeManagerOf") fun getActiveManager(): CommunicationManager = activeManager
    const val BAND = "band"
    const val WEAR= "wear"
    const val ANY= "any"
    /**
     * Starts as DISCONNECTED, so isCommunicationDefined returns false for every argument until
     * initializeCommunication runs.
     */
    private var connectionMethod :String= DISCONNECTED

    @JvmStatic
    fun initializeCommunication(configuration: Configuration,context: Context){
        // A Configuration of neither subtype leaves connectionMethod unchanged, but connect is
        // still called.
        when(configuration){
            is BluetoothLEConfiguration ->{
                connectionMethod = BAND
                BLECommunicationManager.setConfiguration(configuration,context)
            }
            is WearableConfiguration ->{
                connectionMethod = WEAR
                WearableCommunicationManger.setConfiguration(configuration,context)
            }
        }
        activeManager.connect(context)
    }

    fun isCommunicationDefined(method:String): Boolean {

        // After a BLE configuration, BAND and ANY give true while WEAR gives false. After
        // disconnect, all three give false.
        return connectionMethod!= DISCONNECTED && (method == ANY || method == connectionMethod ) && this::activeManager.isInitialized
    }

    fun disconnect(context: Context) {
        // The method is reset first, so receivers treat communication as undefined even though
        // activeManager stays assigned.
        connectionMethod = DISCONNECTED
        if (this::activeManager.isInitialized){
            CommunicationDispatcher.activeManager.disconnect(context)
        }
    }

    fun isBluetoothOn(): Boolean {
        return CommunicationManager.isBluetoothOn()
    }
}
