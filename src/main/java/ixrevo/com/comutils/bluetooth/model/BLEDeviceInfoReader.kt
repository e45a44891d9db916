/*
 * Reads battery level and device-information characteristics from a connected GATT device one at a
 * time and stores the decoded values in RemoteDeviceInfo. start issues the first read. The caller
 * must then pass each completed characteristic to readFinished, which stores it, advances current
 * and issues the next read. Items whose service or characteristic is absent are skipped. A true
 * result signals that the list is exhausted.
 */
package ixrevo.com.comutils.bluetooth.model

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

import java.util.UUID

import ixrevo.com.comutils.bluetooth.extensions.BATTERY_LEVEL_CHARACTERISTICS
import ixrevo.com.comutils.bluetooth.extensions.BATTERY_SERVICE_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_API_REVISION_STRING_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_HARDWARE_STRING_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_INFO_MANUFACTURE_NAME_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_INFO_MODEL_NUMBER_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_INFO_SERIAL_NUMBER_STRING_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_INFO_UUID
import ixrevo.com.comutils.bluetooth.extensions.DEVICE_REVISION_STRING_UUID
import ixrevo.com.comutils.extensions.logd

class BLEDeviceInfoReader(private val gatt: BluetoothGatt) {
    companion object {
        private const val TAG: String = "BLEDeviceInfoReader"
    }

    val batteryLevel =
        Pair<UUID, UUID>(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTICS)
    val deviceManufacture =
        Pair<UUID, UUID>(DEVICE_INFO_UUID, DEVICE_INFO_MANUFACTURE_NAME_UUID)
    val modelNumber = Pair<UUID, UUID>(DEVICE_INFO_UUID, DEVICE_INFO_MODEL_NUMBER_UUID)
    val serialNumber =
        Pair<UUID, UUID>(DEVICE_INFO_UUID, DEVICE_INFO_SERIAL_NUMBER_STRING_UUID)
    val firmwareVersion =
        Pair<UUID, UUID>(DEVICE_INFO_UUID, DEVICE_REVISION_STRING_UUID)
    val hardwareVersion =
        Pair<UUID, UUID>(DEVICE_INFO_UUID, DEVICE_HARDWARE_STRING_UUID)
    val apiVersion = Pair<UUID, UUID>(DEVICE_INFO_UUID, DEVICE_API_REVISION_STRING_UUID)

    /**
     * Index into infoToRead of the item whose read is pending. Both syncNext and readFinished
     * advance it, and it is never reset, so one instance walks the list once.
     */
    var current = 0
    val infoToRead = listOf<Pair<UUID, UUID>>(
        batteryLevel,
        deviceManufacture,
        modelNumber,
        serialNumber,
        firmwareVersion,
        hardwareVersion,
        apiVersion
    )

    fun start() {
        syncNext()
    }

    /**
     * Reads the next item, skipping those whose service or characteristic the remote lacks; true
     * when none is left to read.
     */
    private fun syncNext(): Boolean {
        // Example with seven items: if item 5 is missing, current becomes 6 and the call recurses.
        // If item 6 is missing too, current reaches 7 and true is returned without any read. A
        // false result only means a read was requested, not that readCharacteristic succeeded.
        infoToRead[current].let {
            val characteristic = gatt.getService(it.first)?.getCharacteristic(it.second)
                    ?: return ++current >= infoToRead.size || syncNext()
            gatt.readCharacteristic(characteristic)
        }
        return false
    }

    fun readFinished(characteristic: BluetoothGattCharacteristic): Boolean {
        // The branch is chosen from the item at current, not from the characteristic's own UUID,
        // so results must be passed in the order they were requested.
        when (infoToRead[current].second) {
            BATTERY_LEVEL_CHARACTERISTICS -> {
                // Decoded as a signed 8-bit value at offset 0, so a raw byte of 200 is stored as
                // -56.
                RemoteDeviceInfo.batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0)
                logd(this, TAG, "batteryLevel: ${characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0)}")
            }
            DEVICE_INFO_MODEL_NUMBER_UUID -> {
                logd(this, TAG, "Model number: ${characteristic.getStringValue(0)}")
                RemoteDeviceInfo.model = characteristic.getStringValue(0)
            }
            DEVICE_INFO_MANUFACTURE_NAME_UUID -> {
                logd(this, TAG, "Manufacture: ${characteristic.getStringValue(0)}")
                RemoteDeviceInfo.manufacturer = characteristic.getStringValue(0)
            }
            // The serial number, firmware revision and hardware revision are stored in device,
            // applicationVersionCode and codename respectively.
            DEVICE_INFO_SERIAL_NUMBER_STRING_UUID -> {
                logd(this, TAG, "Serial number: ${characteristic.getStringValue(0)}")
                RemoteDeviceInfo.device = characteristic.getStringValue(0)
            }
            DEVICE_REVISION_STRING_UUID -> {
                logd(this, TAG, "Firmware Version: ${characteristic.getStringValue(0)}")
                RemoteDeviceInfo.applicationVersionCode = characteristic.getStringValue(0)
            }
            DEVICE_HARDWARE_STRING_UUID -> {
                logd(this, TAG, "Hardware Version: ${characteristic.getStringValue(0)}")
                RemoteDeviceInfo.codename = characteristic.getStringValue(0)
            }
            DEVICE_API_REVISION_STRING_UUID -> {
                logd(this, TAG, "Band Api Version: ${characteristic.getStringValue(0)}")
                // A non-numeric API revision string is stored as -1.
                RemoteDeviceInfo.apiVersion = characteristic.getStringValue(0).toIntOrNull() ?: -1
            }

        }
        // Returns true after the last item. Otherwise syncNext either starts another read and
        // returns false, or finds every remaining item missing and returns true.
        current++
        if (infoToRead.size > current) {
            return syncNext()
        }
        return true
    }
}
