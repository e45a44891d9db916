/*
 * Room database for two tables, cigarette and events, at schema version 5. createOpenHelper builds
 * the callbacks that create, drop and validate the tables and record the schema identity hash. The
 * invalidation tracker watches both tables, clearAllTables empties them, and the two DAO
 * implementations are created lazily.
 */
package com.ixrevo.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Both DAO fields are volatile so the double-checked locking in the accessors below publishes a
   * fully built instance.
   */
  private volatile CigaretteDao _cigaretteDao;

  private volatile EventDao _eventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 5 is the schema version. The first hash passed at the end of this call is the same literal
    // that createAllTables writes into room_master_table, so changing one without the other makes
    // the schema check fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key is the nullable timestamp, not id, so two cigarettes with the same
        // timestamp collide.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cigarette` (`id` INTEGER NOT NULL, `cigarette_server_id` TEXT, `config_type` TEXT, `is_pds` INTEGER NOT NULL, `is_confirmed` INTEGER NOT NULL, `band_time` INTEGER NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`timestamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_type` TEXT, `event_text` TEXT, `event_time` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in row 42 so the database can be checked against this
        // schema when it is opened later.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bd946bfc0656809abeb1dff08fddec74\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `cigarette`");
        _db.execSQL("DROP TABLE IF EXISTS `events`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user
        // callbacks run, so both see an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected layout of cigarette after a migration. Each Column takes a name, a type, a
        // not-null flag and a primary-key position, and timestamp's position 1 marks it as the
        // sole key. Any difference from the table actually on disk throws IllegalStateException
        // showing both layouts.
        final HashMap<String, TableInfo.Column> _columnsCigarette = new HashMap<String, TableInfo.Column>(7);
        _columnsCigarette.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsCigarette.put("cigarette_server_id", new TableInfo.Column("cigarette_server_id", "TEXT", false, 0));
        _columnsCigarette.put("config_type", new TableInfo.Column("config_type", "TEXT", false, 0));
        _columnsCigarette.put("is_pds", new TableInfo.Column("is_pds", "INTEGER", true, 0));
        _columnsCigarette.put("is_confirmed", new TableInfo.Column("is_confirmed", "INTEGER", true, 0));
        _columnsCigarette.put("band_time", new TableInfo.Column("band_time", "INTEGER", true, 0));
        _columnsCigarette.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCigarette = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCigarette = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCigarette = new TableInfo("cigarette", _columnsCigarette, _foreignKeysCigarette, _indicesCigarette);
        final TableInfo _existingCigarette = TableInfo.read(_db, "cigarette");
        if (! _infoCigarette.equals(_existingCigarette)) {
          throw new IllegalStateException("Migration didn't properly handle cigarette(com.ixrevo.data.Cigarette).\n"
                  + " Expected:\n" + _infoCigarette + "\n"
                  + " Found:\n" + _existingCigarette);
        }
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(4);
        // In events, id is the primary key (position 1), matching the AUTOINCREMENT column in
        // createAllTables.
        _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEvents.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0));
        _columnsEvents.put("event_text", new TableInfo.Column("event_text", "TEXT", false, 0));
        _columnsEvents.put("event_time", new TableInfo.Column("event_time", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        if (! _infoEvents.equals(_existingEvents)) {
          throw new IllegalStateException("Migration didn't properly handle events(com.ixrevo.data.Event).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
      }
    }, "bd946bfc0656809abeb1dff08fddec74", "9010e94c15b47fb647ad774fa16c376b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are told about changes to these two tables.
    return new InvalidationTracker(this, "cigarette","events");
  }

  @Override
  public void clearAllTables() {
    // This throws if called on the main thread. Both DELETEs run in one transaction, so either
    // both tables are emptied or neither is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cigarette`");
      _db.execSQL("DELETE FROM `events`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL checkpoint and VACUUM reclaim space. VACUUM is skipped
      // while an outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CigaretteDao cigaretteDao() {
    // The fast path avoids locking once the DAO exists. The check is repeated inside synchronized
    // so that only one CigaretteDao_Impl is ever created.
    if (_cigaretteDao != null) {
      return _cigaretteDao;
    } else {
      synchronized(this) {
        if(_cigaretteDao == null) {
          _cigaretteDao = new CigaretteDao_Impl(this);
        }
        return _cigaretteDao;
      }
    }
  }

  @Override
  public EventDao eventDao() {
    // Same lazy double-checked creation as cigaretteDao.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }
}
