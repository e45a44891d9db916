/*
 * Holds the heartbeat settings, taken either from the server DTO or from the individual setters,
 * and turns the offset, report and threshold into a JSON string. numStamp is stored but is not
 * written to the JSON.
 */
package com.ixrevo.configuration;

import com.ixrevo.services.model.HeartbeatConfigDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which hold the heart beat configuration values.
 */

public class HeartBeatConfig {
    private final String HB_OFFSET = "hboffset";
    private final String HB_REPORT = "hbreport";
    private final String THRESHOLD = "threshold";

    private boolean isRunning = false;
    private int hbOffset = 0;
    private int hbReport = 0;
    private int numStamp = 0;
    private Double threshold = 0.0D;

    public void setHeartBeatValues(HeartbeatConfigDTO heartbeatConfigDTO) {
        hbOffset = heartbeatConfigDTO.getHboffset();
        hbReport = heartbeatConfigDTO.getHbreport();
        numStamp = heartbeatConfigDTO.getNumSamp();
        // A null threshold becomes 0.0.
        threshold = heartbeatConfigDTO.getThreshold() == null ? 0.0D : heartbeatConfigDTO.getThreshold().doubleValue();
    }

    /**
     * For example, an offset of 5, a report of 10 and a threshold of 0.5 give an object with
     * hboffset 5, hbreport 10 and threshold 0.5.
     */
    public String getAsJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(HB_OFFSET, hbOffset);
            obj.put(HB_REPORT, hbReport);
            obj.put(THRESHOLD, threshold);

        } catch (JSONException e) {
            e.printStackTrace();
            // If JSON building fails, an empty string is returned instead of an object.
            return "";
        }

        return obj.toString();
    }

    public int getHbReport() {
        return hbReport;
    }


    public void setHbOffset(int hbOffset) {
        this.hbOffset = hbOffset;
    }

    public void setHbReport(int hbReport) {
        this.hbReport = hbReport;
    }

    public void setNumStamp(int numStamp) {
        this.numStamp = numStamp;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }
}
