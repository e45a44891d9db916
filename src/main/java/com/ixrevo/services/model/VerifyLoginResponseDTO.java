/*
 * Result of a login verification: a nested LoginTokenResponseDTO with the three tokens, a
 * generated access user and key as strings, and a numeric uid, each under its annotated key. The
 * access token is read as getTokens().getAccessToken(), which throws NullPointerException when
 * tokens is absent.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class VerifyLoginResponseDTO {
    @SerializedName("tokens")
    private LoginTokenResponseDTO tokens = null;

    @SerializedName("generatedAccessUser")
    private String generatedAccessUser = null;

    @SerializedName("generatedAccessKey")
    private String generatedAccessKey = null;

    /**
     * A Long, so an id beyond the int range, such as 3000000000, still fits. It is null when uid
     * is missing.
     */
    @SerializedName("uid")
    private Long uid = null;

    public LoginTokenResponseDTO getTokens() {
        return tokens;
    }

    public void setTokens(LoginTokenResponseDTO tokens) {
        this.tokens = tokens;
    }

    public String getGeneratedAccessUser() {
        return generatedAccessUser;
    }

    public void setGeneratedAccessUser(String generatedAccessUser) {
        this.generatedAccessUser = generatedAccessUser;
    }

    public String getGeneratedAccessKey() {
        return generatedAccessKey;
    }

    public void setGeneratedAccessKey(String generatedAccessKey) {
        this.generatedAccessKey = generatedAccessKey;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
