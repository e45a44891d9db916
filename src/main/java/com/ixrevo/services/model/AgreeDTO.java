/*
 * Gson body for the consent call, carrying one agree flag; agree(...) sets the flag and returns
 * this for chaining.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class AgreeDTO {
    @SerializedName("agree")
    private Boolean agree = null;

    public AgreeDTO agree(Boolean agree) {
        this.agree = agree;
        return this;
    }

    public Boolean isAgree() {
        return agree;
    }

    public void setAgree(Boolean agree) {
        this.agree = agree;
    }
}
