/*
 * Fetches the user's configuration from the server. getCfg builds a ConfigurationApi from the
 * inherited retrofit instance, sends the prefixed id token with the user id, logs the URL and
 * enqueues the call, so the callback runs asynchronously.
 */
package com.ixrevo.network;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.api.ConfigurationApi;
import com.ixrevo.services.model.DownloadConfigDTO;
import com.ixrevo.smokebeat.network.NetworkParams;

import java.util.concurrent.ExecutorService;

import retrofit2.Call;
import retrofit2.Callback;

import ixrevo.com.comutils.logger.Logger;

public class ConfigApiWrapper extends NetworkParams {

    public final static String TAG = "ConfigApiWrapper";

    /**
     * The organization argument is accepted but not passed to the superclass.
     */
    public ConfigApiWrapper(ExecutorService threadExecutor, String basePath, Long organization) {
        super(threadExecutor, basePath);
    }

    public void getCfg(Long user_id, Callback<DownloadConfigDTO> baseCallbacks) {
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        ConfigurationApi configApi = retrofit.create(ConfigurationApi.class);
        Call<DownloadConfigDTO> call = configApi.sendCfgJson(token, user_id);
        Logger.d(TAG, "getCfg. url = " + call.request().url());
        call.enqueue(baseCallbacks);
    }
}
