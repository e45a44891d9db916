package com.ixrevo.network;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.api.BandApi;
import com.ixrevo.services.model.BandDeviceInfoUpdateReq;
import com.ixrevo.services.model.BandDownloadReq;
import com.ixrevo.services.model.LatestVersionRes;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.network.NetworkParams;

import java.util.concurrent.ExecutorService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import ixrevo.com.comutils.logger.Logger;

/**
 * API wrapper for band requests
 */
public class BandApiWrapper extends NetworkParams {

    /**
     * Log tag for this wrapper.
     */
    public final static String TAG = "BandApiWrapper";

    public BandApiWrapper(ExecutorService threadExecutor, String basePath) {
        super(threadExecutor, basePath);
    }

    /**
     * Send request to update info about band on server side
     *
     * @param userId        id of user
     * @param updateReq     info about band
     * @param baseCallbacks callback what should be called on the end of action
     */
    public void updtaeBandInfo(Long userId, BandDeviceInfoUpdateReq updateReq, Callback<Void> baseCallbacks) {
        // The prefixed token is read on every request, so a refreshed token is used without
        // rebuilding the wrapper.
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        // A new BandApi proxy is created on every call instead of being cached in a field as the
        // other wrappers do.
        BandApi bandApi = retrofit.create(BandApi.class);
        Call<Void> call = bandApi.updateBandInfo(token, userId, updateReq);
        // Calling request() builds the request early, so only the URL is logged and not the body.
        Logger.d(TAG, "updtaeBandInfo. url = " + call.request().url());
        call.enqueue(baseCallbacks);
    }

    /**
     * Get latest version for selected band
     */
    public void getLatestBandVersion(Long userId, String bandModel, Callback<LatestVersionRes> baseCallbacks) {
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        BandApi bandApi = retrofit.create(BandApi.class);
        Call<LatestVersionRes> call = bandApi.getLatestVersion(token, userId, bandModel);
        Logger.d(TAG, "getLatestBandVersion. url = " + call.request().url());
        call.enqueue(baseCallbacks);
    }

    /**
     * Send request to download new version for selected band
     *
     * @param userId        user id
     * @param bandModel     the model of band
     * @param downloadReq   information about firmware version
     * @param baseCallbacks called when the request is done
     */
    public void downloadLatestFirmware(Long userId, String bandModel, BandDownloadReq downloadReq, Callback<ResponseBody> baseCallbacks) {
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        BandApi bandApi = retrofit.create(BandApi.class);
        // bandModel is not passed to the request; only userId and downloadReq reach the API.
        Call<ResponseBody> call = bandApi.downloadBandVersion(token, userId, downloadReq);
        Logger.d(TAG, "downloadLatestFirmware. url = " + call.request().url());
        call.enqueue(baseCallbacks);
    }

    /**
     * Sends an empty band info update to the server after a failed firmware install.
     */
    public static void updateServerOnFail() {
        // This logs through the single-argument Logger overload, with no tag.
        Logger.d("Updating server on Failure on new Firmware. Firmware = " + RemoteDeviceInfo.INSTANCE.getApplicationVersionCode());
        BandDeviceInfoUpdateReq updateReq = new BandDeviceInfoUpdateReq();
        // A freshly constructed request is sent with no fields set, through NetworkSender and the
        // application instance rather than through this wrapper.
        NetworkSender.getInstance().sendBandInfoUpdate(MyApp.instance, updateReq);
    }
}
