/*
 * Fetches the user's daily configuration data from the server and relays the result to registered
 * listeners. getDailyData passes the request to the user API manager, and the Retrofit callback
 * loops over the static listener list.
 */
package com.ixrevo.managers;

import com.ixrevo.network.NetworkManager;
import com.ixrevo.services.model.CigTimeStampsDTO;
import com.ixrevo.services.model.ConfigDataRequestDTO;
import com.ixrevo.services.model.ConfigDataResponseDTO;
import com.ixrevo.services.model.DownloadConfigDTO;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class contain logic for working with external configuration
 */

public class ConfigManager {
    private static ConfigManager instance;

    /**
     * Callback set shared with CigaretteManager; this class invokes only the daily-data pair, but
     * implementers must supply all eight methods.
     */
    public interface IConfigListener {
        void onCfgReceived(DownloadConfigDTO cfg);
        void onCfgReceivedFailed();
        void onResponseDailyData(ConfigDataResponseDTO cfg);
        void onFailedDailyData();
        void onCigarettesSessionsReceived(CigTimeStampsDTO data);
        void onCigarettesFailed();
        void onFileSent(Response<Void> response);
        void onFileSentFailed();
    }
    /**
     * Static, so registrations outlive any instance; setListener ignores duplicates, and
     * removeListener must be called to stop callbacks.
     */
    private static ArrayList<IConfigListener> listeners = new ArrayList<>();

    public static ConfigManager getInstance() {
        if (instance == null) instance = new ConfigManager();
        return instance;
    }

    private ConfigManager() {

    }

    public static void setListener(IConfigListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(IConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * onResponse also fires for HTTP error codes, where the body passed on is null; only transport
     * failures reach onFailedDailyData.
     */
    public void getDailyData(ConfigDataRequestDTO config) {
        NetworkManager.getInstance().getUserApiManager().getConfiguration(config, new Callback<ConfigDataResponseDTO>() {
            @Override
            public void onResponse(Call<ConfigDataResponseDTO> call, Response<ConfigDataResponseDTO> response) {
                for (IConfigListener listener : listeners) {
                    listener.onResponseDailyData(response.body());
                }
            }

            @Override
            public void onFailure(Call<ConfigDataResponseDTO> call, Throwable t) {
                for (IConfigListener listener : listeners) {
                    listener.onFailedDailyData();
                }
            }
        });

    }
}
