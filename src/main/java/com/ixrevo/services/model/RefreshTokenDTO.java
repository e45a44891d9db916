/*
 * Carries one refresh token string under the key refreshToken. The chainable refreshToken(String)
 * sets the value and returns this, so new RefreshTokenDTO().refreshToken(t) builds a body in one
 * expression.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenDTO {
    @SerializedName("refreshToken")
    private String refreshToken = null;

    public RefreshTokenDTO refreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
