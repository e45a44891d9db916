/*
 * Declares Retrofit upload calls for user logs, with separate phone and wear paths keyed by uid,
 * plus a crash report sent as a LogHistoryDTO body.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.LogHistoryDTO;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface LogApi {

    /**
     * The phone and wear uploads differ only in the final path segment; each takes a single
     * multipart file part.
     */
    @Multipart
    @POST("log/user/{uid}/phone")
    Call<Void> handleLogFileUpload(@Header("Authorization") String token,
                                  @Path("uid") Long uid,
                                  @Part MultipartBody.Part file);

    @Multipart
    @POST("log/user/{uid}/wear")
    Call<Void> handleFileWearUpload(@Header("Authorization") String token,
                                   @Path("uid") Long uid,
                                   @Part MultipartBody.Part file);

    @POST("log/crushreport")
    Call<Void> crushreport(@Header("Authorization") String token, @Body LogHistoryDTO log);



}
