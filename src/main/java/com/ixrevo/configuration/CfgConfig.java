/*
 * Keeps a configuration JSON object and its name in the app preferences. update reads the name
 * from the "cfgName" key and stores the whole object as text. The getters read the preferences
 * again on every call, and fall back to the value held in memory.
 */
package com.ixrevo.configuration;

import com.ixrevo.smokebeat.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import ixrevo.com.comutils.extensions.ExtensionsKt;

/**
 * Class which hold the configuration file data and its name, kept in the app preferences.
 */

public class CfgConfig {

    private static final String CFG_FILE = "cfg_file";
    private static final String CFG_NAME = "cfgName";

    private String cfgData = "";
    private String cfgName = "";

    public String getCfgData() {
        // The preferences are read on each call, so data stored by update is returned here even
        // through a different instance.
        cfgData = ExtensionsKt.getPrefs(MyApp.instance).getString(CFG_FILE, cfgData);

        return cfgData;
    }

    public String getCfgName() {
        cfgName = ExtensionsKt.getPrefs(MyApp.instance).getString(CFG_NAME, cfgData);
        return cfgName;
    }

    private void storeSelf() {
        ExtensionsKt.getEditor(MyApp.instance).putString(CFG_FILE, cfgData).putString(CFG_NAME, cfgName).apply();
    }

    public void update(JSONObject obj) {

        try {
            // If "cfgName" is missing or is not a string, the previous name is kept, and the data
            // is still stored.
            cfgName = (String) obj.get("cfgName");
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }

        cfgData = obj.toString();
        storeSelf();
    }
}
