package com.ixrevo.smokebeat

import com.ixrevo.data.AppDatabase
import java.util.Calendar
import java.util.Random

object DataBaseFiller {

    /** TEMP DATA STUFF */
    fun fillDb(cigNumbers: Int =10) {}
    fun fillForXdaysInPast(cigNumbers: Int =10, daysInPast : Int = 2) {}
    fun fillForToday(cigNumbers: Int =10) {}

    /**
     * Returns a category code: 10 for hours, 5 for days, 12 for minutes; the codes are matched in
     * getIntervalValue.
     */
    fun getIntervalCategory() : Int {
        return when(Random().nextInt(3)) {
            1 -> Calendar.HOUR // hours
            2 -> Calendar.DAY_OF_MONTH  // days
            else    // mins
            -> Calendar.MINUTE
        }
    }

    fun getIntervalValue(category : Int) : Int {
        return when(category) {
            // The bound is one more than the current hour of the 12-hour clock, so it is at least
            // 1 at noon or midnight.
            Calendar.HOUR-> {
                Random().nextInt(Calendar.getInstance().get(Calendar.HOUR) + 1)
            }
            Calendar.DAY_OF_MONTH->
                Random().nextInt(100)
            else
            -> {
                Random().nextInt(60)
            }
        }
    }

    fun clearData() {
        val db = AppDatabase.getAppDatabase(MyApp.instance)
        // Deletes every cigarette row in one statement, bypassing any DAO.
        db.openHelper.writableDatabase.execSQL("DELETE from cigarette")
    }
}
