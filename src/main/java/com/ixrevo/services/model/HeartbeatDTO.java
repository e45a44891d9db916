/*
 * One heartbeat report: battery level, a charging flag, separate phone and watch times, a Double
 * hbvalue and a time zone string, each mapped to its annotated key. Every field is boxed and
 * starts at null, so any value that was never set stays null.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class HeartbeatDTO {
    @SerializedName("batteryLevel")
    private Integer batteryLevel = null;

    /**
     * The field and its key are both named isCharging, which is why the getter is named
     * isIsCharging.
     */
    @SerializedName("isCharging")
    private Boolean isCharging = null;

    @SerializedName("mobileTime")
    private Date mobileTime = null;

    @SerializedName("watchTime")
    private Date watchTime = null;

    @SerializedName("hbvalue")
    private Double hbvalue = null;

    /**
     * Kept as free text; this class checks no time zone format.
     */
    @SerializedName("timezone")
    private String timezone = null;

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Stores the value as setIsCharging does, but returns this so that calls can be chained.
     */
    public HeartbeatDTO isCharging(Boolean isCharging) {
        this.isCharging = isCharging;
        return this;
    }

    public Boolean isIsCharging() {
        return isCharging;
    }

    public void setIsCharging(Boolean isCharging) {
        this.isCharging = isCharging;
    }

    public Date getMobileTime() {
        return mobileTime;
    }

    public void setMobileTime(Date mobileTime) {
        this.mobileTime = mobileTime;
    }

    public Date getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(Date watchTime) {
        this.watchTime = watchTime;
    }

    public Double getHbvalue() {
        return hbvalue;
    }

    public void setHbvalue(Double hbvalue) {
        this.hbvalue = hbvalue;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
