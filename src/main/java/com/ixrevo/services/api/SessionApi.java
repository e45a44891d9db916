/*
 * Declares Retrofit calls to create a user's session either from an uploaded zip or from a
 * SessionExtDTO body, and to read that user's smoking history as cigarette timestamps.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.CigTimeStampsDTO;
import com.ixrevo.services.model.SessionExtDTO;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface SessionApi {

    /**
     * Both create calls take the same uid path; this one sends the data as a multipart file part
     * instead.
     */
    @Multipart
    @POST("session/user/{uid}/data")
    Call<Void> createSessionFromZip(@Header("Authorization") String token, @Path("uid") Long uid, @Part MultipartBody.Part file);

    @POST("session/user/{uid}")
    Call<Void> createSession(@Header("Authorization") String token, @Path("uid") Long uid, @Body SessionExtDTO sessionExtDTO);

    @GET("session/user/{uid}/smokinghistory")
    Call<CigTimeStampsDTO> getSessionHistory(@Header("Authorization") String token, @Path("uid") Long uid);


}
