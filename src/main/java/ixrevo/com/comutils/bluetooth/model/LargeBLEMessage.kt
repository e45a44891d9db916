package ixrevo.com.comutils.bluetooth.model

import ixrevo.com.comutils.bluetooth.extensions.CHARACTERISTIC_CHUNK_UUID
import java.util.UUID

/**
 * BLE message sent or received in chunks: the data blocks go through sendCharacteristicUUID (the
 * target) and the size header through startCharacteristicUUID. Once stored, the content is the
 * path of the file holding the bytes.
 */
class LargeBLEMessage @JvmOverloads constructor(
        target: String,
        content: ByteArray?,
        priority: MessagePriority = MessagePriority.MEDIUM,
        messageId: Int = Message.id,
        attemptsCount: Int = 1,
        val startCharacteristicUUID: UUID = CHARACTERISTIC_CHUNK_UUID
) : Message(target, content, priority, true, messageId, attemptsCount) {
    constructor(sendCharacteristicUUID: UUID, startCharacteristicUUID: UUID, content: ByteArray) :
            this(sendCharacteristicUUID.toString(), content, startCharacteristicUUID = startCharacteristicUUID)

    val sendCharacteristicUUID: UUID get() = UUID.fromString(target)
    override val containsFile = true
    override val comType: Int = 1
    override fun isFile() = true
}

/**
 * BLE message whose content is the path of a file to send in chunks, as LargeBLEMessage.
 */
class FileBLEMessage @JvmOverloads constructor(
        target: String,
        path: String,
        priority: MessagePriority = MessagePriority.MEDIUM,
        messageId: Int = Message.id,
        attemptsCount: Int = 1,
        val startCharacteristicUUID: UUID = CHARACTERISTIC_CHUNK_UUID
) : Message(target, path.toByteArray(), priority, true, messageId, attemptsCount) {
    val sendCharacteristicUUID: UUID get() = UUID.fromString(target)
    override val containsFile = false
    override val comType: Int = 1
    override fun isFile() = true
}
