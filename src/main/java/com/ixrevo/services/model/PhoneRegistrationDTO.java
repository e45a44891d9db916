/*
 * Body holding one phone number string under the key phoneNum. No number format is checked.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class PhoneRegistrationDTO {
    @SerializedName("phoneNum")
    private String phoneNum = null;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
