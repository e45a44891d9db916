package ixrevo.com.comutils.bluetooth.model

/**
 * Wearable message whose content is bytes sent as a file through a channel; once stored, the
 * content is the path of the file holding those bytes.
 */
class LargeMessage @JvmOverloads constructor(
        target: String,
        content: ByteArray?,
        priority: MessagePriority = MessagePriority.MEDIUM,
        messageId: Int = Message.id,
        attemptsCount: Int = 1
) : Message(target, content, priority, true, messageId, attemptsCount) {
    override var id: Int = messageId
    override val containsFile = true
    override val comType: Int = 0
    override fun isFile() = true
}

/**
 * Wearable message whose content is the path of a file to send.
 */
class FileMessage @JvmOverloads constructor(
        target: String,
        path: String,
        priority: MessagePriority = MessagePriority.MEDIUM,
        messageId: Int = Message.id,
        attemptsCount: Int = 1
) : Message(target, path.toByteArray(), priority, true, messageId, attemptsCount) {
    override val containsFile = false
    override val comType: Int = 0
    override fun isFile() = true
}
