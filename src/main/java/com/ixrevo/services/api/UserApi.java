/*
 * Declares the user endpoints as Retrofit calls, which a Retrofit instance turns into HTTP
 * requests; each method returns an unstarted Call that the caller executes or enqueues. The paths
 * are relative, so they resolve under the base URL, which ApiClient makes end in a slash, and
 * {uid} is replaced by the uid argument.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.AgreeDTO;
import com.ixrevo.services.model.ConfigDataRequestDTO;
import com.ixrevo.services.model.ConfigDataResponseDTO;
import com.ixrevo.services.model.DailyTipsDTO;
import com.ixrevo.services.model.EventDTO;
import com.ixrevo.services.model.HeartbeatDTO;
import com.ixrevo.services.model.LocationDTO;
import com.ixrevo.services.model.PhoneRegistrationDTO;
import com.ixrevo.services.model.PhoneVerificationTokenDTO;
import com.ixrevo.services.model.TokenDTO;
import com.ixrevo.services.model.UpdateUserDTO;
import com.ixrevo.services.model.VerifyLoginResponseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit endpoints for the user. Registration and verification go without an Authorization
 * header; every other call takes it and the user's uid.
 */
public interface UserApi {

    @POST("user/register")
    Call<Void> registerUser(@Body PhoneRegistrationDTO phoneRegistrationDTO);

    /**
     * The Gson converter parses the response body into a VerifyLoginResponseDTO.
     */
    @POST("user/verify")
    Call<VerifyLoginResponseDTO> verifyUser(@Body PhoneVerificationTokenDTO phoneVerificationTokenDTO);

    @POST("user/{uid}/config")
    Call<ConfigDataResponseDTO> configData(@Header("Authorization") String token, @Path("uid") Long uid, @Body ConfigDataRequestDTO configDataRequestDTO);

    @PATCH("user/{uid}")
    Call<Void> updateUser(@Header("Authorization") String token, @Path("uid") Long uid, @Body UpdateUserDTO updateUserDTO);

    @POST("user/{uid}/event")
    Call<Void> createEvent(@Header("Authorization") String token, @Path("uid") Long uid, @Body EventDTO eventDTO);

    @POST("user/{uid}/token")
    Call<Void> addToken(@Header("Authorization") String token, @Path("uid") Long uid, @Body TokenDTO tokenDTO);

    @POST("user/{uid}/location")
    Call<Void> createLocation(@Header("Authorization") String token, @Path("uid") Long uid, @Body LocationDTO locationDTO);

    @POST("user/{uid}/heartbeat")
    Call<Void> heartbeat(@Header("Authorization") String token, @Path("uid") Long uid, @Body HeartbeatDTO heartbeatDTO);

    @POST("user/{uid}/consent")
    Call<Void> physicianConsent(@Header("Authorization") String token, @Path("uid") Long uid, @Body AgreeDTO agreeDTO);

    /**
     * The only GET here: it sends no body and returns the tip as a DailyTipsDTO.
     */
    @GET("user/{uid}/dailytips")
    Call<DailyTipsDTO> getDailyTip(@Header("Authorization") String token, @Path("uid") Long uid);

    /**
     * A DELETE with no body; Call<Void> means only the status matters to the caller.
     */
    @DELETE("user/{uid}/personaldata")
    Call<Void> removeUserPersonalData(@Header("Authorization") String token, @Path("uid") Long uid);
}
