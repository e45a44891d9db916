package com.ixrevo.network;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.api.LogApi;
import com.ixrevo.smokebeat.managers.SendLogsManager;
import com.ixrevo.smokebeat.network.NetworkParams;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ixrevo.com.comutils.logger.Logger;

/**
 * APIWrapper, contains methods to upload the phone and wear log files
 */
public class LogApiWrapper extends NetworkParams {

    private final String TAG = "LogApiWrapper";
    private LogApi mLogApi;

    public LogApiWrapper(ExecutorService threadExecutor, String basePath) {
        super(threadExecutor, basePath);

        mLogApi = retrofit.create(LogApi.class);
    }

    /** Upload the zipped phone logs; the listener hears of any HTTP answer or of a failure */
    public void sendLogFile(Long userId, File file, final SendLogsManager.ILogInterface listener) {
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        Call<Void> call = mLogApi.handleLogFileUpload(token, userId, filePart(file));
        Logger.d(TAG, "sendLogFile. url = " + call.request().url());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                listener.onLogFileSent(response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onLogFileSentFailed();
            }
        });
    }

    /** Upload the zipped wear logs; the listener hears of any HTTP answer or of a failure */
    public void sendWearLogFile(Long userId, File file, final SendLogsManager.IWearLogInterface listener) {
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        Call<Void> call = mLogApi.handleFileWearUpload(token, userId, filePart(file));
        Logger.d(TAG, "sendWearLogFile. url = " + call.request().url());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                listener.onWearLogFileSent(response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onWearLogFileSentFailed();
            }
        });
    }

    // The whole file goes as the "file" form part, named as on disk, as SessionApiWrapper sends it.
    private MultipartBody.Part filePart(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("file", file.getName(), requestBody);
    }
}
