/*
 * Runs the phone side of a BLE exchange with a wrist band: each incoming Message is parsed by the
 * characteristic it arrived on, and replies go out through CommunicationDispatcher.activeManager.
 * On connect, a timestamp request leads to an active-config read and then a status read, whose
 * per-object counts fill messagesToRequest. sendNext then asks for one object at a time and each
 * object is acknowledged with a discard. That acknowledgement triggers a fresh status read, so the
 * loop repeats while anything is pending. Queued commands in messagesToSend go out once no objects
 * remain, and a disconnect command closes the loop unless OTA is running; parsed puffs, cigarettes
 * and heartbeats are shifted by timeDelta to phone time and handed to the managers.
 */
package com.ixrevo.communication

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.util.SparseArray
import com.ixrevo.configuration.Configuration
import com.ixrevo.data.Cigarette
import com.ixrevo.managers.CigaretteManager
import com.ixrevo.managers.HeartbeatManager
import com.ixrevo.smokebeat.MyApp
import com.ixrevo.smokebeat.R
import com.ixrevo.smokebeat.communicaton.BLEMessageHandlerBase
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONArray
import org.json.JSONObject
import ixrevo.com.comutils.bluetooth.model.LargeBLEMessage
import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo
import ixrevo.com.comutils.bluetooth.model.SmallBLEMessage
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher
import ixrevo.com.comutils.bluetooth.senders.BLESender
import ixrevo.com.comutils.extensions.formattedDate
import ixrevo.com.comutils.extensions.getEditor
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi

/**
 * A single shared instance, so messagesToRequest, messagesToSend, commandPendingForAck and
 * isOTARunning persist across connections; onDeviceDisconnected here only logs and leaves them as
 * they are.
 */
object BLEMessageHandler : BLEMessageHandlerBase() {

    const val SERVICE_UUID = "563F0000-7469-7853-6D6F-6B6542656174"
    private const val READ_CHARACTERISTICS = "563F0002-7469-7853-6D6F-6B6542656174"
    private const val READ_STATUS_CHARACTERISTICS = "563F0004-7469-7853-6D6F-6B6542656174"
    private const val READ_LOGS_CHARACTERISTIC = "563F0005-7469-7853-6D6F-6B6542656174"
    private const val READ_LONG_MESSAGE_CHARACTERISTICS = "563F0003-7469-7853-6D6F-6B6542656174"
    private const val WRITE_CHARACTERISTICS = "563F0001-7469-7853-6D6F-6B6542656174"

    private const val TAG = "BLEMessageHandler"
    const val SB_CMD_PARAMS_WRITE    = 1       /* Write SmokeBeat parameters       */
    const val SB_CMD_ALGO_CFG_READ   = 4       /* Read algo. cfg. from FLASH       */
    const val SB_CMD_PARAMS_READ     = 3       /* Read SmokeBeat parameters        */
    const val SB_CMD_ALGO_CFG_WRITE  = 2       /* Write algo. cfg. to FLASH        */

    const val SB_CMD_HEARTBEAT_READ  = 5       /* Read Heartbeat parameters        */
    const val SB_CMD_PUFF_DET_READ   = 6       /* Read Puff Detected parameters    */
    const val SB_CMD_CIG_DET_READ    = 7       /* Read Cig. Detected parameters    */
    const val SB_CMD_CIG_END_READ    = 8       /* Read Cig. End parameters         */
    const val SB_CMD_RAW_DATA_READ   = 9       /* Read Raw Data parameters         */
    const val SB_CMD_LOG_FILE_READ   = 10      /* Read Log File (identifier)       */

    const val SB_CMD_OBJ_LEN         = 11      /* Read message length              */
    const val SB_CMD_OBJ_DISCARD     = 12      /* Discard last message read        */
    const val SB_CMD_TIMESTAMP_READ  = 13      /* Read current timestamp           */
    const val SB_CMD_ACTIVE_CFG_WRITE= 14         /* Write active config           */
    const val SB_CMD_ACTIVE_CFG_READ = 15         /* read active config            */
    const val SB_CMD_DISCONNECT = 17            /* app disconnecting              */
    const val SB_CMD_DEBUG_MODE = 0x12            /* toggle debug mode              */

