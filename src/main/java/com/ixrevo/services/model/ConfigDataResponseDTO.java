/*
 * Top-level configuration that bundles the app switches (AppConfigurationDTO), the SERFConfigDTO
 * settings, a list of PointDTO locations, a WorkHomeResponse, two Integers and a
 * HeartbeatConfigDTO, each read from the key in its annotation. Gson parses each nested object
 * into its own class, so a reader reaches the heartbeat threshold through
 * getHeartbeatConfig().getThreshold(). That chain throws NullPointerException when heartbeatConfig
 * was absent.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigDataResponseDTO {
    @SerializedName("conf")
    private AppConfigurationDTO conf = null;

    @SerializedName("serfConfiguration")
    private SERFConfigDTO serfConfiguration = null;

    /**
     * This is null when the key is missing, which is different from the empty list produced when
     * the JSON carries [].
     */
    @SerializedName("locations")
    private List<PointDTO> locations = null;

    @SerializedName("workHome")
    private WorkHomeResponse workHome = null;

    /**
     * Boxed so that an absent key stays null; assigning a null value to an int throws
     * NullPointerException. The same applies to required below.
     */
    @SerializedName("externalGoal")
    private Integer externalGoal = null;

    @SerializedName("required")
    private Integer required = null;

    @SerializedName("heartbeatConfig")
    private HeartbeatConfigDTO heartbeatConfig = null;

    public AppConfigurationDTO getConf() {
        return conf;
    }

    public void setConf(AppConfigurationDTO conf) {
        this.conf = conf;
    }

    public SERFConfigDTO getSerfConfiguration() {
        return serfConfiguration;
    }

    public void setSerfConfiguration(SERFConfigDTO serfConfiguration) {
        this.serfConfiguration = serfConfiguration;
    }

    public List<PointDTO> getLocations() {
        return locations;
    }

    public void setLocations(List<PointDTO> locations) {
        this.locations = locations;
    }

    public WorkHomeResponse getWorkHome() {
        return workHome;
    }

    public void setWorkHome(WorkHomeResponse workHome) {
        this.workHome = workHome;
    }

    public Integer getExternalGoal() {
        return externalGoal;
    }

    public void setExternalGoal(Integer externalGoal) {
        this.externalGoal = externalGoal;
    }

    public Integer getRequired() {
        return required;
    }

    public void setRequired(Integer required) {
        this.required = required;
    }

    public HeartbeatConfigDTO getHeartbeatConfig() {
        return heartbeatConfig;
    }

    public void setHeartbeatConfig(HeartbeatConfigDTO heartbeatConfig) {
        this.heartbeatConfig = heartbeatConfig;
    }

    /** Named by UserConfig.getUserType (no caller); no constant is used anywhere. */
    public enum UserTypeEnum {
    }
}
