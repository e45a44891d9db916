/*
 * A value holder for one sensor sample: axis values Kx, Ky and Kz, a time Kt, and a type label.
 * GeneralUtils.createSensorData fills it using the scale constants below, and getAsJSON turns it
 * into a server record.
 */
package com.ixrevo.smokebeat.utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorData implements Serializable {
    /**
     * Raw axis values are divided by MULTIPLE and raw times are multiplied by DIVIDE_TIME. For
     * example, a raw x of 9810 becomes 0.981.
     */
    public static final float MULTIPLE = 10000f;
    public static final float DIVIDE_TIME = 1000000f;
    private static final String ACC = "ACC";
    private static final String GYRO = "GYRO";
    private float kx, ky, kz, kt;
    private String type;

    /**
     * The keys are "x", "y", "z", "t" and "type". A null type leaves the "type" key out.
     */
    public JSONObject getAsJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("x", kx);
            obj.put("y", ky);
            obj.put("z", kz);
            obj.put("t", kt);
            obj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getAsString() {
        return kx + "," + ky + "," + kz + "," + kt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getKt() {
        return kt;
    }

    public void setKt(float kt) {
        this.kt = kt;
    }

    public float getKx() {
        return kx;
    }

    public void setKx(float kx) {
        this.kx = kx;
    }

    public float getKy() {
        return ky;
    }

    public void setKy(float ky) {
        this.ky = ky;
    }

    public float getKz() {
        return kz;
    }

    public void setKz(float kz) {
        this.kz = kz;
    }
}
