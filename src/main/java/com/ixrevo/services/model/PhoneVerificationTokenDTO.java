/*
 * Pairs a phone number with its verification code and a nested DeviceInfoDTO describing the phone,
 * under the keys phoneNum, verificationCode and deviceInfo. The code is kept as a String, so a
 * code with leading zeros such as 0123 survives unchanged.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class PhoneVerificationTokenDTO {
    @SerializedName("phoneNum")
    private String phoneNum = null;

    @SerializedName("verificationCode")
    private String verificationCode = null;

    @SerializedName("deviceInfo")
    private DeviceInfoDTO deviceInfo = null;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public DeviceInfoDTO getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoDTO deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
