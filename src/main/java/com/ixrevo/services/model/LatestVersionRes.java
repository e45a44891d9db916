/*
 * Describes the newest band firmware with a version string and a file checksum string, both taken
 * from their annotated keys. Neither string is parsed here, so comparing versions or checking the
 * checksum is left to whoever reads them.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class LatestVersionRes {
    @SerializedName("latestBandFirmwareVersion")
    private String latestBandFirmwareVersion = null;

    @SerializedName("fileCheckSum")
    private String fileCheckSum = null;

    public String getLatestBandFirmwareVersion() {
        return latestBandFirmwareVersion;
    }

    public void setLatestBandFirmwareVersion(String latestBandFirmwareVersion) {
        this.latestBandFirmwareVersion = latestBandFirmwareVersion;
    }

    public String getFileCheckSum() {
        return fileCheckSum;
    }

    public void setFileCheckSum(String fileCheckSum) {
        this.fileCheckSum = fileCheckSum;
    }
}
