/*
 * Collects the identifiers the Bluetooth code shares: one action string, a custom service UUID,
 * standard GATT service and characteristic UUIDs, and custom characteristic UUIDs, all top-level
 * and read-only.
 */
package ixrevo.com.comutils.bluetooth.extensions

import java.util.UUID

/**
 * Only this value can be const, because a UUID built by fromString is not a compile-time constant.
 */
const val ACTION_CONNECTION_LOST = "connection_lost"
/**
 * UUID.fromString throws IllegalArgumentException on a malformed string, so a bad literal here
 * fails when these properties are first initialised.
 */
val SERVICE_UUID = UUID.fromString("795090c7-420d-4048-a24e-18e60180e23c")

//region STANDARD GATT SERVICES
val BATTERY_SERVICE_UUID: UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb")
val BATTERY_LEVEL_CHARACTERISTICS: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")

val DEVICE_INFO_UUID: UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb")
val DEVICE_INFO_MANUFACTURE_NAME_UUID: UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb")
val DEVICE_INFO_MODEL_NUMBER_UUID: UUID = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb")
val DEVICE_INFO_SERIAL_NUMBER_STRING_UUID: UUID = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb")
/**
 * Per the GATT standard, 0x2A26 is Firmware Revision String and 0x2A28 below is Software Revision
 * String.
 */
val DEVICE_REVISION_STRING_UUID: UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb")
val DEVICE_HARDWARE_STRING_UUID: UUID = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb")
val DEVICE_API_REVISION_STRING_UUID: UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb")
//endregion

//region CHARACTERISTICS UUIDs
val CHARACTERISTIC_COUNTER_UUID: UUID = UUID.fromString("31517c58-66bf-470c-b662-e352a6c80cba")
val CHARACTERISTIC_INTERACTOR_UUID: UUID = UUID.fromString("0b89d2d4-0ea6-4141-86bb-0c5fb91ab14a")
val CHARACTERISTIC_IMAGE_SEND_UUID: UUID = UUID.fromString("10bf7100-58dc-432b-9bb5-1644079cf11b")
val CHARACTERISTIC_TEXT_SEND_UUID: UUID = UUID.fromString("acf53c82-fd5e-430c-9b2b-e319be8a3b7e")
/**
 * Differs from the text-send UUID only in its final hex digit.
 */
val CHARACTERISTIC_CLEAR_UUID: UUID = UUID.fromString("acf53c82-fd5e-430c-9b2b-e319be8a3b7d")

val CHARACTERISTIC_MTU_CHECK_UUID: UUID = UUID.fromString("6cc1cc08-f46a-11e7-8c3f-9a214cf093ae")

val CHARACTERISTIC_START_DATA_SEND_UUID: UUID = UUID.fromString("6cc1c744-f46a-11e7-8c3f-9a214cf093ae")

val CHARACTERISTIC_START_DATA_RECEIVE_UUID: UUID = UUID.fromString("6cc1d194-f46a-11e7-8c3f-9a214cf093ae")

val CHARACTERISTIC_CHUNK_UUID: UUID = UUID.fromString("6cc1ca6e-f46a-11e7-8c3f-9a214cf093ae")

val CHARACTERISTIC_CHUNK_RECEIVE_UUID: UUID = UUID.fromString("6cc1d04a-f46a-11e7-8c3f-9a214cf093ae")
/**
 * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
 * enable notifications or indications.
 */
val DESCRIPTOR_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
//endregion
