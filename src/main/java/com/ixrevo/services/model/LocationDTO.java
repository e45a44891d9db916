/*
 * One position fix: latitude and longitude as Doubles plus a Date, under the keys lat, lon and
 * time. Values are not range-checked, so a latitude outside -90 to 90 passes through unchanged.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LocationDTO {
    @SerializedName("lat")
    private Double lat = null;

    @SerializedName("lon")
    private Double lon = null;

    @SerializedName("time")
    private Date time = null;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
