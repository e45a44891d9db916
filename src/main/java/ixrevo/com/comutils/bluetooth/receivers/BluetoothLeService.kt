/*
 * initialize must run before connect, which otherwise returns false, and connectGatt's autoConnect
 * comes from the binding intent's AUTO_CONNECT extra. After discovery, battery and device
 * information are read when both services exist, and BLESender is set up after those reads or at
 * once, with deviceInfRead turning true just before. One chunk count tracks the large message
 * being received. Unbinding closes the GATT client.
 */
package ixrevo.com.comutils.bluetooth.receivers

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import java.util.UUID
import ixrevo.com.comutils.bluetooth.extensions.ACTION_CONNECTION_LOST
import ixrevo.com.comutils.bluetooth.extensions.BATTERY_SERVICE_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_INFO_UUID
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager
import ixrevo.com.comutils.bluetooth.model.BLEDeviceInfoReader
import ixrevo.com.comutils.bluetooth.model.MessagePriority
import ixrevo.com.comutils.bluetooth.model.SmallBLEMessage
import ixrevo.com.comutils.bluetooth.senders.BLESender
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.loge
import ixrevo.com.comutils.extensions.logi
import ixrevo.com.comutils.receivers.BLEReceiver

/**
 * Bound service holding the GATT connection to the band. Its callbacks go to BLEDeviceInfoReader
 * (first, after the services are discovered), then BLESender (notifications set up, next write),
 * BLEReceiver (large messages) and BLECommunicationManager (notifications and read replies).
 */
class BluetoothLeService : Service() {
    private val TAG = "BluetoothLeService"
    private val binder = LocalBinder()
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothGatt: BluetoothGatt? = null
    private var deviceAddress: String? = null
    /**
     * Set on each bind, but used only when connect creates a new client; true lets Android connect
     * whenever the band comes in range.
     */
    private var autoConnect = false
    /**
     * Non-null only while the battery and device information read runs, and every read reply goes
     * to it meanwhile.
     */
    private var deviceInfoReader: BLEDeviceInfoReader? = null
    /**
     * Reset by each connect, so a caller polling isDeviceInfRead waits for the new connection's
     * read.
     */
    private var deviceInfRead = false
    // chunk count of the large message being received, -1 when none is
    private var largeChunks = -1

    inner class LocalBinder : Binder() {
        fun getService(): BluetoothLeService = this@BluetoothLeService
    }

    override fun onBind(intent: Intent): IBinder {
        autoConnect = intent.getBooleanExtra("AUTO_CONNECT", false)
        return binder
    }

    /**
     * Setting null makes the next connect build a new client instead of calling connect on the
     * closed one.
     */
    override fun onUnbind(intent: Intent): Boolean {
        bluetoothGatt?.close()
        bluetoothGatt = null
        return super.onUnbind(intent)
    }

    fun initialize(): Boolean {
        bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        return bluetoothAdapter != null
    }

