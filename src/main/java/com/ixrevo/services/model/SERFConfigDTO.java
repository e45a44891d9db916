/*
 * Settings nested in ConfigDataResponseDTO as serfConfiguration. It holds five Integers
 * (emotional, rational, financial, social, acmnum), six Boolean switches (tod, location,
 * cigPercentage, dailyTip, calendar, acm) and two strings (userType, acmtext), each read from its
 * annotated key.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class SERFConfigDTO {
    /**
     * The Integers are stored exactly as sent. No range or total is enforced, so values such as 3,
     * 1, 0 and 2 pass through unchanged.
     */
    @SerializedName("emotional")
    private Integer emotional = null;

    @SerializedName("rational")
    private Integer rational = null;

    @SerializedName("financial")
    private Integer financial = null;

    @SerializedName("social")
    private Integer social = null;

    /**
     * The Boolean getters are named isX but return a boxed Boolean. A null from an absent key
     * throws NullPointerException when unboxed in a condition, so test it with
     * Boolean.TRUE.equals(...).
     */
    @SerializedName("tod")
    private Boolean tod = null;

    @SerializedName("location")
    private Boolean location = null;

    @SerializedName("cigPercentage")
    private Boolean cigPercentage = null;

    @SerializedName("dailyTip")
    private Boolean dailyTip = null;

    @SerializedName("calendar")
    private Boolean calendar = null;

    /**
     * Kept as a raw String, so any value in the JSON is accepted without checking.
     */
    @SerializedName("userType")
    private String userType = null;

    /**
     * Stored separately from acm and acmtext. Nothing here ties the three together, so one can be
     * set while the others stay null.
     */
    @SerializedName("acmnum")
    private Integer acmnum = null;

    @SerializedName("acm")
    private Boolean acm = null;

    @SerializedName("acmtext")
    private String acmtext = null;

    public Integer getEmotional() {
        return emotional;
    }

    public void setEmotional(Integer emotional) {
        this.emotional = emotional;
    }

    public Integer getRational() {
        return rational;
    }

    public void setRational(Integer rational) {
        this.rational = rational;
    }

    public Integer getFinancial() {
        return financial;
    }

    public void setFinancial(Integer financial) {
        this.financial = financial;
    }

    public Integer getSocial() {
        return social;
    }

    public void setSocial(Integer social) {
        this.social = social;
    }

    public Boolean isTod() {
        return tod;
    }

    public void setTod(Boolean tod) {
        this.tod = tod;
    }

    public Boolean isLocation() {
        return location;
    }

    public void setLocation(Boolean location) {
        this.location = location;
    }

    public Boolean isCigPercentage() {
        return cigPercentage;
    }

    public void setCigPercentage(Boolean cigPercentage) {
        this.cigPercentage = cigPercentage;
    }

    public Boolean isDailyTip() {
        return dailyTip;
    }

    public void setDailyTip(Boolean dailyTip) {
        this.dailyTip = dailyTip;
    }

    public Boolean isCalendar() {
        return calendar;
    }

    public void setCalendar(Boolean calendar) {
        this.calendar = calendar;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Integer getAcmnum() {
        return acmnum;
    }

    public void setAcmnum(Integer acmnum) {
        this.acmnum = acmnum;
    }

    public Boolean isAcm() {
        return acm;
    }

    public void setAcm(Boolean acm) {
        this.acm = acm;
    }

    public String getAcmtext() {
        return acmtext;
    }

    public void setAcmtext(String acmtext) {
        this.acmtext = acmtext;
    }
}
