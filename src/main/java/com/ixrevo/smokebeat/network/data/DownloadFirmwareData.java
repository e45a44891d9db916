/*
 * Plain mutable holder that pairs an MD5 string with a BandDownloadReq; both fields start null and
 * are only read or written through the accessors.
 */
package com.ixrevo.smokebeat.network.data;

import com.ixrevo.services.model.BandDownloadReq;

public class DownloadFirmwareData {
    private String MD5;
    private BandDownloadReq dto;

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public BandDownloadReq getDto() {
        return dto;
    }

    public void setDto(BandDownloadReq dto) {
        this.dto = dto;
    }
}
