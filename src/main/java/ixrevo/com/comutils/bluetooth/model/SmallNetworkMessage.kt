package ixrevo.com.comutils.bluetooth.model

/**
 * Request queued for the server; content is the request body.
 */
class SmallNetworkMessage @JvmOverloads constructor(
        target: String,
        content: ByteArray?,
        priority: MessagePriority = MessagePriority.MEDIUM,
        shouldRetry: Boolean = true,
        id: Int = Message.id,
        attemptsCount: Int = 1
) : Message(target, content, priority, shouldRetry, id, attemptsCount) {
    override val containsFile = false
    override val comType: Int = 2
    override fun isFile() = false
}

/**
 * Upload of bytes to the server; once stored, the content is the path of the file holding them.
 */
class LargeNetworkMessage @JvmOverloads constructor(
        target: String,
        content: ByteArray?,
        priority: MessagePriority = MessagePriority.MEDIUM,
        messageId: Int = Message.id,
        attemptsCount: Int = 1
) : Message(target, content, priority, true, messageId, attemptsCount) {
    override val containsFile = true
    override val comType: Int = 2
    override fun isFile() = true
}

/**
 * Upload of a file to the server; content is its path.
 */
class FileNetworkMessage @JvmOverloads constructor(
        target: String,
        path: String,
        priority: MessagePriority = MessagePriority.MEDIUM,
        messageId: Int = Message.id,
        attemptsCount: Int = 1
) : Message(target, path.toByteArray(), priority, true, messageId, attemptsCount) {
    override val containsFile = false
    override val comType: Int = 2
    override fun isFile() = true
}