    // Message identifiers
    const val SB_OBJ_HEARTBEAT  = 0
    const val SB_OBJ_PUFF_DET   = 1
    const val SB_OBJ_CIG_DET    = 2
    const val SB_OBJ_CIG_END    = 3
    const val SB_OBJ_RAW_DATA   = 4
    const val SB_OBJ_LOG_FILE   = 5


    /**
     * Pending counts read from the status characteristic, keyed by object id + 5, which equals
     * that object's read command: heartbeat 0+5=5 is SB_CMD_HEARTBEAT_READ, cigarette end 3+5=8 is
     * SB_CMD_CIG_END_READ. Entries are overwritten on each status read and never removed.
     */
    @SuppressLint("UseSparseArrays")
    private val messagesToRequest = SparseArray<Int>(5)
    /**
     * Queued outbound commands keyed by command code, with the argument byte as value; a key
     * counts as present when its value is above -1, and a second put for the same command replaces
     * the earlier argument.
     */
    private val messagesToSend = SparseArray<Int>(5)
    const val SYNC_BAND_CHANNEL_ID = "SYNC_BAND"

    /**
     * Created on first use; its single thread runs the cigarette uploads from handleCigEnded one
     * after another, off the thread that delivers BLE messages.
     */
    private val executor : ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * Two hand numberings: bands whose version starts with 0.6 use 0/1, others use 1/2, so the
     * value 1 means right on a legacy band and left on a newer one.
     */
    const val LEFT_HAND_LEGACY = 0
    const val RIGHT_HAND_LEGACY = 1
    const val LEFT_HAND = 1
    const val RIGHT_HAND = 2

    /**
     * Switching from true to false makes the active manager refresh the connection; while true,
     * onDeviceConnected skips the timestamp request and sendNext sends nothing instead of a
     * disconnect.
     */
    var isOTARunning = false
        set(value){
            val oldStatus = field
            field = value
            if (oldStatus && !value){
                CommunicationDispatcher.activeManager.refreshConnection(MyApp.instance)
            }
        }

    /**
     * Command code of the queued command last sent by sendNext, or 0 when none; the next message
     * on the write characteristic, whatever its content, removes that command from messagesToSend.
     */
    var commandPendingForAck = 0

