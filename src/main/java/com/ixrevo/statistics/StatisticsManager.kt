/*
 * Derives smoking statistics from recorded cigarettes: cost and time estimates, counts per day,
 * week and month, percentage changes between consecutive periods, and bucketed breakdowns. Every
 * period starts from getStartOfTheDay, a fresh local-midnight Calendar that each method moves to
 * the start of a week or month. Counts come from CigaretteManager's range query. The breakdowns
 * run a hand-built SQL CASE query on the cigarette table and return (bucket, count) pairs, which
 * getDayCutPercentage turns into shares of the day.
 */
package com.ixrevo.statistics

import android.annotation.SuppressLint

import com.ixrevo.configuration.Configuration
import com.ixrevo.data.AppDatabase
import com.ixrevo.managers.CigaretteManager
import com.ixrevo.smokebeat.MyApp

import java.util.Calendar
import java.util.concurrent.TimeUnit

object StatisticsManager
{
    private lateinit var instance: StatisticsManager

    val smokingStatistics: SmokingStatistics = SmokingStatistics()

    // Readable by anyone but set only inside this object.
    var PREF_NAME: String = "smokebeat"
        private set

    // Minutes counted per cigarette by getTimeOfLifeSpent.
    private var minutesPerCigarette: Double = 5.5

    fun getSmokedCigValueCost(smokedCigs: Int): Double
    {
        // Cost per cigarette is the configured pack price over 20. For example, 30 cigarettes at
        // 10.0 per pack gives 15.0.
        return (smokedCigs * Configuration.getInstance().userConfig.priceOf20cig) / 20.0
    }

    fun getTimeOfLifeSpent(smokedCigs: Int): String
    {
        // For example, 20 cigarettes make 110.0 minutes, which is formatted as "01:50".
        return formatForWastedHoursOfLifeString(smokedCigs * minutesPerCigarette)
    }

    /**
     * One cig equals  5.5 min
     */
    private fun formatForWastedHoursOfLifeString(minutes: Double): String
    {
        // Both parts are zero-padded to two digits, and hours beyond 99 simply print more
        // digits.
        val hours: Int = (minutes / 60).toInt()
        val leftoverMinutes: Int = (minutes % 60).toInt()
        var tmpStr = StringBuilder()
        tmpStr.append(if (hours < 10) "0" else "").append(hours).append(":").append(if (leftoverMinutes < 10) "0" else "").append(leftoverMinutes)

        return tmpStr.toString()
    }

