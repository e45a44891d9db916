/*
 * Holds three token strings, mapped to the keys accessToken, idToken and refreshToken. It is the
 * tokens member of VerifyLoginResponseDTO. None of the strings is decoded or checked here, and
 * each one stays null when its key is absent.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class LoginTokenResponseDTO {
    @SerializedName("accessToken")
    private String accessToken = null;

    @SerializedName("idToken")
    private String idToken = null;

    @SerializedName("refreshToken")
    private String refreshToken = null;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
