/*
 * Holds four per-category counts (work, home, commuting, other) and a list of points, and keeps
 * the counts in the app's shared preferences. The constructor loads the last stored counts.
 * setStatistics overwrites them from a server response and writes them straight back, so the
 * stored values match the last response applied. The locations list is kept in memory only and is
 * never stored or read back here.
 */
package com.ixrevo.statistics;

import android.content.SharedPreferences;

import com.ixrevo.services.model.PointDTO;
import com.ixrevo.services.model.WorkHomeResponse;
import com.ixrevo.smokebeat.MyApp;

import java.util.ArrayList;
import java.util.List;

import ixrevo.com.comutils.extensions.ExtensionsKt;

public class SmokingStatistics {

    public int work;
    public int home;
    public int commuting;
    public int other;

    public List<PointDTO> locations = new ArrayList<>();
    private final String STATISTICS_WORK = "statistics_work";
    private final String STATISTICS_HOME = "statistics_HOME";
    private final String STATISTICS_COMMUTING = "statistics_commuting";
    private final String STATISTICS_OTHER = "statistics_other";

    /**
     * Package-private. Because it reads on construction, a new instance starts with the last
     * persisted counts.
     */
    SmokingStatistics() {
        read();
    }

    public void setStatistics(WorkHomeResponse workHomeResponse) {
        this.home = workHomeResponse.getHome();
        this.work = workHomeResponse.getWork();
        this.commuting = workHomeResponse.getCommuting();
        this.other = workHomeResponse.getOther();

        store();
    }

    public void setLocations(List<PointDTO> locations) {
        this.locations = locations;
    }

    /**
     * All four counts go into one editor and are applied together, so the stored set always comes
     * from a single response.
     */
    private void store() {
        ExtensionsKt.getEditor(MyApp.instance)
                .putInt(STATISTICS_WORK, work)
                .putInt(STATISTICS_HOME, home)
                .putInt(STATISTICS_COMMUTING, commuting)
                .putInt(STATISTICS_OTHER, other)
                .apply();
    }

    /**
     * Missing keys fall back to 0, so before any store every count reads as 0.
     */
    private void read() {
        SharedPreferences prefs = ExtensionsKt.getPrefs(MyApp.instance);
        work = prefs.getInt(STATISTICS_WORK, 0);
        home = prefs.getInt(STATISTICS_HOME, 0);
        commuting = prefs.getInt(STATISTICS_COMMUTING, 0);
        other = prefs.getInt(STATISTICS_OTHER, 0);
    }
}
