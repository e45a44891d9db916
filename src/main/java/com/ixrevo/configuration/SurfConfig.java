/*
 * Keeps a fixed set of integer, boolean and string settings in the private "smokebeat"
 * SharedPreferences file, one key per setting. setSurfData copies every value from a SERFConfigDTO
 * through the matching setters, and each setter writes its key at once with apply(). Every getter
 * rereads its key and overwrites the matching field, so the fields only echo the last value seen
 * and preferences stay the source of truth. Null is stored as a marker: -1 for integers, "" for
 * strings, and 0 for booleans, with 1 for true and 2 for false. Every call goes through
 * MyApp.instance, so that must be set before any getter or setter runs.
 */
package com.ixrevo.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrevo.services.model.SERFConfigDTO;
import com.ixrevo.smokebeat.MyApp;

public class SurfConfig {

    /**
     * Key for the calendar flag; it sits up here while its getter and setter are further down.
     */
    private static final String CALENDAR = "calendar_serf" ;

    /**
     * These fields are not read back by the getters, which always reload from preferences, so
     * changing a field directly has no lasting effect.
     */
    private Integer rational = null;
    private Integer financial = null;
    private Integer social = null;
    private Boolean tod = null;
    private Boolean location = null;
    private Boolean cigPercentage = null;
    private Boolean dailyTip = null;
    private Boolean calendar = null;
    private String userType = null;
    private Integer acmnum = null;
    private Boolean acm = null;
    private String acmtext = null;

    /**
     * Each setter runs its own edit().apply(), so this makes thirteen separate writes rather than
     * one batch. A null value in the DTO clears the stored setting through that setter's marker
     * (-1, "" or 0).
     */
    public void setSurfData(SERFConfigDTO serfConfigDTO ) {
        this.setEmotional(serfConfigDTO.getEmotional());
        this.setRational(serfConfigDTO.getRational());
        this.setFinancial(serfConfigDTO.getFinancial());
        this.setSocial(serfConfigDTO.getSocial());
        this.setTod(serfConfigDTO.isTod());
        this.setLocation(serfConfigDTO.isLocation());
        this.setCigPercentage(serfConfigDTO.isCigPercentage());
        this.setDailyTip(serfConfigDTO.isDailyTip());
        this.setCalendar(serfConfigDTO.isCalendar());
        this.setUserType(serfConfigDTO.getUserType());
        this.setAcmnum(serfConfigDTO.getAcmnum());
        this.setAcm(serfConfigDTO.isAcm());
        this.setAcmtext(serfConfigDTO.getAcmtext());
    }

