/*
 * Request body of three strings, sent under the keys curVersion, lang and deviceType. Nothing here
 * checks their format, and each field stays null until its setter runs.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class ConfigDataRequestDTO {
    @SerializedName("curVersion")
    private String curVersion = null;

    @SerializedName("lang")
    private String lang = null;

    @SerializedName("deviceType")
    private String deviceType = null;

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
