/*
 * Room DAO for the events table, implemented by EventDao_Impl: a count, full reads and
 * newest-first reads, plus batch insert, delete and update keyed by id.
 */
package com.ixrevo.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface EventDao {
    @Query("SELECT * FROM events")
    List<Event> getAll();

    @Query("SELECT COUNT(*) FROM events")
    int countEvents();

    /**
     * The newest events first; the highest id is the latest insert.
     */
    @Query("SELECT * FROM events ORDER BY id DESC LIMIT :count")
    List<Event> getLastEvents(int count);

    /**
     * Same as getLastEvents(int) with the limit fixed at 100.
     */
    @Query("SELECT * FROM events ORDER BY id DESC LIMIT 100")
    List<Event> getLastEvents();

    @Insert
    void insertAll(Event... events);

    @Delete
    void delete(Event event);

    @Update
    void update(Event event);
}
