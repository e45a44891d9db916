/*
 * Holds one Room database for the process, built on the first call, and hands out the DAOs for the
 * cigarette and events tables. The synchronized check in getAppDatabase means concurrent first
 * calls still build only one instance.
 */
package com.ixrevo.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

/**
 * Room finds the implementation, AppDatabase_Impl, by name. Main-thread queries are allowed
 * because the screens and statistics read the tables synchronously.
 */
@Database(entities = {Cigarette.class, Event.class}, version = 5, exportSchema = false)
@TypeConverters(DateTypeConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DB_NAME = "smokebeat-database";
    private static AppDatabase instance;

    public abstract CigaretteDao cigaretteDao();

    public abstract EventDao eventDao();

    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (instance == null) {
            // The application context is used so that the shared instance keeps no screen alive.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
