/*
 * Defines the sealed base type for messages sent to a target, carrying optional byte content, a
 * priority, a retry flag, a numeric id and an attempt count. Subclasses supply comType, isFile and
 * containsFile. The companion's createMessage chooses the transport family from comType. Within
 * that family, isFile and containsFile pick the large, file or small subclass. Ids not passed in
 * come from MessageIdGenerator, so each created message draws a fresh random id.
 */
package ixrevo.com.comutils.bluetooth.model

import ixrevo.com.comutils.extensions.fail

sealed class Message(
    open val target: String,
    open val content: ByteArray?,
    open val priority: MessagePriority = MessagePriority.MEDIUM,
    open val shouldRetry: Boolean = true,
    open val id: Int,
    open val attemptsCount: Int = 0) {

    abstract fun isFile(): Boolean

    abstract val comType: Int

    abstract val containsFile: Boolean

        /**
         * Lists id, target, priority, the retry flag and the subclass's isFile(), but leaves out
         * content and attemptsCount.
         */
        override fun toString(): String {
            return "[message:${this::class.simpleName} id=${id}, target=${target}, priority=${priority}, retry= ${shouldRetry}, isFile=${isFile()}]"
        }

    companion object {
        // comType: 0 = wearable, 1 = BLE, 2 = network
        fun createMessage(
                target: String,
                content: ByteArray?,
                priority: MessagePriority = MessagePriority.MEDIUM,
                shouldRetry: Boolean = true,
                id: Int = getId(),
                isFile: Boolean,
                containsFile: Boolean,
                comType: Int,
                attemptsCount: Int
        ): Message {
            // Any comType other than 0, 1 or 2 goes to fail, with the bad value in the text. For
            // example, comType 1 with isFile true and containsFile false yields a FileBLEMessage.
            return when (comType) {
                0 -> createWearableMessage(target, content, priority, shouldRetry, id, isFile, containsFile, attemptsCount)
                1 -> createBLEMessage(target, content, priority, shouldRetry, id, isFile, containsFile, attemptsCount)
                2 -> createNetworkMessage(target, content, priority, shouldRetry, id, isFile, containsFile, attemptsCount)
                else -> fail("Message", "wrong message type:$comType")
            }
        }

        private fun createWearableMessage(target: String,
                                          content: ByteArray?,
                                          priority: MessagePriority = MessagePriority.MEDIUM,
                                          shouldRetry: Boolean = true,
                                          id: Int = getId(),
                                          isFile: Boolean,
                                          containsFile: Boolean,
                                          attemptsCount: Int): Message {
            // The same three-way split is used for each transport. With containsFile set, the raw
            // bytes are kept. With only isFile set, the content is decoded to a String and must be
            // non-null, or the !! throws. The file subclasses take no shouldRetry, so the flag
            // passed in is dropped for them.
            return if (isFile) {
                if (containsFile) {
                    LargeMessage(target, content, priority, id, attemptsCount)
                } else {
                    FileMessage(target, String(content!!), priority, id, attemptsCount)
                }
            } else {
                // Only the wearable small message decodes its bytes to a String, using the
                // platform default charset, and null content stays null. The BLE and network small
                // messages keep the bytes as they are.
                SmallMessage(target, content?.let { String(it) }, priority, shouldRetry, id, attemptsCount)
            }
        }

        private fun createNetworkMessage(target: String,
                                          content: ByteArray?,
                                          priority: MessagePriority = MessagePriority.MEDIUM,
                                          shouldRetry: Boolean = true,
                                          id: Int = getId(),
                                          isFile: Boolean,
                                          containsFile: Boolean,
                                          attemptsCount: Int): Message {
            return if (isFile) {
                if (containsFile) {
                    LargeNetworkMessage(target, content, priority, id, attemptsCount)
                } else {
                    FileNetworkMessage(target, String(content!!), priority, id, attemptsCount)
                }
            } else {
                SmallNetworkMessage(target, content, priority, shouldRetry, id, attemptsCount)
            }
        }

    private fun createBLEMessage(target: String,
                                 content: ByteArray?,
                                 priority: MessagePriority = MessagePriority.MEDIUM,
                                 shouldRetry: Boolean = true,
                                 id: Int = getId(),
                                 isFile: Boolean,
                                 containsFile: Boolean,
                                 attemptsCount: Int): Message {
        return if (isFile) {
            if (containsFile) {
                LargeBLEMessage(target, content, priority, id, attemptsCount)
            } else {
                FileBLEMessage(target, String(content!!), priority, id, attemptsCount)
            }
        } else {
            SmallBLEMessage(target, content, priority, shouldRetry, id, attemptsCount)
        }
    }

        /**
         * Each call draws a new random id. The id property below reads through here, so repeated
         * reads give different values.
         */
        fun getId(): Int {
            return MessageIdGenerator.generateId()
        }

        /** getId() as the property that the message constructors take as their default id. */
        val id: Int @JvmName("newId") get() = getId()
    }
}
