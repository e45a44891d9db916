/*
 * Uploads log files for the current user through the network layer's log API wrapper, with
 * separate calls and callback interfaces for phone and wear logs. It also keeps a static list of
 * config listeners that callers can add to or remove from.
 */
package com.ixrevo.smokebeat.managers;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.ConfigManager;
import com.ixrevo.network.NetworkManager;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * Manager sending logs to server
 */
public class SendLogsManager {
    private static SendLogsManager instance;
    private static ArrayList<ConfigManager.IConfigListener> listeners = new ArrayList<>();

    private SendLogsManager() {

    }

    public static SendLogsManager getInstance() {
        if (instance == null)
            instance = new SendLogsManager();
        return instance;
    }

    /**
     * Duplicates are found with equals, so registering the same listener twice keeps a single
     * entry.
     */
    public static void setListener(ConfigManager.IConfigListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(ConfigManager.IConfigListener listener) {
        listeners.remove(listener);
    }

    public void sendLogData(final ILogInterface iLogInterface, File logFile) {
        // The user id is read from the current configuration at call time, and the given callback
        // is handed to the wrapper along with the file.
        NetworkManager.getInstance().getLogApiWrapper().sendLogFile(Configuration.getInstance().getUserConfig().getUserId(), logFile, iLogInterface);
    }

    public void sendWearLogData(final IWearLogInterface iLogInterface, File logFile) {
        NetworkManager.getInstance().getLogApiWrapper().sendWearLogFile(Configuration.getInstance().getUserConfig().getUserId(), logFile, iLogInterface);
    }

    public interface ILogInterface {
        void onLogFileSent(Response<Void> response);

        void onLogFileSentFailed();
    }

    public interface IWearLogInterface {
        void onWearLogFileSent(Response<Void> response);

        void onWearLogFileSentFailed();
    }
}
