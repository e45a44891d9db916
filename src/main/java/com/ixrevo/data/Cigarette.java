/*
 * Room entity for the cigarette table, with one row per recorded cigarette. The row is keyed by
 * its timestamp Date. id, the server id, config type, flags and band time are plain columns. The
 * DAO divides timestamp by 1000 before applying 'unixepoch', so it is stored as epoch
 * milliseconds.
 */
package com.ixrevo.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "cigarette")
public class Cigarette
{
    public static final String TABLE_NAME = "cigarette";
    public static final String TIMESTAMP = "timestamp";


    private int id;

    @ColumnInfo(name = "cigarette_server_id")
    private String cigaretteServerId;

    @ColumnInfo(name = "config_type")
    private String configType;

    @ColumnInfo(name = "is_pds")
    private boolean isPDS;

    @ColumnInfo(name = "is_confirmed")
    private boolean isConfirmed = false;

    @ColumnInfo (name = "band_time")
    private int bandTime;


    public int getId() {return id;}

    public void setBandTime(int bandTime) {
        this.bandTime = bandTime;
    }

    public int getBandTime() {
        return bandTime;
    }


    public void setId(int id) {
        this.id = id;
    }
    public String getCigaretteServerId()
    {
        return this.cigaretteServerId;
    }
    public void setCigaretteServerId(String serverId)
    {
        this.cigaretteServerId = serverId;
    }


    public String getConfigType()
    {
        return this.configType;
    }
    public void setConfigType(String configType)
    {
        this.configType = configType;
    }


    public boolean isPDS()
    {
        return this.isPDS;
    }
    public void setPDS(boolean ispds)
    {
        this.isPDS = ispds;
    }


    /**
     * Being the primary key, timestamp must be unique. With insertAll's IGNORE strategy, a second
     * cigarette with the same Date is dropped without error.
     */
    @ColumnInfo (name = TIMESTAMP)
    @PrimaryKey
    private Date timestamp;

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Overload for epoch values; conversion goes through DateTypeConverter.toDate.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = DateTypeConverter.toDate(timestamp);
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

}
