package ixrevo.com.comutils.receivers

import ixrevo.com.comutils.bluetooth.extensions.CHARACTERISTIC_CHUNK_RECEIVE_UUID
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager
import ixrevo.com.comutils.bluetooth.model.LargeBLEMessage
import ixrevo.com.comutils.extensions.checkSum
import ixrevo.com.comutils.extensions.toIntOrNull
import java.util.UUID

object BLEReceiver {

    lateinit var notifyNext: (nextChunk: Int) -> Unit   //listener for chunk number which should be send next
    private var dataBuffer: ArrayList<ByteArray> = arrayListOf()
    private var expectedTotal: Int = 0                //size of expected message
    private var chunkNumber: Int = 0                  //number of chunk where message are divided
    private var chunkSize: Int = 0                    //basic size of chunk
    private var chunkBuffer: ArrayList<Byte> = arrayListOf()
    private var currentChunk: Int = 0
    private var positionInChunk: Int = 0
    private var mtu: Int = 20
    private lateinit var characteristicsUUID: UUID

    /**
     * Method for preparing receiver to prepare buffer and save information about message
     * @param messageInfo information about message
     * @param characteristicsUUID
     * @param callback listener for notifing which chunk is next
     */
    fun prepareForReceiving(messageInfo: String, characteristicsUUID: UUID, callback: (nextChunk: Int) -> Unit) {
        var info = messageInfo.split(":")
        require(info.size >= 4) { "Incomplete message info" }
        val total = info[0].toInt()
        val size = info[1].toInt()
        val number = info[2].toInt()
        val packetSize = info[3].toInt()
        require(total >= 0) { "Invalid message size" }
        require(size > 0) { "Invalid chunk size" }
        require(number >= 0) { "Invalid chunk number" }
        require(packetSize > 2) { "Invalid mtu" }
        expectedTotal = total
        chunkSize = size
        chunkNumber = number
        mtu = packetSize
        currentChunk = 0
        // Starts at -1 because handlePacket increments it before each packet, so the first packet
        // lands at 0.
        positionInChunk = -1
        chunkBuffer.clear()
        dataBuffer.clear()
        notifyNext = callback
        // Asks the sender for chunk 0 right away, before the UUID is stored on the next line.
        notifyNext(currentChunk)
        this.characteristicsUUID = characteristicsUUID
    }

    /**
     * Method for handling incoming bluetooth packet
     * @param value incoming value from remote bluetooth device
     */
    fun handlePacket(value: ByteArray) {
        if (value.size < 2 || mtu <= 2 || chunkSize <= 0) {
            return
        }
        positionInChunk++
        val currentChunkLength = if((currentChunk+1)*chunkSize>expectedTotal){
            expectedTotal-currentChunk*chunkSize
        }
        else chunkSize
        //first two value in packet are for position of packet in message
        val position: Int? = value.slice(0..1).toByteArray().toIntOrNull()
        // Packets needed for this chunk, rounded up, since each packet loses two bytes to the
        // position header. Example: 100 bytes with mtu 20 gives 100/18 = 5, raised to 6.
        val fullPackets = currentChunkLength/(mtu-2)
        var packetCount = fullPackets
        if(((mtu-2)*fullPackets) != currentChunkLength){
            packetCount++
        }
        // While the chunk is short and the header gives a valid packet index, the packet is
        // payload. Otherwise it is read as the chunk's checksum text.
        if (chunkBuffer.size < currentChunkLength && position != null && position < (packetCount)) {
            chunkBuffer.addAll(value.slice(2..value.lastIndex))
            return
        }
        val checkSum = chunkBuffer.toByteArray().checkSum()
        val valueSum = String(value, Charsets.UTF_8)
        // On a mismatch currentChunk stays put, so notifyNext asks for the same chunk again and
        // the buffered bytes are dropped.
        if (checkSum == valueSum) {
            dataBuffer.add(currentChunk, chunkBuffer.toByteArray())
            currentChunk++
        }
        // Once every chunk has passed its checksum, the chunks are joined in order and delivered
        // as one message. Then dataBuffer is emptied for the next transfer.
        if (currentChunk >= chunkNumber) {
            BLECommunicationManager.onMessageReceived(
                LargeBLEMessage(
                    characteristicsUUID,
                    CHARACTERISTIC_CHUNK_RECEIVE_UUID,
                    dataBuffer.fold(arrayListOf<Byte>()
                    ) { acc, bytes ->
                        acc.addAll(bytes.asList())
                        acc
                    }.toByteArray()
                )
            )
            dataBuffer.clear()
        }
        notifyNext(currentChunk)
        positionInChunk = -1
        chunkBuffer.clear()
    }
}
