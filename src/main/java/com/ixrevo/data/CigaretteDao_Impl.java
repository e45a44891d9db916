/*
 * Implements CigaretteDao over the RoomDatabase it is given. The constructor builds the insert,
 * delete and update adapters and a shared statement once, and each write runs inside its own
 * transaction. Reads acquire a RoomSQLiteQuery, run it on __db and map the cursor to Cigarette
 * objects, Dates or a count. Deletes, updates and confirmations find rows by timestamp, not by id.
 * Timestamps are epoch milliseconds, which the date queries divide by 1000 for SQLite's unixepoch
 * modifier.
 */
package com.ixrevo.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Written by hand in the form Room 1.1.1 generates for CigaretteDao, since the annotation
 * processor would also regenerate AppDatabase_Impl. Each query is the DAO's @Query text with its
 * :parameters bound as ?.
 */
@SuppressWarnings("unchecked")
public class CigaretteDao_Impl implements CigaretteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCigarette;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCigarette;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCigarette;

  private final SharedSQLiteStatement __preparedStmtOfMarkConfirmed;

  public CigaretteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCigarette = new EntityInsertionAdapter<Cigarette>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a table constraint without raising an error, so a
        // duplicate does not fail insertAll; the id is bound as the entity holds it.
        return "INSERT OR IGNORE INTO `cigarette`(`id`,`cigarette_server_id`,`config_type`,`is_pds`,`is_confirmed`,`band_time`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cigarette value) {
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfCigarette = new EntityDeletionOrUpdateAdapter<Cigarette>(__db) {
      @Override
      public String createQuery() {
        // The timestamp is the match key; a Cigarette with a null timestamp binds NULL, and `=
        // NULL` matches no row, so nothing is deleted.
        return "DELETE FROM `cigarette` WHERE `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cigarette value) {
        bindTimestamp(stmt, 1, value);
      }
    };
    this.__updateAdapterOfCigarette = new EntityDeletionOrUpdateAdapter<Cigarette>(__db) {
      @Override
      public String createQuery() {
        // Slot 8 in the WHERE gets the same timestamp as slot 7, so an update rewrites every
        // column except the timestamp itself, on each row that shares that timestamp.
        return "UPDATE OR ABORT `cigarette` SET `id` = ?,`cigarette_server_id` = ?,`config_type` = ?,`is_pds` = ?,`is_confirmed` = ?,`band_time` = ?,`timestamp` = ? WHERE `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cigarette value) {
        bindColumns(stmt, value);
        bindTimestamp(stmt, 8, value);
      }
    };
    this.__preparedStmtOfMarkConfirmed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement is compiled once and reused through acquire and release; it sets
        // is_confirmed to 1 on each row with exactly that millisecond timestamp.
        final String _query = "UPDATE  "+ Cigarette.TABLE_NAME+" SET is_confirmed  = 1 WHERE timestamp = ? ";
        return _query;
      }
    };
  }

  /**
   * Fills slots 1 to 7 in the column order of both the INSERT and the UPDATE text; null strings
   * bind as NULL and the two booleans as 1 or 0, which queryCigarettes reads back as nonzero
   * meaning true.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, Cigarette value) {
    stmt.bindLong(1, value.getId());
    if (value.getCigaretteServerId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getCigaretteServerId());
    }
    if (value.getConfigType() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getConfigType());
    }
    final int _tmp = value.isPDS() ? 1 : 0;
    stmt.bindLong(4, _tmp);
    final int _tmp_1 = value.isConfirmed() ? 1 : 0;
    stmt.bindLong(5, _tmp_1);
    stmt.bindLong(6, value.getBandTime());
    bindTimestamp(stmt, 7, value);
  }

  /**
   * All three adapters use this, so the timestamp is written the same way each time: as epoch
   * milliseconds, or NULL, at the given slot.
   */
  private static void bindTimestamp(SupportSQLiteStatement stmt, int index, Cigarette value) {
    final Long _tmp = DateTypeConverter.toTimestamp(value.getTimestamp());
    if (_tmp == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, _tmp);
    }
  }

  @Override
  public void insertAll(Cigarette... cigarettes) {
    // One transaction covers the whole batch; if the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCigarette.insert(cigarettes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Cigarette cigarette) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCigarette.handle(cigarette);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Cigarette cigarette) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCigarette.handle(cigarette);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markConfirmed(long timestamp) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkConfirmed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, timestamp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkConfirmed.release(_stmt);
    }
  }

  @Override
  public List<Cigarette> getAll() {
    final String _sql = "SELECT * FROM cigarette";
    return queryCigarettes(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public int countCigarettes() {
    final String _sql = "SELECT COUNT(*) from cigarette";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cigarette getByBandTime(int bandTime) {
    // SQLite reads Cigarette.TIMESTAMP as table.column, so the newest row for that band time comes
    // first and LIMIT 1 keeps it; with no match the list is empty and null is returned.
    final String _sql = "SELECT * FROM cigarette WHERE band_time = ? ORDER BY Cigarette.TIMESTAMP DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bandTime);
    final List<Cigarette> _list = queryCigarettes(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<Cigarette> getUnconfirmed() {
    final String _sql = "SELECT * FROM cigarette WHERE is_confirmed = 0 ORDER BY Cigarette.TIMESTAMP DESC";
    return queryCigarettes(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<Cigarette> getTotalCigCountToday() {
    // Both sides are UTC days, because unixepoch without localtime and date('now') both work in
    // UTC; dividing by 1000 turns milliseconds into the seconds that unixepoch expects.
    final String _sql = "SELECT * from cigarette WHERE date(datetime(timestamp / 1000 , 'unixepoch')) = date('now')";
    return queryCigarettes(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<Cigarette> getTotalCigCountThisWeek() {
    // Example: on a Wednesday, 'weekday 0' moves forward to the coming Sunday and '-7 day' moves
    // back to the Sunday just past, so BETWEEN covers that Sunday through today, with both ends
    // included.
    final String _sql = "SELECT * from cigarette where date(datetime(timestamp / 1000 , 'unixepoch')) between date('now', 'Weekday 0','-7 day') and date('now')";
    return queryCigarettes(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<Cigarette> getTotalCigCountThisMonth() {
    // Compares full datetimes, strictly after midnight UTC on the first of the month, so a row
    // stamped exactly at that instant is left out.
    final String _sql = "SELECT *  from cigarette  where datetime(timestamp/1000,'unixepoch')  > datetime('now','start of month')";
    return queryCigarettes(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public Long getTotalCigCountInPeriodDaysAgo(int start, int end) {
    // The modifier is built by concatenation, so start 7 gives '-7 day'. Both bounds are strict:
    // with start 7 and end 0 the count covers the six whole days between a week ago and today,
    // with neither end included.
    final String _sql = "SELECT count(*) FROM '"+ Cigarette.TABLE_NAME+"'  WHERE date("+Cigarette.TIMESTAMP+" / 1000, 'unixepoch') > date('now','start of day','-'||?||' day') and  date("+ Cigarette.TIMESTAMP+" / 1000, 'unixepoch') < date('now','start of day','-'||?||' day')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    return queryLong(_statement);
  }

  @Override
  public Long getTotalCigCountNumMonthsAgo(int numOfMonths) {
    // Matches each row's month and year against the month that lies numOfMonths before the current
    // one: 0 is this month, 1 the previous one, and in January 1 gives December of the year
    // before.
    final String _sql = "SELECT COUNT(*) FROM  "+Cigarette.TABLE_NAME+" WHERE strftime('%m-%Y', "+ Cigarette.TIMESTAMP+" / 1000, 'unixepoch') = strftime('%m-%Y',date('now','start of month','-'||?||' month'));";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, numOfMonths);
    return queryLong(_statement);
  }

  @Override
  public Long getTotalCigCountNumWeeksAgo(int numOfWeeks) {
    // %W numbers weeks starting on Monday; with numOfWeeks 2 the day fourteen days ago fixes the
    // week, and a row counts when its week number and year equal that day's.
    final String _sql = "SELECT COUNT(*) FROM  "+Cigarette.TABLE_NAME+" WHERE strftime('%W-%Y', "+ Cigarette.TIMESTAMP+" / 1000, 'unixepoch') = strftime('%W-%Y',date('now','start of day','-'||(? * 7)||' day'));";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, numOfWeeks);
    return queryLong(_statement);
  }

  @Override
  public long getTotalCigCountNumInPeriod(long start, long end) {
    // Both bounds are epoch milliseconds and strict, so rows stamped exactly at start or end are
    // excluded.
    final String _sql = "SELECT COUNT(*) FROM "+Cigarette.TABLE_NAME+" WHERE "+ Cigarette.TIMESTAMP+" >? and "+ Cigarette.TIMESTAMP+" <? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    final Long _result = queryLong(_statement);
    // queryLong gives null only for an empty cursor; that case is mapped to 0 to fit the primitive
    // return.
    return _result == null ? 0 : _result;
  }

  @Override
  public List<Date> getFirstAndLastDates() {
    // Returns every row whose timestamp equals the maximum or the minimum, with no ORDER BY, so
    // the list order is not fixed. It is empty for an empty table, holds one entry for a single
    // row, and holds more than two when rows tie on an extreme.
    final String _sql = "SELECT "+ Cigarette.TIMESTAMP+" FROM "+ Cigarette.TABLE_NAME+" WHERE "+ Cigarette.TIMESTAMP+" in ((SELECT MAX("+ Cigarette.TIMESTAMP+") from "+Cigarette.TABLE_NAME+"),(SELECT MIN("+ Cigarette.TIMESTAMP+") from "+Cigarette.TABLE_NAME+")) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Date> _result = new ArrayList<Date>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result.add(DateTypeConverter.toDate(_tmp));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads column 0 of the first row as a Long; a missing row or a NULL value gives null. The
   * cursor and the pooled query are released in finally.
   */
  private Long queryLong(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up columns by name, so it fits any SELECT * on cigarette and throws if a column is
   * absent; a NULL timestamp becomes a null Date.
   */
  private List<Cigarette> queryCigarettes(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCigaretteServerId = _cursor.getColumnIndexOrThrow("cigarette_server_id");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("config_type");
      final int _cursorIndexOfIsPDS = _cursor.getColumnIndexOrThrow("is_pds");
      final int _cursorIndexOfIsConfirmed = _cursor.getColumnIndexOrThrow("is_confirmed");
      final int _cursorIndexOfBandTime = _cursor.getColumnIndexOrThrow("band_time");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<Cigarette> _result = new ArrayList<Cigarette>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Cigarette _item;
        _item = new Cigarette();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setCigaretteServerId(_cursor.getString(_cursorIndexOfCigaretteServerId));
        _item.setConfigType(_cursor.getString(_cursorIndexOfConfigType));
        _item.setPDS(_cursor.getInt(_cursorIndexOfIsPDS) != 0);
        _item.setConfirmed(_cursor.getInt(_cursorIndexOfIsConfirmed) != 0);
        _item.setBandTime(_cursor.getInt(_cursorIndexOfBandTime));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(DateTypeConverter.toDate(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