    // Compares the day before yesterday (before) with yesterday (now). Today is excluded, so a
    // partial day never skews the ratio.
    fun calculateDailyImprovement(): Long
    {
        val calendarFrom = getStartOfTheDay()
        calendarFrom.add(Calendar.DATE, -1)

        val calendarTo = getStartOfTheDay()
        calendarTo.add(Calendar.DATE, -2)

        val today = getStartOfTheDay()

        return calculateImprovementRation(CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendarTo.timeInMillis, calendarFrom.timeInMillis),
                CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendarFrom.timeInMillis, today.timeInMillis))
    }

    fun calculateWeeklyImprovement(): Long
    {
        val calendarFrom = getStartOfTheDay()
        // Moves back to the locale's first day of the current week. Both windows below are full
        // weeks that end before this week.
        calendarFrom.set(Calendar.DAY_OF_WEEK, calendarFrom.firstDayOfWeek)
        calendarFrom.add(Calendar.WEEK_OF_YEAR, -1)

        val calendarTo = getStartOfTheDay()
        calendarTo.set(Calendar.DAY_OF_WEEK, calendarFrom.firstDayOfWeek)
        calendarTo.add(Calendar.WEEK_OF_YEAR, -2)

        val today = getStartOfTheDay()
        today.set(Calendar.DAY_OF_WEEK, today.firstDayOfWeek)

        return calculateImprovementRation(CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendarTo.timeInMillis, calendarFrom.timeInMillis),
                CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendarFrom.timeInMillis, today.timeInMillis))
    }

    fun calculateMonthlyImprovement(): Long
    {
        val calendarFrom = getStartOfTheDay()
        // The windows are the two whole months before the current one.
        calendarFrom.set(Calendar.DAY_OF_MONTH, 1)
        calendarFrom.add(Calendar.MONTH, -1)

        val calendarTo = getStartOfTheDay()
        calendarTo.set(Calendar.DAY_OF_MONTH, 1)
        calendarTo.add(Calendar.MONTH, -2)

        val today = getStartOfTheDay()
        today.set(Calendar.DAY_OF_MONTH, 1)

        return calculateImprovementRation(CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendarTo.timeInMillis, calendarFrom.timeInMillis),
                CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendarFrom.timeInMillis, today.timeInMillis))
    }

    fun calculateImprovementRation(before: Long, now: Long): Long
    {
        // Gives the percentage drop from before to now, using integer division. For example, 10
        // then 7 gives 30, and 10 then 13 gives -30. A zero baseline returns 0 rather than
        // dividing by zero.
        return if (before == 0L) 0 else (before * 100 - now * 100) / before
    }

    fun getCigarettesCountForTheWeek(): Long
    {
        val calendar = getStartOfTheDay()
        // Counts run from the start of this week up to the current moment.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)

        return CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendar.timeInMillis, Calendar.getInstance().timeInMillis)
    }

    fun getCigarettesCountForTheDay(): Long
    {
        val calendar = getStartOfTheDay()

        return CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendar.timeInMillis, Calendar.getInstance().timeInMillis)
    }

    fun getCigarettesCountForTheMonth(): Long
    {
        val calendar = getStartOfTheDay()
        // Counts run from the first of this month up to the current moment.
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        return CigaretteManager.getInstance().getTotalCigCountNumInPeriod(calendar.timeInMillis, Calendar.getInstance().timeInMillis)
    }

    fun calculateTotalAverage(): Long
    {
        // Expects the first and last record dates. Any other size yields 0.
        val firstAndLastDates = CigaretteManager.getInstance().firstAndLastDates
        if (firstAndLastDates.size == 2)
        {
            // Whole days, truncated. For example, 36 hours count as 1 day.
            val daysBetween = TimeUnit.MILLISECONDS.toDays(firstAndLastDates[1].time - firstAndLastDates[0].time)

            // Records within a single day divide by 1, so 12 same-day cigarettes average 12.
            return CigaretteManager.getInstance().all.size / if (daysBetween == 0L) 1 else daysBetween
        } else
        {
            return 0
        }
    }

    private fun getStartOfTheDay(): Calendar
    {
        // A new instance each call, so callers can shift it without affecting one another.
        val todayFrom = Calendar.getInstance()
        todayFrom.set(Calendar.HOUR_OF_DAY, 0)
        todayFrom.set(Calendar.MINUTE, 0)
        todayFrom.set(Calendar.SECOND, 0)
        todayFrom.set(Calendar.MILLISECOND, 0)

        return todayFrom
    }

    @SuppressLint("RestrictedApi")
    fun getStatisticForTheDay(daysAgo: Int): List<Pair<Int, Int>>
    {
        val calendar = getStartOfTheDay()
        // Midnight of the chosen day. daysAgo 0 means today.
        calendar.add(Calendar.DAY_OF_YEAR, -1 * daysAgo)


        val queryBuilder = StringBuilder()
        val hourOfMillis = TimeUnit.HOURS.toMillis(1)

        queryBuilder.append("SELECT a.counts, a.sums from ( select count(*) counts, (case ")
        // Adds one CASE branch per hour, labelled 0 to 23. Each branch covers [from, to) starting
        // at midnight. Rows outside every branch get -1 and are filtered out.
        for (x in 0..23)
        {
            val from = (calendar.timeInMillis + x * hourOfMillis)
            val to = calendar.timeInMillis + ((x + 1) * hourOfMillis)
            queryBuilder.append("when  timestamp >= $from  AND  timestamp < $to then ${x} ")
        }
        queryBuilder.append(" else -1 end ) as sums from cigarette group by sums ) as a where a.sums > -1 order by a.sums asc")

        val db = AppDatabase.getAppDatabase(MyApp.instance)
        // Only hours that have records come back, so the list can be shorter than the number of
        // buckets or empty.
        val cursor = db.openHelper.readableDatabase.query(queryBuilder.toString())

        val resultsList = arrayListOf<Pair<Int, Int>>()
        if (cursor?.moveToFirst() == true)
            do
            {
                // Stored as (bucket, count), swapping the SELECT order of counts then sums.
                resultsList.add(cursor.getInt(1) to cursor.getInt(0))
            }
            while (cursor.moveToNext())
        cursor?.close()

        return resultsList
    }

    @SuppressLint("RestrictedApi")
    fun getStatisticForTheWeek(weeksAgo: Int): List<Pair<Int, Int>>
    {
        val calendar = getStartOfTheDay()
        // The week start, shifted back by weeksAgo whole weeks.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        calendar.add(Calendar.WEEK_OF_YEAR, -1 * weeksAgo)

        val queryBuilder = StringBuilder()
        val dayOfMillis = TimeUnit.DAYS.toMillis(1)

        queryBuilder.append("SELECT a.counts, a.sums from ( select count(*) counts, (case ")
        // Seven one-day buckets labelled 1 to 7, counted from the week's first day.
        for (x in 0..6)
        {
            val from = (calendar.timeInMillis + x * dayOfMillis)
            val to = calendar.timeInMillis + ((x + 1) * dayOfMillis)
            queryBuilder.append("when  timestamp >= $from  AND  timestamp < $to then ${x + 1} ")
        }
        queryBuilder.append(" else -1 end ) as sums from cigarette group by sums ) as a where a.sums > -1 order by a.sums asc")

        val db = AppDatabase.getAppDatabase(MyApp.instance)
        val cursor = db.openHelper.readableDatabase.query(queryBuilder.toString())

        val resultsList = arrayListOf<Pair<Int, Int>>()
        if (cursor?.moveToFirst() == true)
            do
            {
                resultsList.add(cursor.getInt(1) to cursor.getInt(0))
            }
            while (cursor.moveToNext())
        cursor?.close()

        return resultsList
    }

    @SuppressLint("RestrictedApi")
    fun getStatisticForTheMonth(monthsAgo: Int): List<Pair<Int, Int>>
    {
        val calendar = getStartOfTheDay()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // The first of the month, shifted back by monthsAgo months.
        calendar.add(Calendar.MONTH, -1 * monthsAgo)

        val queryBuilder = StringBuilder()
        // The step is seven days, giving four buckets labelled 1 to 4; the fourth runs from the
        // 22nd to the month's end.
        val weekOfMillis = TimeUnit.DAYS.toMillis(1) * 7

        queryBuilder.append("SELECT a.counts, a.sums from ( select count(*) counts, (case ")
        for (x in 0..3)
        {
            val from = (calendar.timeInMillis + x * weekOfMillis)
            val to = if (x < 3) calendar.timeInMillis + ((x + 1) * weekOfMillis) else (calendar.clone() as Calendar).apply { add(Calendar.MONTH, 1) }.timeInMillis
            queryBuilder.append("when  timestamp >= $from  AND  timestamp < $to then ${x + 1} ")
        }
        queryBuilder.append(" else -1 end ) as sums from cigarette group by sums ) as a where a.sums > -1 order by a.sums asc")

        val db = AppDatabase.getAppDatabase(MyApp.instance)
        val cursor = db.openHelper.readableDatabase.query(queryBuilder.toString())

        val resultsList = arrayListOf<Pair<Int, Int>>()
        if (cursor?.moveToFirst() == true)
            do
            {
                resultsList.add(cursor.getInt(1) to cursor.getInt(0))
            }
            while (cursor.moveToNext())
        cursor?.close()

        return resultsList

    }

    /**
     * Takes query result and returns percentage of cigs smoked amongst Day parts
     */
    fun getDayCutPercentage(values: List<Pair<Int, Int>>): ArrayList<Int>
    {
        // The input is (hour, count) pairs, as returned by getStatisticForTheDay.
        val total = values.sumBy { it.second }
        if (total == 0)
        {
            // No records yields four zeros instead of dividing by zero.
            return arrayListOf(0, 0, 0, 0)
        } else
        {
            // The quarters are hours 0–5, 6–11, 12–17 and 18–23, each share truncated to a whole
            // percent. For example, 3 of 7 gives 42, so the four shares can sum to less than 100.
            return arrayOf(
                    values.filter { it.first in 0..5 }.sumBy { it.second } * 100 / total,
                    values.filter { it.first in 6..11 }.sumBy { it.second } * 100 / total,
                    values.filter { it.first in 12..17 }.sumBy { it.second } * 100 / total,
                    values.filter { it.first in 18..23 }.sumBy { it.second } * 100 / total).let { arrayListOf(*it) }
        }
    }

    fun getCigFreeDays(): Int
    {
        // Any cigarette recorded today resets the streak to 0.
        if (getCigarettesCountForTheDay() > 0)
        {
            return 0
        } else
        {
            var cigFreeDays = 0
            val firstAndLastDates = CigaretteManager.getInstance().firstAndLastDates
            if (firstAndLastDates.size != 0)
            {
                if (firstAndLastDates.size == 1)
                    // With a single date, the streak is measured from that date. Otherwise it runs
                    // from the last date, in whole days up to now.
                    cigFreeDays = TimeUnit.MILLISECONDS.toDays((Calendar.getInstance()).timeInMillis - firstAndLastDates[0].time).toInt()
                else
                    cigFreeDays = TimeUnit.MILLISECONDS.toDays((Calendar.getInstance()).timeInMillis - firstAndLastDates[1].time).toInt()
            }
            // Returns 0 when nothing has been recorded.
            return cigFreeDays
        }
    }
}
