/*
 * Request body with a single field, the band's hand side taken from HandVersion, sent under the
 * key handVersion.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class BandDownloadReq {
    @SerializedName("handVersion")
    private HandVersion handVersion = null;

    public HandVersion getHandVersion() {
        return handVersion;
    }

    public void setHandVersion(HandVersion handVersion) {
        this.handVersion = handVersion;
    }
}
