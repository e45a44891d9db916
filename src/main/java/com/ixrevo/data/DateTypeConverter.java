package com.ixrevo.data;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

/**
 * Stores a Date as epoch milliseconds; null stays null both ways.
 */
public class DateTypeConverter {
    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
