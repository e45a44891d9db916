/*
 * Supplies random integers in the range 0 to 99, since nextInt(100) excludes the bound.
 */
package ixrevo.com.comutils.bluetooth.mangers

import java.util.Random

object SingleTone {

    fun getRan() : Int
    {
        return Random().nextInt(100)
    }
    /**
     * Drawn once when the object is first initialized, so it keeps that value unless reassigned,
     * unlike getRan, which draws anew on each call.
     */
    var name = Random().nextInt(100).toString()
}
