/*
 * Describes the phone by manufacturer, model, version name and Android SDK level.
 * PhoneVerificationTokenDTO sends it as its deviceInfo member.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoDTO {
    @SerializedName("manufacturer")
    private String manufacturer = null;

    @SerializedName("model")
    private String model = null;

    @SerializedName("versionName")
    private String versionName = null;

    /**
     * An Integer rather than an int so the field can stay null. Gson writes it as a JSON number
     * such as 26, not as a string.
     */
    @SerializedName("androidSDKVersion")
    private Integer androidSDKVersion = null;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getAndroidSDKVersion() {
        return androidSDKVersion;
    }

    public void setAndroidSDKVersion(Integer androidSDKVersion) {
        this.androidSDKVersion = androidSDKVersion;
    }
}
