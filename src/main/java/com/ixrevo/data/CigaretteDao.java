/*
 * Room queries over the cigarette table: plain CRUD, lookup by band time, confirmation tracking,
 * and counts per day, week, month or given span. The period queries turn timestamp/1000 into a
 * date with 'unixepoch' and compare it with date('now'), which SQLite evaluates in UTC.
 */
package com.ixrevo.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.Date;
import java.util.List;

@Dao
public interface CigaretteDao {
    @Query("SELECT * FROM cigarette")
    List<Cigarette> getAll();
    /**
     * IGNORE skips any row whose timestamp already exists, without reporting it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)    void insertAll(Cigarette...cigarettes);
    @Delete    void delete(Cigarette cigarette);
    @Update    void update(Cigarette cigarette);
    @Query("SELECT COUNT(*) from cigarette")    int countCigarettes();
    /**
     * Inside the SQL string, Cigarette.TIMESTAMP is read as the table-qualified column
     * cigarette.timestamp. The query returns the newest row with that band time, or null when none
     * matches.
     */
    @Query("SELECT * FROM cigarette WHERE band_time = :bandTime ORDER BY Cigarette.TIMESTAMP DESC LIMIT 1")    Cigarette getByBandTime(int bandTime);
    @Query("SELECT * FROM cigarette WHERE is_confirmed = 0 ORDER BY Cigarette.TIMESTAMP DESC")  List<Cigarette> getUnconfirmed();
    /**
     * timestamp must be the exact stored epoch-millisecond value, so a rounded value matches
     * nothing.
     */
    @Query("UPDATE  "+ Cigarette.TABLE_NAME+" SET is_confirmed  = 1 WHERE timestamp = :timestamp ") void markConfirmed(long timestamp);

    @Query("SELECT * from cigarette WHERE date(datetime(timestamp / 1000 , 'unixepoch')) = date('now')")   List<Cigarette> getTotalCigCountToday();
    /**
     * 'weekday 0' moves forward to the next Sunday, or stays on today if today is Sunday, and -7
     * days then goes back a week. On a Wednesday, the range runs from last Sunday to today
     * inclusive. On a Sunday, it spans eight days.
     */
    @Query("SELECT * from cigarette where date(datetime(timestamp / 1000 , 'unixepoch')) between date('now', 'Weekday 0','-7 day') and date('now')")    List<Cigarette> getTotalCigCountThisWeek();
    /**
     * The comparison is strict, so a cigarette logged exactly at the start of the month is left
     * out.
     */
    @Query("SELECT *  from cigarette  where datetime(timestamp/1000,'unixepoch')  > datetime('now','start of month')")   List<Cigarette> getTotalCigCountThisMonth();
    /**
     * Both bounds are exclusive and count back from today. With start=7 and end=0, this counts
     * days 6 through 1 before today, which is six days, and leaves out today.
     */
    @Query("SELECT count(*) FROM '"+ Cigarette.TABLE_NAME+"'  WHERE date("+Cigarette.TIMESTAMP+" / 1000, 'unixepoch') > date('now','start of day','-'||:start||' day') and  date("+ Cigarette.TIMESTAMP+" / 1000, 'unixepoch') < date('now','start of day','-'||:end||' day')")
    Long getTotalCigCountInPeriodDaysAgo(int start, int end);
    /**
     * Compares month-year strings: numOfMonths=0 is the current month and 1 is the previous one.
     */
    @Query("SELECT COUNT(*) FROM  "+Cigarette.TABLE_NAME+" WHERE strftime('%m-%Y', "+ Cigarette.TIMESTAMP+" / 1000, 'unixepoch') = strftime('%m-%Y',date('now','start of month','-'||:numOfMonths||' month'));")
    Long getTotalCigCountNumMonthsAgo(int numOfMonths);
    /**
     * %W is the Monday-based week of the year. The week is found by going back numOfWeeks*7 days
     * from today, then matched on week and year.
     */
    @Query("SELECT COUNT(*) FROM  "+Cigarette.TABLE_NAME+" WHERE strftime('%W-%Y', "+ Cigarette.TIMESTAMP+" / 1000, 'unixepoch') = strftime('%W-%Y',date('now','start of day','-'||(:numOfWeeks * 7)||' day'));")
    Long getTotalCigCountNumWeeksAgo(int numOfWeeks);
    /**
     * Raw epoch-millisecond bounds, both exclusive.
     */
    @Query("SELECT COUNT(*) FROM "+Cigarette.TABLE_NAME+" WHERE "+ Cigarette.TIMESTAMP+" >:start and "+ Cigarette.TIMESTAMP+" <:end ")
    long getTotalCigCountNumInPeriod(long start, long end);

    /**
     * Returns the timestamps equal to the latest and earliest values: one row when there is a
     * single cigarette, none when the table is empty. The query sets no order between the two.
     */
    @Query("SELECT "+ Cigarette.TIMESTAMP+" FROM "+ Cigarette.TABLE_NAME+" WHERE "+ Cigarette.TIMESTAMP+" in ((SELECT MAX("+ Cigarette.TIMESTAMP+") from "+Cigarette.TABLE_NAME+"),(SELECT MIN("+ Cigarette.TIMESTAMP+") from "+Cigarette.TABLE_NAME+")) ")
    List<Date> getFirstAndLastDates();

}
