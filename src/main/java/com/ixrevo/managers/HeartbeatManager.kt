/*
 * Turns a heartbeat JSON message from the watch into a HeartbeatDTO and reports it.
 * handelHeartBeatFromWatch parses the text with Gson into HeartBeatInfo, convertToDTO copies its
 * fields and adds the phone's current time and timezone, and sendHearBeat passes the DTO to
 * NetworkSender and records a "heartbeat" event through EventManager.
 */
package com.ixrevo.managers

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ixrevo.network.NetworkSender
import com.ixrevo.services.model.HeartbeatDTO
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.managers.EventManager
import java.util.Calendar
import java.util.Date
import ixrevo.com.comutils.extensions.cutDecimals
import ixrevo.com.comutils.extensions.getTimeZone

object HeartbeatManager {
    const val TAG = "HeartbeatManager"
    fun handelHeartBeatFromWatch(json: String) {
        // Gson fills each property from the JSON key named in its @SerializedName annotation.
        val heartBeatInfo = Gson().fromJson(json, HeartBeatInfo::class.java)
        val heartbeatDTO = heartBeatInfo.convertToDTO()
        sendHearBeat(heartbeatDTO)
    }

    fun sendHearBeat(heartbeatDTO: HeartbeatDTO) {
        NetworkSender.getInstance().sendHeartBeat(MyApp.instance, heartbeatDTO)
        // Only the event text uses the cutDecimals(2) result; the DTO already handed to
        // NetworkSender keeps its hbvalue unchanged.
        val hbvalueString: String = heartbeatDTO.hbvalue.cutDecimals(2).toString()
        EventManager.getInstance().insertEvent("heartbeat", System.currentTimeMillis(), "HB: $hbvalueString , Bat: ${heartbeatDTO.batteryLevel}")
    }

    data class HeartBeatInfo(
       @SerializedName("watchTime")  val watchTime: Long ,
       @SerializedName("hbvalue")    val hbvalue: Double ,
       @SerializedName("hboffset")   val hboffset: Int ,
       @SerializedName("batteryLevel")    val batteryLevel: Int ,
       @SerializedName("isCharging") val isCharging: Boolean
                                     )
    {

        /**
         * Convert the json received from the watch to a Heartbeat DTO
         */
        fun convertToDTO(): HeartbeatDTO {
            val dto = HeartbeatDTO()
            dto.batteryLevel = batteryLevel
            dto.isCharging(isCharging)
            // Both clocks are kept: mobileTime is the phone's time at conversion, while watchTime
            // reads the watch's Long as epoch milliseconds.
            dto.mobileTime = Calendar.getInstance().time
            dto.watchTime = Date(watchTime)
            dto.hbvalue = hbvalue
            dto.timezone = getTimeZone()
            return dto
        }
    }
}
