/*
 * Holds eight boxed Boolean switches that ConfigDataResponseDTO exposes as conf. Gson fills each
 * field from the JSON key named in its SerializedName annotation, and the setters let code build
 * or change one by hand.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class AppConfigurationDTO {
    /**
     * Each field starts at null, so a key absent from the parsed JSON stays null rather than
     * becoming false.
     */
    @SerializedName("log")
    private Boolean log = null;

    @SerializedName("sendpds")
    private Boolean sendpds = null;

    @SerializedName("afterCigQuestionEn")
    private Boolean afterCigQuestionEn = null;

    @SerializedName("afterCigQuestionState")
    private Boolean afterCigQuestionState = null;

    @SerializedName("logToFile")
    private Boolean logToFile = null;

    @SerializedName("logButton")
    private Boolean logButton = null;

    @SerializedName("sendLogFile")
    private Boolean sendLogFile = null;

    @SerializedName("sendWearLogFile")
    private Boolean sendWearLogFile = null;

    /**
     * Each getter returns the Boolean exactly as stored. Writing if (conf.isLog()) unboxes it and
     * throws NullPointerException when the value is null, while Boolean.TRUE.equals(conf.isLog())
     * treats a missing key as false.
     */
    public Boolean isLog() {
        return log;
    }

    public void setLog(Boolean log) {
        this.log = log;
    }

    public Boolean isSendpds() {
        return sendpds;
    }

    public void setSendpds(Boolean sendpds) {
        this.sendpds = sendpds;
    }

    public Boolean isAfterCigQuestionEn() {
        return afterCigQuestionEn;
    }

    public void setAfterCigQuestionEn(Boolean afterCigQuestionEn) {
        this.afterCigQuestionEn = afterCigQuestionEn;
    }

    public Boolean isAfterCigQuestionState() {
        return afterCigQuestionState;
    }

    public void setAfterCigQuestionState(Boolean afterCigQuestionState) {
        this.afterCigQuestionState = afterCigQuestionState;
    }

    public Boolean isLogToFile() {
        return logToFile;
    }

    public void setLogToFile(Boolean logToFile) {
        this.logToFile = logToFile;
    }

    public Boolean isLogButton() {
        return logButton;
    }

    public void setLogButton(Boolean logButton) {
        this.logButton = logButton;
    }

    public Boolean isSendLogFile() {
        return sendLogFile;
    }

    public void setSendLogFile(Boolean sendLogFile) {
        this.sendLogFile = sendLogFile;
    }

    public Boolean isSendWearLogFile() {
        return sendWearLogFile;
    }

    public void setSendWearLogFile(Boolean sendWearLogFile) {
        this.sendWearLogFile = sendWearLogFile;
    }
}
