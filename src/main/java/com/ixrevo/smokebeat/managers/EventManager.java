/*
 * Records app events in the local database and can also ask SyncService to send them to the
 * server. Inserts run in order on one background thread: it trims the oldest rows once the table
 * holds 5000, writes the row, then sends ACTION_EVENT_HAPPEND as a local broadcast. The EventDao
 * methods just forward to the database's own DAO on the caller's thread.
 */
package com.ixrevo.smokebeat.managers;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrevo.data.AppDatabase;
import com.ixrevo.data.Event;
import com.ixrevo.data.EventDao;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.MyApp;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EventManager implements EventDao {

    public final static String ACTION_EVENT_HAPPEND = "event_happend";

    public final static String EVENT_CIG = "cigarette";
    public final static String EVENT_CIG_FINISHED = "cigarette finished";
    public final static String EVENT_CIG_PDS_FINISHED = "pds finished";
    public final static String EVENT_PUFF = "puff";
    public final static String EVENT_HEARTBEAT = "heartbeat";
    public final static String EVENT_LOCATION = "location";
    public final static String EVENT_NEW_CFG = "new_cfg";
    public final static String EVENT_SEND_LOG = "log";
    public final static String EVENT_SEND_WEAR_LOG = "wear_log";
    private static final int MAX_NUM_OF_RECORDS = 5000;
    private static final int NUM_OF_RECORDS_TO_DELETE = 1000;
    private static EventManager instance;
    /**
     * With one thread, the count, trim and insert of one event all finish before the next event
     * starts, so two inserts cannot both see the table as under the limit.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private EventManager() {

    }

    public static EventManager getInstance() {
        if (instance == null)
            instance = new EventManager();

        return instance;
    }

    /**
     * The insert is only queued, so the service may start before the row is written; the event
     * type and text travel in the intent extras rather than being read back from the database.
     */
    public void insertEventEndSendToServer(final String eventType, final long timeStamp, final String text) {
        insertEvent(eventType, timeStamp, text);

        Intent serviceIntent = new Intent(MyApp.instance, SyncService.class);
        serviceIntent.setAction("send_event");
        serviceIntent.putExtra("event_data_tag", eventType);
        serviceIntent.putExtra("event_data", text);
        ContextCompat.startForegroundService(MyApp.instance, serviceIntent);
    }

    public void insertEvent(final String eventType, final long timeStamp, final String text) {
        final Event event = new Event();
        event.setType(eventType);
        event.setTimestamp(timeStamp);
        event.setText(text);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int numOfRows = countEvents();
                // At 5000 rows the 1000 rows with the lowest ids are removed before the insert,
                // which leaves 4001 rows.
                if (numOfRows >= MAX_NUM_OF_RECORDS) {
                    delete();
                }
                insertAll(event);
                Intent intent = new Intent(ACTION_EVENT_HAPPEND);
                // Sent after the row is written, so a receiver that queries the table sees the new
                // event.
                LocalBroadcastManager.getInstance(MyApp.instance).sendBroadcast(intent);
            }
        });
    }

    @Override
    public List<Event> getAll() {
        return AppDatabase.getAppDatabase(MyApp.instance).eventDao().getAll();
    }

    @Override
    public int countEvents() {
        return AppDatabase.getAppDatabase(MyApp.instance).eventDao().countEvents();
    }

    @Override
    public List<Event> getLastEvents(int count) {
        return AppDatabase.getAppDatabase(MyApp.instance).eventDao().getLastEvents(count);
    }

    @Override
    public List<Event> getLastEvents() {
        return AppDatabase.getAppDatabase(MyApp.instance).eventDao().getLastEvents();
    }

    @Override
    public void insertAll(Event... events) {
        AppDatabase.getAppDatabase(MyApp.instance).eventDao().insertAll(events);
    }

    @Override
    public void delete(Event event) {
        AppDatabase.getAppDatabase(MyApp.instance).eventDao().delete(event);
    }

    @Override
    public void update(Event event) {
        AppDatabase.getAppDatabase(MyApp.instance).eventDao().update(event);
    }

    /**
     * Runs raw SQL on the writable database to remove the NUM_OF_RECORDS_TO_DELETE rows with the
     * smallest ids; it is called only from the executor thread.
     */
    private void delete() {
        AppDatabase.getAppDatabase(MyApp.instance).getOpenHelper().getWritableDatabase().execSQL("DELETE FROM events WHERE id IN ( SELECT id FROM events ORDER BY id ASC LIMIT " + NUM_OF_RECORDS_TO_DELETE + " )");
    }

}
