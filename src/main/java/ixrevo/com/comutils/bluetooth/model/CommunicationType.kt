/*
 * Converts between the integers 0, 1, 2 and the WEAR, BLE and NET communication types.
 */
package ixrevo.com.comutils.bluetooth.model

import ixrevo.com.comutils.extensions.fail

enum class CommunicationType(val i: Int) {
    WEAR(0), BLE(1), NET(2);

    val value: Int
        get() = i

    companion object {
        /**
         * Reverses value; any number outside 0-2, such as 3, is passed to fail with a range
         * message.
         */
        @JvmStatic
        fun fromInt(value: Int): CommunicationType =
            when (value) {
                0 -> WEAR
                1 -> BLE
                2 -> NET
                else -> fail(errorMessage = "CommunicationType should be in 0-2 range")
            }
    }
}
