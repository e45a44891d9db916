/*
 * Heartbeat settings nested in ConfigDataResponseDTO: three Integers (hboffset, hbreport, numSamp)
 * and a Double threshold, each read from its annotated key.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class HeartbeatConfigDTO {
    @SerializedName("hboffset")
    private Integer hboffset = null;

    @SerializedName("hbreport")
    private Integer hbreport = null;

    @SerializedName("numSamp")
    private Integer numSamp = null;

    /**
     * A Double rather than an Integer, so a fractional value such as 0.5 survives parsing. Like
     * the other fields, it is null when its key is absent.
     */
    @SerializedName("threshold")
    private Double threshold = null;

    public Integer getHboffset() {
        return hboffset;
    }

    public void setHboffset(Integer hboffset) {
        this.hboffset = hboffset;
    }

    public Integer getHbreport() {
        return hbreport;
    }

    public void setHbreport(Integer hbreport) {
        this.hbreport = hbreport;
    }

    public Integer getNumSamp() {
        return numSamp;
    }

    public void setNumSamp(Integer numSamp) {
        this.numSamp = numSamp;
    }

    public Double getThreshold() {
        return threshold;
    }

    public void setThreshold(Double threshold) {
        this.threshold = threshold;
    }
}
