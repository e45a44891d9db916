/*
 * Error body holding an HTTP status and an exception code, both kept as strings under httpStatus
 * and exceptionCode. Because the status is a String, this class never compares it as a number.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class RestfulError {
    @SerializedName("httpStatus")
    private String httpStatus = null;

    @SerializedName("exceptionCode")
    private String exceptionCode = null;

    public String getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(String httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * Builds readable text from both fields, for example RestfulError{httpStatus=400,
     * exceptionCode=null}. A field that is null prints as null.
     */
    @Override
    public String toString() {
        return "RestfulError{httpStatus=" + httpStatus + ", exceptionCode=" + exceptionCode + "}";
    }
}
