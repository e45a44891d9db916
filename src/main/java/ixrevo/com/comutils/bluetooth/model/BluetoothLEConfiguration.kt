package ixrevo.com.comutils.bluetooth.model

import ixrevo.com.comutils.bluetooth.extensions.CHARACTERISTIC_CHUNK_UUID
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * This data class is used for storing configuration
 * @param appVersionName
 * @param appVersionNumber
 * @param deviceAddress: the address of what peripheral device the app will scan for
 * @param deviceName: the name of the device in case it will be included as a filter param while scanning
 * @param serviceUUID: the service required from the peripheral that is of interest
 * @param characteristicsToListen: list of all characteristics that app will listen for notification feedback after a write operation
 * @param characteristicsForLargeNotifications: list of characteristics that can receive notification data
 * @param characteristicsForReadOnly: list of characteristics that can return read value
 * @param dataTransferCharacteristicUUID: the characteristic that initiate outgoing message
 * @param chunkSize: size of data is chunked at how many bytes to run each under the MTU size
 * @param retryForFailureInSeconds: time before any failed operation in bluetooth can be retried
 * @param mtu: maximum record value transfer for message
 * @param scanTimeOut: timeout for any scanning processes
 * @param connectionTimeoutInMin: time during the app should actively listen for opened connection to a peripheral
 */
data class BluetoothLEConfiguration @JvmOverloads constructor(
    override val appVersionName: String,
    override val appVersionNumber: String,
    var deviceAddress: String? = null,
    val deviceName: String? = null,
    val serviceUUID: UUID,
    val characteristicsToListen: ArrayList<UUID> = arrayListOf(),
    val characteristicsForLargeNotifications: ArrayList<UUID> = ArrayList(),
    val characteristicsForReadOnly: ArrayList<UUID> = ArrayList(),
    val dataTransferCharacteristicUUID: UUID = CHARACTERISTIC_CHUNK_UUID,
    val chunkSize: Int = 1000,
    val retryForFailureInSeconds: Long = 6,
    val mtu: Int = 20,
    val scanTimeOut: Long = TimeUnit.SECONDS.toMillis(30),
    val connectionTimeoutInMin: Long = 7
) : Configuration(appVersionName, appVersionNumber)
