/*
 * Saves a whole JSONObject as one string under the "cfg" key in the "smokebeat" preferences, using
 * a synchronous commit().
 */
package com.ixrevo.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class WatchConfig {

    private final static String CFG_NAME = "cfg";

    public static void saveCFG(Context context, JSONObject cfg) {
        SharedPreferences.Editor userPrefs = context.getSharedPreferences("smokebeat", Context.MODE_PRIVATE).edit();

        userPrefs.putString(CFG_NAME, cfg.toString());
        userPrefs.commit();
    }
}
