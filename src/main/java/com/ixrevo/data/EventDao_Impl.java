/*
 * Implements EventDao over the given RoomDatabase. The constructor builds one insert, one delete
 * and one update adapter, and each write runs its adapter inside its own transaction. Reads run a
 * RoomSQLiteQuery on __db and turn the cursor into Event objects through queryEvents. Rows are
 * matched by id, and event_time holds epoch milliseconds converted by DateTypeConverter.
 */
package com.ixrevo.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 1.1.1 generates for EventDao, since the annotation processor
 * would also regenerate AppDatabase_Impl.
 */
@SuppressWarnings("unchecked")
public class EventDao_Impl implements EventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEvent;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so that SQLite assigns a new id; any other id is
        // stored as given, and if that id already exists OR ABORT makes the insert throw.
        return "INSERT OR ABORT INTO `events`(`id`,`event_type`,`event_text`,`event_time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.getId());
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the Event passed in have no effect on which
        // row is removed.
        return "DELETE FROM `events` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, as a value to set and in the WHERE at slot 5, and both come from
        // the same getId, so the row keeps its id while every other column is overwritten.
        return "UPDATE OR ABORT `events` SET `id` = ?,`event_type` = ?,`event_text` = ?,`event_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.getId());
        bindColumns(stmt, value);
        stmt.bindLong(5, value.getId());
      }
    };
  }

  /**
   * Fills slots 2 to 4 for both insert and update and leaves slot 1 to the id; null strings and a
   * null time bind as NULL.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, Event value) {
    if (value.getType() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getType());
    }
    if (value.getText() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getText());
    }
    final Long _tmp = DateTypeConverter.toTimestamp(value.getTimestamp());
    if (_tmp == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, _tmp);
    }
  }

  @Override
  public void insertAll(Event... events) {
    // One transaction covers the whole batch: an abort on any row skips setTransactionSuccessful,
    // so endTransaction rolls back the rows already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Event event) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Event event) {
    __db.beginTransaction();
    try {
      __updateAdapterOfEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Event> getAll() {
    final String _sql = "SELECT * FROM events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryEvents(_statement);
  }

  @Override
  public int countEvents() {
    final String _sql = "SELECT COUNT(*) FROM events";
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
  public List<Event> getLastEvents(int count) {
    // The limit is bound as a parameter; SQLite treats a negative LIMIT as no limit, so a count of
    // -1 returns every event.
    final String _sql = "SELECT * FROM events ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    return queryEvents(_statement);
  }

  @Override
  public List<Event> getLastEvents() {
    final String _sql = "SELECT * FROM events ORDER BY id DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryEvents(_statement);
  }

  /**
   * Columns are found by name, so this mapper fits any SELECT * on events and throws if a column
   * is missing; a NULL event_time becomes a null Date. The cursor is closed and the pooled query
   * released in finally.
   */
  private List<Event> queryEvents(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("event_type");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("event_text");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("event_time");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        _item = new Event();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setText(_cursor.getString(_cursorIndexOfText));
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
