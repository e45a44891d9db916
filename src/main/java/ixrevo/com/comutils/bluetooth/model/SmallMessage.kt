/*
 * Carries a text payload as a Message, encoding the text to bytes with toByteArray (UTF-8) and
 * passing null through when text is null; it is never a file and reports comType 0.
 */
package ixrevo.com.comutils.bluetooth.model

data class SmallMessage @JvmOverloads constructor(
        override val target: String,
        val text: String?,
        override val priority: MessagePriority = MessagePriority.MEDIUM,
        override val shouldRetry: Boolean = true,
        override var id: Int = Message.id,
        override val attemptsCount: Int = 5
) : Message(target, text?.toByteArray(), priority, shouldRetry, id, attemptsCount) {
    override val containsFile = false
    override val comType: Int = 0
    override fun isFile() = false
    /**
     * Equality uses class and id only, in step with hashCode, so messages that differ only in
     * target or payload are equal.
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
