/*
 * Maps message priorities to ints, where a lower number means higher priority: HIGH 1, MEDIUM 2,
 * LOW 3. fromInt reverses the mapping and throws IllegalArgumentException for any int outside 1 to
 * 3.
 */
package ixrevo.com.comutils.bluetooth.model

import kotlin.jvm.JvmStatic

enum class MessagePriority(val i: Int) {
    HIGH(1),
    MEDIUM(2),
    LOW(3);

    val value: Int
        get() = i


    companion object {

        @JvmStatic
        fun fromInt(priority: Int): MessagePriority {
            return when (priority) {
                1 -> HIGH
                2 -> MEDIUM
                3 -> LOW
                else -> throw IllegalArgumentException("Priority should be in 1-3 range")
            }
        }
    }
}
