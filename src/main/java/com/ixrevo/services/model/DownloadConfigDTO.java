/*
 * Holds a single string read from or written to the JSON key configuration. The class neither
 * parses nor checks its contents.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class DownloadConfigDTO {
    @SerializedName("configuration")
    private String configuration = null;

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }
}
