/*
 * Holds, in one shared singleton, the identity, app version and battery level of the remote peer
 * device. getLocalDeviceInfoAsString builds a colon-separated string describing this device.
 * parseFromString fills the fields from such a string received from the other side. toJson,
 * isReady and getNormalizedBatteryLevel then read whatever was last parsed.
 */
package ixrevo.com.comutils.bluetooth.model

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import org.json.JSONObject
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher
import ixrevo.com.comutils.extensions.isVersionAbove

object RemoteDeviceInfo {

    var manufacturer: String = ""
    var brand: String = ""
    var model: String = ""
    var device: String = ""
    var display: String = ""
    var codename: String = ""
    var sdk_int: String = 0.toString()
    var release: String = ""
    var applicationId: String = 0.toString()
    var applicationVersionCode: String = 0.toString()
    /** applicationVersionCode as the getter that Kotlin callers use. */
    @JvmName("applicationVersionCodeOf") fun getApplicationVersionCode(): String = applicationVersionCode
    var applicationVersionName: String = ""
    var applicationFlavor: String = ""
    /**
     * Stays -1 until a 14-part string is parsed.
     */
    var batteryLevel: Int = -1
    var apiVersion: Int = -1
    var isDebug: Boolean? = null

    fun parseFromString(infoString: String) {
        // With fewer than 13 parts, nothing changes. With 15 or more, the first 13 are still taken
        // but batteryLevel is not set. isDebug becomes true only for "true" in any case, and a
        // non-numeric 14th part makes toInt throw.
        val parts = infoString.split(":")
        if (parts.size >= 13) {
            manufacturer = parts.get(0)
            brand = parts.get(1)
            model = parts.get(2)
            device = parts.get(3)
            display = parts.get(4)
            codename = parts.get(5)
            sdk_int = parts.get(6)
            release = parts.get(7)
            applicationId = parts.get(8)
            isDebug = parts.get(9).toBoolean()
            applicationFlavor = parts.get(10)
            applicationVersionCode = parts.get(11)
            applicationVersionName = parts.get(12)
        }

        if (parts.size == 14) {
            batteryLevel = parts.get(13).toInt()
        }
    }

    // Colon-separated in the field order read back by parseFromString
    fun getLocalDeviceInfoAsString(context: Context): String {
        // BATTERY_PROPERTY_CAPACITY is the charge as a whole percentage. When
        // isVersionAbove(LOLLIPOP) does not hold, 0 is sent.
        val batteryLevel = if (isVersionAbove(Build.VERSION_CODES.LOLLIPOP)) {
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } else {
            0
        }
        // Emits the 14 parts in parseFromString's order: a fixed package name, "false" for
        // isDebug, an empty flavor, and version values from the active manager's configuration.
        // Because there are exactly 14 parts, the receiver also reads the battery level.
        return Build.MANUFACTURER +
                    ":" + Build.BRAND +
                    ":" + Build.MODEL +
                    ":" + Build.DEVICE +
                    ":" + Build.DISPLAY +
                    ":" + Build.VERSION.CODENAME +
                    ":" + Build.VERSION.SDK_INT +
                    ":" + Build.VERSION.RELEASE +
                    ":" + "ixrevo.com.comutils" +
                    ":" + false.toString() +
                    ":" + "" +
                    ":" + CommunicationDispatcher.activeManager.configuration.appVersionNumber +
                    ":" + CommunicationDispatcher.activeManager.configuration.appVersionName +
                    ":" + batteryLevel
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        // The first key is spelled "manufacture". batteryLevel and apiVersion are not exported.
        // org.json's put drops a key whose value is null, so isDebug is absent until a parse has
        // set it.
        json.put("manufacture", manufacturer)
        json.put("brand", brand)
        json.put("model", model)
        json.put("device", device)
        json.put("display", display)
        json.put("codename", codename)
        json.put("sdk_int", sdk_int)
        json.put("release", release)
        json.put("applicationId", applicationId)
        json.put("isDebug", isDebug)
        json.put("applicationFlavor", applicationFlavor)
        json.put("applicationVersionCode", applicationVersionCode)
        json.put("applicationVersionName", applicationVersionName)
        return json
    }

    fun isReady(): Boolean {
        return manufacturer.isNotEmpty() && device.isNotEmpty() && model.isNotEmpty()
    }

    /** getNormalizedBatteryLevel() as the property that Kotlin callers use. */
    val normalizedBatteryLevel: Int @JvmName("normalizedBatteryLevelOf") get() = getNormalizedBatteryLevel()

    fun getNormalizedBatteryLevel(): Int {
        // Levels above 90 are kept, 61 to 90 map to 2x-90, and the rest are halved. For example,
        // 95→95, 75→60, 61→32, 60→30, and the default -1→0.
        if (batteryLevel > 90) {
            return batteryLevel
        } else if (batteryLevel > 60) {
            return batteryLevel * 2 - 90
        } else {
            return batteryLevel / 2
        }
    }
}
