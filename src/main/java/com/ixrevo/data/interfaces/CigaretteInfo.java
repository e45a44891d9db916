package com.ixrevo.data.interfaces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import ixrevo.com.comutils.logger.Logger;

/**
 * One finished cigarette session as the watch or band reports it: its time, the number of puffs
 * and the measurements of each puff.
 */
public class CigaretteInfo {
    private Date currentTime;
    private int numOfPufs;
    private PuffInfo[] puffs;

    public CigaretteInfo() {
        this(0, null);
    }

    /**
     * A session that starts now.
     */
    public CigaretteInfo(int numOfPufs, PuffInfo[] puffs) {
        this.currentTime = new Date();
        this.numOfPufs = numOfPufs;
        this.puffs = puffs;
    }

    /**
     * Reads "currentTime" (epoch milliseconds), "numOfPufs" and the "puffs" array; a key that is
     * missing keeps the value already held.
     */
    public void loadFromJSON(JSONObject jsonObject) {
        try {
            if (jsonObject.has("currentTime")) {
                currentTime = new Date(jsonObject.getLong("currentTime"));
            }
            numOfPufs = jsonObject.optInt("numOfPufs", numOfPufs);
            JSONArray jsonPuffs = jsonObject.optJSONArray("puffs");
            if (jsonPuffs != null) {
                puffs = new PuffInfo[jsonPuffs.length()];
                for (int i = 0; i < jsonPuffs.length(); i++) {
                    puffs[i] = new PuffInfo();
                    puffs[i].objectFromJSON(jsonPuffs.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            Logger.d("CigaretteInfo loadFromJSON error " + e.getMessage());
        }
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public int getNumOfPufs() {
        return numOfPufs;
    }

    public PuffInfo[] getPuffs() {
        return puffs;
    }
}