    /**
     * Routes by target UUID, compared ignoring case. The bytes go into a detached
     * BluetoothGattCharacteristic only to reuse getIntValue, which reads multi-byte integers
     * little-endian and returns null past the end of the array, so the !! calls make an empty
     * payload throw; a null content already throws at printLog.
     */
    fun handleBLEMessage(message: Message) {

        logd(this, TAG, "handle BLE message: ${message.content?.joinToString()}")
        BLESender.printLog("READ", message.content!!, UUID.fromString(message.target))
        val characteristic =
            BluetoothGattCharacteristic(UUID.fromString(message.target), 1, 1)
        var receivedObject = -1

        characteristic.value = message.content


        // Byte 0 names the payload; only the heartbeat, puff, cigarette-detected, cigarette-end
        // and raw-data replies set receivedObject and get a discard, while config and timestamp
        // replies are handled without one.
        if (message.target.equals(READ_CHARACTERISTICS, true)) {
            val returnCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0)!!
            when (returnCode) {
                SB_CMD_HEARTBEAT_READ -> {
                    receivedObject = SB_OBJ_HEARTBEAT
                    handleBLEHeartbeat(
                        characteristic
                    )
                }

                SB_CMD_PUFF_DET_READ -> {
                    receivedObject = SB_OBJ_PUFF_DET
                    handlePuff(characteristic)
                }

                SB_CMD_CIG_DET_READ -> {
                    receivedObject = SB_OBJ_CIG_DET
                    handleCigDetected(characteristic)
                }

                SB_CMD_CIG_END_READ -> {
                    receivedObject = SB_OBJ_CIG_END
                    handleCigEnded(characteristic)
                }

                SB_CMD_RAW_DATA_READ -> {
                    receivedObject = SB_OBJ_RAW_DATA
                }

                SB_CMD_ACTIVE_CFG_READ ->{
                    handleActiveCFG(characteristic)
                }

                SB_CMD_ACTIVE_CFG_WRITE -> {

                }

                SB_CMD_TIMESTAMP_READ -> {
                    handleTimeSync(characteristic)
                }
            }

            if (receivedObject > -1) {
                acknowledgeMessage(receivedObject)
            }

        } else if (message.target.equals(READ_STATUS_CHARACTERISTICS, true)) {
            // Bytes 0 to 4 are pending counts for heartbeat, puff, cigarette detected, cigarette
            // end and raw data. Example: content 3,0,1,0,0 stores 3 under key 5 and 1 under key 7,
            // and sendNext then requests the cigarette detection first.
            messagesToRequest.put(SB_OBJ_HEARTBEAT + 5, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0))
            messagesToRequest.put(SB_OBJ_PUFF_DET + 5, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1))
            messagesToRequest.put(SB_OBJ_CIG_DET + 5, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2))
            messagesToRequest.put(SB_OBJ_CIG_END + 5, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3))
            messagesToRequest.put(SB_OBJ_RAW_DATA + 5, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4))
            logd(this, TAG, "BLE pending messages: $messagesToRequest")
            sendNext()
        } else if (message.target.equals(WRITE_CHARACTERISTICS, true)) {
            logd(this, TAG, "Write characteristics status: ${message.content?.joinToString()}")
            if (commandPendingForAck > 0){
                messagesToSend.remove(commandPendingForAck)
                commandPendingForAck = 0
            }

            // Byte 0 echoes the command being answered: the timestamp reply moves startup on to
            // the active-config read, and discard, config and debug replies start a new status
            // read, which keeps the sendNext loop going.
            val cmd = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0)!!
            when(cmd){
                SB_CMD_TIMESTAMP_READ ->{
                    getActiveCFG()
                }
                SB_CMD_DISCONNECT -> {

                }

                SB_CMD_OBJ_DISCARD, SB_CMD_ACTIVE_CFG_WRITE, SB_CMD_ACTIVE_CFG_READ, SB_CMD_DEBUG_MODE -> {
                    requestStatus()
                }
            }



        } else if (message.target.equals(READ_LOGS_CHARACTERISTIC, true)) {
            // Band log text is only logged; a null content prints a fixed placeholder instead.
            logd(this, TAG, "BAND LOGS: ${String(message.content?:"message empty".toByteArray())}")
        }
    }

    /**
     * Byte 1 is the band's active config id, compared with the hand code this app expects.
     * Example: watch on the right and a band version not starting with 0.6 give 2; if the band
     * reports 1, a change to 2 is queued and the stored status reads Changing until a later read
     * matches. The expected code is stored either way.
     */
    private fun handleActiveCFG(characteristic: BluetoothGattCharacteristic) {
        val bandcfgId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 1)

        val handCode = getRightHandAccordingToBandVersion()
        if (bandcfgId != handCode){
            changeHand(handCode)
            MyApp.instance.getEditor().putString("bandhandstatus", "Changing").apply()
        }else{
            MyApp.instance.getEditor().putString("bandhandstatus", "").apply()
        }
        MyApp.instance.getEditor().putInt("bandhand", handCode).apply()

    }

    /**
     * Sent after the band answers the timestamp request; the band's reply on the read
     * characteristic reaches handleActiveCFG.
     */
    private fun getActiveCFG() {
        logd(this, TAG, "Connected Request  sync time")
        val message = SmallBLEMessage(UUID.fromString(WRITE_CHARACTERISTICS), byteArrayOf(
            SB_CMD_ACTIVE_CFG_READ.toByte()
        ), shouldRetry = false)
        CommunicationDispatcher.activeManager.sendMessage(message)
    }

    /**
     * Asks the status characteristic with no payload; its reply fills messagesToRequest and calls
     * sendNext.
     */
    private fun requestStatus() {
        logd(this, TAG, "Request Status")
            val message = SmallBLEMessage(UUID.fromString(READ_STATUS_CHARACTERISTICS), null, shouldRetry = false)
            CommunicationDispatcher.activeManager.sendMessage(message)

    }

    /**
     * Picks the numbering by the band's version prefix; any hand value other than RIGHT maps to
     * left. Example: RIGHT on version 0.6.2 gives 1, on version 0.7 gives 2.
     */
    fun getRightHandAccordingToBandVersion(): Int {
        val legacyBandVersion = "0.6"

        return if (RemoteDeviceInfo.applicationVersionCode.startsWith(legacyBandVersion)) {
                if (Configuration.getInstance().getUserConfig().userWatchHand == "RIGHT") RIGHT_HAND_LEGACY else LEFT_HAND_LEGACY
            } else {
                if (Configuration.getInstance().getUserConfig().userWatchHand == "RIGHT") RIGHT_HAND else LEFT_HAND
            }
    }

    /**
     * Only queues the command; it is sent when sendNext runs with no band objects pending.
     */
    fun changeHand(code: Int){
        logd(this, TAG, "add change of hand  to messages for band, hand $code")

        messagesToSend.put(SB_CMD_ACTIVE_CFG_WRITE, code)

    }

    /**
     * Queued like a hand change but sent only after any pending hand change.
     */
    fun changeDebugMode(debugCode: Int){
        logd(this, TAG, "debug status for band = $debugCode")
        messagesToSend.put(SB_CMD_DEBUG_MODE, debugCode)
    }

    /**
     * Payload: bytes 1 to 4 band timestamp, byte 5 config id, byte 6 puff count. The cigarette is
     * matched by the raw band timestamp; if none matches, nothing is sent. Otherwise the stored
     * cigarette's time goes into the demo template and the bundled data asset, both uploaded on
     * the executor.
     */
    private fun handleCigEnded(characteristic: BluetoothGattCharacteristic) {

        val timestamp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 1)
        logd(this, TAG, "timestamp from band = $timestamp")
        val cigaretteCfg = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 5)
        val puffNum = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 6)
        val cig : Cigarette? = CigaretteManager.getInstance().getByBandTime(timestamp)
        cig?.let {
            val timeStampWithDelta = cig.timestamp.time
            executor.execute {
               val product =  mockData(puffNum,timeStampWithDelta, cigaretteCfg)
                CommunicationManager.getInstance().sendCigToServer(product, "onFinishCigarette")
                CommunicationManager.getInstance().sendDataToServer(
                    getMockedDataMessage(timestamp),
                    timeStampWithDelta.toString()
                )
            }
        }
    }

    /**
     * Sets timeDelta so later band timestamps become phone time. Example: phone clock 1,000,000
     * and band 400 give a delta of 999,600, so a puff stamped 500 is reported at 1,000,100.
     */
    private fun handleTimeSync(characteristic: BluetoothGattCharacteristic) {

        val timestamp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 1)
        val currentTime = Calendar.getInstance().timeInMillis
        timeDelta = currentTime - timestamp
        logd(this, TAG, "timestamp from band = $timestamp")
        logd(this, TAG, "Time sync: delta: ${formattedDate("hh.mm.ss", Date(timeDelta))}")
    }

    /**
     * Bytes 1 to 4 are the timestamp and byte 5 the config id; the puff is passed on as a
     * formatted local-time string after adding timeDelta.
     */
    private fun handlePuff(characteristic: BluetoothGattCharacteristic) {
        val timestamp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 1)
        logd(this, TAG, "timestamp from band = $timestamp")
        val cfgId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 5)
        CommunicationManager.getInstance().handlePuff(formattedDate("yyyy-MM-dd HH:mm:ss.SSS", Date(timestamp+timeDelta)))
        logd(this, TAG, "puff received: $timestamp cfg $cfgId")
    }

    /**
     * Bytes 1 to 4 are the timestamp; the manager receives both the phone-time value and the raw
     * band value.
     */
    private fun handleCigDetected(characteristic: BluetoothGattCharacteristic) {
        val timestamp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 1)
        logd(this, TAG, "timestamp from band = $timestamp")
        val cfgId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 6)
        val corrected = (timestamp + timeDelta)
        CommunicationManager.getInstance().handleOnCig(corrected, timestamp)
    }

    /**
     * Payload: bytes 1 to 4 timestamp, 5 to 8 heart rate as a little-endian float, 9 config id, 10
     * movement flag (1 means moving), 11 movement value, 12 to 15 battery as a little-endian
     * float, so shorter payloads throw. The battery is truncated, 87.9 becoming 87.
     */
    private fun handleBLEHeartbeat(characteristic: BluetoothGattCharacteristic) {

        val timestamp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 1)!!
        val bb = ByteBuffer.wrap(characteristic.value.sliceArray(5..8))
            .order(ByteOrder.LITTLE_ENDIAN)
        val hr = bb.float
        val cfgId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 9)
        val isMoving = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 10) == 1
        val movementValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 11)!!
        val battery =
            ByteBuffer.wrap(characteristic.value.sliceArray(12..15)).order(ByteOrder.LITTLE_ENDIAN)
                .getFloat()
        // The band reports its battery level, and no charging state.
        val heartbeatDTO = HeartbeatManager.HeartBeatInfo(
            timestamp+timeDelta,
            hr.toDouble(),
            0,
            battery.toInt(),
            false
        ).convertToDTO()

        HeartbeatManager.sendHearBeat(heartbeatDTO)
    }

    /**
     * UUIDs whose messages handleBLEMessage processes; the write characteristic is included
     * because the band's answers to commands arrive there.
     */
    fun getCharacteristicsToListen(): ArrayList<UUID> {
        val charArray = ArrayList<UUID>()
        charArray.add(UUID.fromString(READ_CHARACTERISTICS))
        charArray.add(UUID.fromString(READ_LONG_MESSAGE_CHARACTERISTICS))
        charArray.add(UUID.fromString(READ_LOGS_CHARACTERISTIC))
        charArray.add(UUID.fromString(WRITE_CHARACTERISTICS))
        return charArray
    }

    fun getCharacteristicsToRead(): ArrayList<UUID> {
        val charArray = ArrayList<UUID>()
        charArray.add(UUID.fromString(READ_STATUS_CHARACTERISTICS))
        return charArray
    }

    fun getCharacteristicsToReadFile(): ArrayList<UUID> {
        val charArray = ArrayList<UUID>()
        charArray.add(UUID.fromString(READ_LONG_MESSAGE_CHARACTERISTICS))
        return charArray
    }

    /**
     * Chooses exactly one request in fixed priority: cigarette detected, cigarette end, puff,
     * heartbeat, raw data, then a queued hand change, then a queued debug command. Example: with
     * no objects pending and both commands queued, the hand change goes first and the debug
     * command waits for the next status round.
     */
    private fun sendNext(){
        val requestData = if (messagesToRequest.get(SB_OBJ_CIG_DET + 5, 0) > 0){
            byteArrayOf(SB_CMD_CIG_DET_READ.toByte())
        } else if (messagesToRequest.get(SB_OBJ_CIG_END + 5, 0) > 0){
            byteArrayOf(SB_CMD_CIG_END_READ.toByte())
        } else if (messagesToRequest.get(SB_OBJ_PUFF_DET + 5, 0) > 0){
            byteArrayOf(SB_CMD_PUFF_DET_READ.toByte())
        } else if (messagesToRequest.get(SB_OBJ_HEARTBEAT + 5, 0) > 0){
            byteArrayOf(SB_CMD_HEARTBEAT_READ.toByte())
        } else if (messagesToRequest.get(SB_OBJ_RAW_DATA + 5, 0) > 0){
            byteArrayOf(SB_CMD_RAW_DATA_READ.toByte())
        } else if (messagesToSend.get(SB_CMD_ACTIVE_CFG_WRITE, -1) > -1) {
            commandPendingForAck = SB_CMD_ACTIVE_CFG_WRITE
            byteArrayOf(SB_CMD_ACTIVE_CFG_WRITE.toByte(), messagesToSend.get(SB_CMD_ACTIVE_CFG_WRITE, 0).toByte())
        }else if (messagesToSend.get(SB_CMD_DEBUG_MODE, -1) > -1) {
            commandPendingForAck = SB_CMD_DEBUG_MODE
            byteArrayOf(SB_CMD_DEBUG_MODE.toByte(), messagesToSend.get(SB_CMD_DEBUG_MODE, 0).toByte())
        } else if (isOTARunning){
            logi(this, TAG, "OTA is in process, wait")
            byteArrayOf()
        }  else {
            logd(this, TAG, "no messages to send disconnect")
            byteArrayOf(SB_CMD_DISCONNECT.toByte())
        }

        // An empty array means OTA is running; nothing is sent, so the request cycle stays idle.
        if (requestData.isNotEmpty()) {
            logd(this, TAG, "Request next data: ${requestData.joinToString()}")
            val message =
                SmallBLEMessage(UUID.fromString(WRITE_CHARACTERISTICS), requestData, shouldRetry = false)
            CommunicationDispatcher.activeManager.sendMessage(message)
        }
    }

    /**
     * Tells the band to drop the object just read, as command byte then object id; the band's
     * answer on the write characteristic starts the next status read.
     */
    private fun acknowledgeMessage(objectReceived: Int) {
        logd(this, TAG, "Sending acknowledge for: $objectReceived")
        val message = SmallBLEMessage(UUID.fromString(WRITE_CHARACTERISTICS), byteArrayOf(
            SB_CMD_OBJ_DISCARD.toByte(), objectReceived.toByte()), shouldRetry = false)
        CommunicationDispatcher.activeManager.sendMessage(message)
    }

    override fun onDeviceDisconnected() {
        logd(this, TAG, "onDeviceDisconnected")
    }

    /**
     * Starts the sequence with a timestamp request unless OTA is running;
     * setConnectedByApplicationLogic runs in both cases.
     */
    override fun onDeviceConnected() {
        logd(this, TAG, "Connected Request  sync time")
        if (!isOTARunning) {
            val message = SmallBLEMessage(
                UUID.fromString(WRITE_CHARACTERISTICS),
                byteArrayOf(SB_CMD_TIMESTAMP_READ.toByte()),
                shouldRetry = false
            )
            CommunicationDispatcher.activeManager.sendMessage(message)
        }
        setConnectedByApplicationLogic()
    }


    /**
     * Reads the whole data.zip asset into memory on each call and wraps it as a large message,
     * with the long-message UUID in both UUID arguments.
     */
    internal fun getMockedDataMessage(timestamp: Int): LargeBLEMessage {
        val stream = MyApp.instance.resources.assets.open("data.zip")
        val byteArray = stream.use { it.readBytes() }
        return LargeBLEMessage(
            UUID.fromString(READ_LONG_MESSAGE_CHARACTERISTICS), UUID.fromString(
                READ_LONG_MESSAGE_CHARACTERISTICS
            ), byteArray
        )
    }
    /**
     * Fills the cigarette_demo JSON template, keeping template puffs 0 to puffNum, capped at the
     * template length. Example: puffNum 2 with five template puffs keeps three, puffNum 0 keeps
     * one, a negative count keeps none. numOfPufs is set to puffNum itself and currentTime to the
     * given time.
     */
    internal fun mockData(puffNum: Int, timestamp: Long, cfgId: Int): JSONObject {
        val product = JSONObject(MyApp.instance.getString(R.string.cigarette_demo))
        val jsonpuffs = product.getJSONArray("puffs")
        val correctPuffs = JSONArray()
        if (puffNum >= 0){
            for (i in 0..jsonpuffs.length()) {
                if (i<jsonpuffs.length()){
                    correctPuffs.put(jsonpuffs.get(i))
                }
                if (i == puffNum)
                break
            }
        }

        product.put("puffs", correctPuffs)
        product.put("numOfPufs", puffNum)
        product.put("currentTime", timestamp)
        return product
    }



}
