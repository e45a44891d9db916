/*
 * A tagged message with a time, mapped to the keys message, time and tag. The Date becomes JSON
 * text in whatever date format the Gson instance uses, so both ends must agree on that format.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EventDTO {
    @SerializedName("message")
    private String message = null;

    @SerializedName("time")
    private Date time = null;

    @SerializedName("tag")
    private String tag = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
