/*
 * Base for API parameter holders. Each instance builds its own Retrofit object from the given base
 * URL, and that Retrofit delivers its callbacks on the given executor; subclasses use the
 * protected retrofit, executor and path fields.
 */
package com.ixrevo.smokebeat.network;

import com.ixrevo.services.api.invoker.ApiClient;

import java.util.concurrent.ExecutorService;

import retrofit2.Retrofit;

public abstract class NetworkParams {


    protected Retrofit retrofit;
    protected ExecutorService mExecutor;
    protected String mPath;

    public NetworkParams(ExecutorService mExecutor, String mPath) {
        this.mExecutor = mExecutor;
        this.mPath = mPath;

        ApiClient apiClient = new ApiClient();
        apiClient.setBaseUrl(mPath);
        apiClient.createDefaultAdapter();
        retrofit = apiClient.getAdapterBuilder().callbackExecutor(mExecutor).build();

    }

}
