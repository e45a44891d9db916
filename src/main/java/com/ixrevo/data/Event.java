package com.ixrevo.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "events")
public class Event {

    /**
     * An id of 0 means the event is not yet stored; EventDao_Impl binds it through nullif so that
     * SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "event_type")
    private String type;

    @ColumnInfo(name = "event_text")
    private String text;

    @ColumnInfo(name = "event_time")
    private Date timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Takes epoch milliseconds, the same unit the event_time column holds.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = DateTypeConverter.toDate(timestamp);
    }
}
