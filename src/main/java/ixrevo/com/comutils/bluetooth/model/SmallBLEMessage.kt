/*
 * Wraps a byte payload for a BLE characteristic as a Message, using the UUID's string form as the
 * target; it is never a file and reports comType 1, and its equality and hashing depend on id
 * alone.
 */
package ixrevo.com.comutils.bluetooth.model

import java.util.UUID

data class SmallBLEMessage @JvmOverloads constructor(
        val characteristicUUID: UUID,
        val text: ByteArray?,
        override val priority: MessagePriority = MessagePriority.MEDIUM,
        override val shouldRetry: Boolean = true,
        override var id: Int = Message.id,
        override val attemptsCount: Int = 1
) : Message(characteristicUUID.toString(), text, priority, shouldRetry, id) {
    override val containsFile = false
    override val comType: Int = 1
    override fun isFile() = false

    /**
     * UUID.fromString throws IllegalArgumentException when target is not in UUID form, so a
     * malformed string fails before any message exists.
     */
    constructor(
            target: String,
            content: ByteArray?,
            priority: MessagePriority = MessagePriority.MEDIUM,
            shouldRetry: Boolean = true,
            id: Int = Message.id,
            attemptsCount: Int = 1
    ) : this(UUID.fromString(target), content, priority, shouldRetry, id, attemptsCount)

    /**
     * Compares class and id only, so two instances with the same id but different payloads are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Message
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "[message:${this::class.simpleName} id=$id, target=$target, priority=$priority, retry= $shouldRetry, isFile=${isFile()}]"
    }
}
