/*
 * Declares Retrofit calls to read a user's previous messages and to post a message from one user
 * id to another.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.MessageDTO;
import com.ixrevo.services.model.MessagesListDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MessagingApi {

    @GET("message/{uid}")
    Call<MessagesListDTO> previousMsgs(@Header("Authorization") String token, @Path("uid") Long uid);


    /**
     * uid and fid fill the two path segments in that order.
     */
    @POST("message/{uid}/{fid}")
    Call<Void> posttouser(@Header("Authorization") String token, @Path("uid") Long uid, @Path("fid") Long fid, @Body MessageDTO message);

}
