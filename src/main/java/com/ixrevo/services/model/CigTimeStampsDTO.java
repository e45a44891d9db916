/*
 * Wraps a list of timestamps under the JSON key cigTimestamps. The getter returns the same list
 * object that was set or parsed, or null when there is none.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class CigTimeStampsDTO {
    @SerializedName("cigTimestamps")
    private List<Date> cigTimestamps = null;

    public List<Date> getCigTimestamps() {
        return cigTimestamps;
    }

    public void setCigTimestamps(List<Date> cigTimestamps) {
        this.cigTimestamps = cigTimestamps;
    }
}