    private static final String EMOTIONAL = "emotional_serf";
    private Integer emotional = null;
    /**
     * A missing key reads as the default -1 and becomes null, so "never set" and "set to null"
     * look the same. A real stored value of -1 cannot round-trip either: setEmotional(-1) followed
     * by getEmotional() returns null.
     */
    public Integer getEmotional() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        emotional = cfgPreferences.getInt(EMOTIONAL, -1);
        if (emotional == -1) emotional = null;
        return emotional;
    }

    public void setEmotional(Integer emotional) {
        this.emotional = emotional;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after sees the new value.
        cfgPreferences.edit().putInt(EMOTIONAL, (emotional == null)? -1: emotional).apply();
    }

    private static final String RATIONAL = "rational_serf";
    public Integer getRational() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // Same -1-to-null rule as getEmotional.
        rational = cfgPreferences.getInt(RATIONAL, -1);
        if (rational == -1) rational = null;
        return rational;
    }

    public void setRational(Integer rational) {
        this.rational = rational;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(RATIONAL, (rational == null)? -1: rational).apply();
    }


    private static final String FINANCIAL = "financial_serf";
    public Integer getFinancial() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        financial = cfgPreferences.getInt(FINANCIAL, -1);
        if (financial == -1) financial = null;
        return financial;
    }

    public void setFinancial(Integer financial) {
        this.financial = financial;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(FINANCIAL, (financial == null)? -1: financial).apply();
    }

    private static final String SOCIAL = "social_serf";
    public Integer getSocial() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        social = cfgPreferences.getInt(SOCIAL, -1);
        if (social == -1) social = null;
        return social;
    }

    public void setSocial(Integer social) {
        this.social = social;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(SOCIAL, (social == null)? -1: social).apply();
    }

    private static final String TOD = "tod_serf";
    public Boolean getTod() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // The default 0 means unset, so a missing key gives null, not false.
        tod = convertIntToBool(cfgPreferences.getInt(TOD, 0));
        return tod;
    }

    public void setTod(Boolean tod) {
        this.tod = tod;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // Stores null as 0, true as 1 and false as 2, which lets getTod tell "never set" apart
        // from false.
        cfgPreferences.edit().putInt(TOD, convertBoolToInt(tod)).apply();
    }

    private static final String LOCATION = "locations_serf";
    public Boolean getLocation() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        location = convertIntToBool(cfgPreferences.getInt(LOCATION, 0));
        return location;
    }

    public void setLocation(Boolean location) {
        this.location = location;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(LOCATION, convertBoolToInt(location)).apply();
    }

    private static final String CIGPERCENTAGE = "cigpercentage_serf";
    public Boolean getCigPercentage() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cigPercentage = convertIntToBool(cfgPreferences.getInt(CIGPERCENTAGE, 0));
        return cigPercentage;
    }

    public void setCigPercentage(Boolean cigPercentage) {
        this.cigPercentage = cigPercentage;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(CIGPERCENTAGE, convertBoolToInt(cigPercentage)).apply();
    }

    private static final String DAILYTIP = "dailytip_serf";
    public Boolean getDailyTip() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        dailyTip = convertIntToBool(cfgPreferences.getInt(DAILYTIP, 0));
        return dailyTip;
    }

    public void setDailyTip(Boolean dailyTip) {
        this.dailyTip = dailyTip;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(DAILYTIP, convertBoolToInt(dailyTip)).apply();
    }

    public Boolean getCalendar() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        calendar = convertIntToBool(cfgPreferences.getInt(CALENDAR, 0));
        return calendar;
    }

    public void setCalendar(Boolean calendar) {
        this.calendar = calendar;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(CALENDAR, convertBoolToInt(calendar)).apply();
    }

    private static final String USERTYPE = "usertype_serf";
    public String getUserType() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // An empty stored string and a missing key both give null, so setUserType("") reads back
        // as null.
        userType = cfgPreferences.getString(USERTYPE, "");
        if (userType.equals("")) userType = null;
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // Null is written as "" because the getter maps "" back to null.
        cfgPreferences.edit().putString(USERTYPE, (userType == null)? "": userType).apply();
    }

    private static final String ACMNUM = "acmnum_serf";
    public Integer getAcmnum() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // Same -1-to-null rule as getEmotional, so an acmnum of -1 reads back as null.
        acmnum = cfgPreferences.getInt(ACMNUM, -1);
        if (acmnum == -1) acmnum = null;
        return acmnum;
    }

    public void setAcmnum(Integer acmnum) {
        this.acmnum = acmnum;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(ACMNUM, (acmnum == null)? -1: acmnum).apply();
    }

    private static final String ACM = "acm_serf";
    public Boolean getAcm() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        acm = convertIntToBool(cfgPreferences.getInt(ACM, 0));
        return acm;
    }

    public void setAcm(Boolean acm) {
        this.acm = acm;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putInt(ACM, convertBoolToInt(acm)).apply();
    }

    private static final String ACMTEXT = "acmtext_serf";
    public String getAcmtext() {
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        // As with getUserType, an empty string and a missing key both read back as null.
        acmtext = cfgPreferences.getString(ACMTEXT, "");
        if (acmtext.equals("")) acmtext = null;
        return acmtext;
    }

    public void setAcmtext(String acmtext) {
        this.acmtext = acmtext;
        SharedPreferences cfgPreferences = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
        cfgPreferences.edit().putString(ACMTEXT, (acmtext == null)? "": acmtext).apply();
    }

    // Stored as 0 = unset, 1 = true, 2 = false
    private Boolean convertIntToBool(int i) {
        // Any value other than 1 or 2, including the unset marker 0, leaves rc null.
        Boolean rc = null;
        switch (i) {
            case 1:
                rc = true;
                break;
            case 2:
                rc = false;
                break;
        }
        return rc;
    }

    /**
     * Inverse of convertIntToBool, so every Boolean round-trips: null→0→null, true→1→true,
     * false→2→false.
     */
    private int convertBoolToInt(Boolean b) {
        if (b == null)  return 0;
        else            return (b)? 1:2;
    }

}