    /**
     * Connects to the band, reusing the GATT client when the address is the one connected before.
     */
    fun connect(address: String): Boolean {
        val adapter = bluetoothAdapter ?: return false
        deviceInfRead = false
        bluetoothGatt?.let {
            // Same address: the old client just reconnects; another address closes it before a new
            // one is made.
            if (address == deviceAddress) return it.connect()
            it.close()
        }
        deviceAddress = address
        bluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, autoConnect, gattCallback)
        return bluetoothGatt != null
    }

    fun isDeviceInfRead(): Boolean = deviceInfRead

    /**
     * Looks through every discovered service and returns the first match; null before discovery or
     * with no client.
     */
    fun getCharacteristicByUUID(uuid: UUID): BluetoothGattCharacteristic? =
            bluetoothGatt?.services?.firstNotNullOfOrNull { it.getCharacteristic(uuid) }

    /**
     * True only means the write was started; its outcome arrives in onCharacteristicWrite, which
     * advances BLESender.
     */
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic?): Boolean =
            characteristic != null && bluetoothGatt?.writeCharacteristic(characteristic) == true

    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
            bluetoothGatt?.readCharacteristic(characteristic) == true

    /**
     * Only turns on local delivery; the band starts notifying after the descriptor write made
     * through writeDescriptor.
     */
    fun setEnableNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean): Boolean =
            bluetoothGatt?.setCharacteristicNotification(characteristic, enabled) == true

    fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean =
            bluetoothGatt?.writeDescriptor(descriptor) == true

    /**
     * The first notification on a large-message characteristic is the header
     * "size:chunkSize:chunkCount:mtu"; the next are blocks for BLEReceiver, which asks for each chunk
     * by the index written back to that characteristic.
     */
    private fun onLargeNotification(uuid: UUID, value: ByteArray) {
        if (largeChunks >= 0) return BLEReceiver.handlePacket(value)
        val header = String(value, Charsets.UTF_8)
        // The third field is the chunk count, e.g. "4096:200:21:247" sets 21; with fewer fields or
        // no number there, the notification is dropped and nothing is prepared.
        largeChunks = header.split(":").getOrNull(2)?.toIntOrNull() ?: return
        try {
            // BLEReceiver calls back with each chunk index to request, which is written back on
            // the same characteristic.
            BLEReceiver.prepareForReceiving(header, uuid) { next ->
                // an index past the last chunk tells the band that the message is complete
                if (next >= largeChunks) largeChunks = -1
                // With 21 chunks, index 21 resets the count before it is written, so the next
                // notification is read as a header.
                BLESender.sendMessage(SmallBLEMessage(uuid, next.toString().toByteArray(), MessagePriority.HIGH, false))
            }
        } catch (e: IllegalArgumentException) {
            // A rejected header leaves no message in progress, so the next notification is parsed
            // as a header again.
            largeChunks = -1
            loge(TAG, "wrong large message header $header")
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            logi(TAG, "connection state $newState status $status")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before the manager hears of the disconnect; false means the link never
                // counted as connected, so the drop is also reported as a failed connection.
                val wasConnected = BLECommunicationManager.remoteConnected
                BLESender.onDisconnect()
                // An unfinished info read and a large message in progress are dropped, so the next
                // connection starts from a header.
                deviceInfoReader = null
                largeChunks = -1
                BLECommunicationManager.onRemoteDeviceDisconnected(gatt.device.name, gatt.device.address, this@BluetoothLeService)
                if (!wasConnected) BLECommunicationManager.onConnectionFailed()
                sendBroadcast(Intent(ACTION_CONNECTION_LOST))
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // On failure neither the info read nor BLESender's setup starts, and deviceInfRead
            // stays false.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                loge(TAG, "service discovery failed: $status")
                return
            }
            // Battery and device information are read first, so they are known when the
            // connection is reported.
            if (gatt.getService(BATTERY_SERVICE_UUID) != null && gatt.getService(DEVICE_INFO_UUID) != null) {
                val reader = BLEDeviceInfoReader(gatt)
                deviceInfoReader = reader
                reader.start()
            } else {
                deviceInfRead = true
                BLESender.onServicesDiscovered(gatt)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // While the reader runs, every read reply is its own whatever the status, and the send
            // queue is not advanced.
            val reader = deviceInfoReader
            if (reader != null) {
                if (reader.readFinished(characteristic)) {
                    deviceInfoReader = null
                    deviceInfRead = true
                    BLESender.onServicesDiscovered(gatt)
                }
                return
            }
            // A failed read still advances the queue, so one bad reply does not hold back later
            // messages.
            if (status == BluetoothGatt.GATT_SUCCESS)
                BLECommunicationManager.onNotificationReceived(characteristic.uuid, characteristic.value)
            BLESender.sendNext()
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            logd(TAG, "write ${characteristic.uuid} status $status")
            BLESender.sendNext()
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val uuid = characteristic.uuid
            val value = characteristic.value ?: return
            when {
                // Checked first: notifications on the sending characteristic are text states for
                // BLESender, even if that characteristic is also listed for large messages.
                uuid == BLESender.characteristicForSending?.uuid -> BLESender.notifyDataState(String(value, Charsets.UTF_8))
                BLESender.config.characteristicsForLargeNotifications.contains(uuid) -> onLargeNotification(uuid, value)
                else -> BLECommunicationManager.onNotificationReceived(uuid, value)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) BLESender.onDescriptionWriteSuccess()
            else loge(TAG, "descriptor write failed ${descriptor.characteristic.uuid}: $status")
        }
    }
}
