/*
 * Holds one phone token string under the key phoneToken. This class does not check it.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class TokenDTO {
    @SerializedName("phoneToken")
    private String phoneToken = null;

    public String getPhoneToken() {
        return phoneToken;
    }

    public void setPhoneToken(String phoneToken) {
        this.phoneToken = phoneToken;
    }
}
