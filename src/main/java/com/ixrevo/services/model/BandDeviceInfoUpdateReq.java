/*
 * Carries the band's identity strings and its install status as a JSON body, with one field per
 * annotated key. Three fields also have setters that return this, so a request can be built in one
 * expression, such as new
 * BandDeviceInfoUpdateReq().firmwareRevision(f).serialNo(s).bandDeviceStatus(BandDeviceStatusEnum.INSTALLED).
 * The other three fields have only the void setters.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class BandDeviceInfoUpdateReq {
    /**
     * Every field starts at null and keeps that value until a setter or a chained call stores
     * something.
     */
    @SerializedName("manufacturerName")
    private String manufacturerName = null;

    @SerializedName("hardwareRevision")
    private String hardwareRevision = null;

    @SerializedName("firmwareRevision")
    private String firmwareRevision = null;

    @SerializedName("serialNo")
    private String serialNo = null;

    @SerializedName("modelNumber")
    private String modelNumber = null;

    @SerializedName("bandDeviceStatus")
    private BandDeviceStatusEnum bandDeviceStatus = null;

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    /**
     * Stores the value as setFirmwareRevision does, but returns this so that calls can be chained.
     */
    public BandDeviceInfoUpdateReq firmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
        return this;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public BandDeviceInfoUpdateReq serialNo(String serialNo) {
        this.serialNo = serialNo;
        return this;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public BandDeviceInfoUpdateReq bandDeviceStatus(BandDeviceStatusEnum bandDeviceStatus) {
        this.bandDeviceStatus = bandDeviceStatus;
        return this;
    }

    public BandDeviceStatusEnum getBandDeviceStatus() {
        return bandDeviceStatus;
    }

    public void setBandDeviceStatus(BandDeviceStatusEnum bandDeviceStatus) {
        this.bandDeviceStatus = bandDeviceStatus;
    }

    /**
     * INSTALLED is the only constant. Under Gson's default enum handling it is written as the
     * string INSTALLED, and any other name in parsed JSON yields null.
     */
    public enum BandDeviceStatusEnum {
        INSTALLED
    }
}
