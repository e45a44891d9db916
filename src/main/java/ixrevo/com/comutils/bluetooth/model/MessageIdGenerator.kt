/*
 * Returns message ids as random ints in the range 0 until Int.MAX_VALUE, all drawn from one shared
 * Random.
 */
package ixrevo.com.comutils.bluetooth.model

import java.util.Random

object MessageIdGenerator {
    private val random = Random()

    fun generateId(): Int {
        return random.nextInt(Int.MAX_VALUE)
    }
}
