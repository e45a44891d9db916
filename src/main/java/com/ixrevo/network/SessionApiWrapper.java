package com.ixrevo.network;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.api.SessionApi;
import com.ixrevo.services.model.CigTimeStampsDTO;
import com.ixrevo.services.model.SessionExtDTO;
import com.ixrevo.smokebeat.network.NetworkParams;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

import ixrevo.com.comutils.logger.Logger;

/**
 * APIWrapper, contains methods to send requests to create sessions
 */
public class SessionApiWrapper extends NetworkParams {

    private final String TAG = "SessionApiWrapper";
    private SessionApi mSessionApi;

    public SessionApiWrapper(ExecutorService threadExecutor, String basePath) {
        super(threadExecutor, basePath);

        // A single proxy is built here and reused by every method.
        mSessionApi = retrofit.create(SessionApi.class);
    }

    /** Get a list of sessions **/
    public void getSmokingHistory(Long userId, Callback<CigTimeStampsDTO> baseCallbacks) {
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        Call<CigTimeStampsDTO> call = mSessionApi.getSessionHistory(token, userId);
        Logger.d(TAG, "getSmokingHistory. url = " + call.request().url());
        call.enqueue(baseCallbacks);
    }

    /**
     * Send a session to the server
     *
     * @param userId        the id of user
     * @param session       data about session
     * @param baseCallbacks callback what should be called when request is finished
     */
    public void createSession(Long userId, SessionExtDTO session, Callback baseCallbacks) {
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        Call<Void> call = mSessionApi.createSession(token, userId, session);
        Logger.d(TAG, "createSession. url = " + call.request().url());
        call.enqueue(baseCallbacks);
    }

    /**
     * Upload zip file with sessions to the server
     *
     * @param userId        the id of user
     * @param file          zip file with sessions
     * @param baseCallbacks calls when request is done
     */
    public void createDataFromZip(Long userId, File file, Callback baseCallbacks) {
        // The whole file is sent as the "file" form part, using its file name on disk as the part
        // filename.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Call<Void> call = mSessionApi.createSessionFromZip(token, userId, fileToUpload);
        Logger.d(TAG, "createDataFromZip. url = " + call.request().url());
        call.enqueue(baseCallbacks);
    }
}
