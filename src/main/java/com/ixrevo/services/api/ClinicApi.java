/*
 * Declares Retrofit calls a clinic client uses. They find or add patients, send messages, read app
 * configuration, sessions, statistics, activity and keep-alives, set goals and after-cigarette
 * notifications, and manage SERF configs. Every call carries the Authorization header from the
 * caller. Several multi-patient reads are POSTs carrying a UserListDTO body rather than GETs.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.AddUserDataDTO;
import com.ixrevo.services.model.AfterCigNotificationDTO;
import com.ixrevo.services.model.AllPatientStatisticsDataResponse;
import com.ixrevo.services.model.AppConfigurationDTO;
import com.ixrevo.services.model.AppConfigurationListDTO;
import com.ixrevo.services.model.KeepAlivesResponse;
import com.ixrevo.services.model.PatientGoalSettingDTO;
import com.ixrevo.services.model.PatientsStatisticsResponse;
import com.ixrevo.services.model.PhysicianDataWrapperListResponse;
import com.ixrevo.services.model.PostToUserListDTO;
import com.ixrevo.services.model.SERFConfigDTO;
import com.ixrevo.services.model.SessionActivitiesResponse;
import com.ixrevo.services.model.UserListDTO;
import com.ixrevo.services.model.UserTokenDTO;
import com.ixrevo.services.model.UsersSessionsForPhysicianDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClinicApi {

    @GET("clinic/{uid}/appConfiguration")
    Call<AppConfigurationDTO> getAppConfigData(@Header("Authorization") String token, @Path("uid") Long uid);

    /**
     * Looks a patient up by phone number and country code, returning a UserTokenDTO.
     */
    @GET("clinic/finduser")
    Call<UserTokenDTO> physicianGetUserData(@Header("Authorization") String token,
                                            @Query("phoneNum") String phoneNumber, @Query("country") String countryNumber );

    @POST("clinic/newuser")
    Call<UserTokenDTO> physicianAddUserData(@Header("Authorization") String token, @Body AddUserDataDTO userData);

    @POST("clinic/sendmessages")
    Call<Void> sendMessageListToUser(@Header("Authorization") String token, @Body PostToUserListDTO postToUserList);

    /**
     * Sends the patient list in the body and returns their data wrapped in one list response.
     */
    @POST("clinic/getdatalist")
    Call<PhysicianDataWrapperListResponse> getDataListForPhysician(@Header("Authorization") String token, @Body UserListDTO userListDTO);

    /**
     * Same UserListDTO body as getdatalist, but returns configurations for many patients, while
     * getAppConfigData reads one by uid.
     */
    @POST("clinic/appConfiguration")
    Call<AppConfigurationListDTO> getAppConfigDataForUsers(@Header("Authorization") String token, @Body UserListDTO userListDTO);

    @PATCH("clinic/patient/goal")
    Call<Void> setPatientGoal(@Header("Authorization") String token, @Body PatientGoalSettingDTO goalInformation);

    @POST("clinic/allsessions")
    Call<UsersSessionsForPhysicianDTO> getAllSessions(@Header("Authorization") String token, @Body UserListDTO userListDTO);

    @PATCH("clinic/patient/afterCigNotification")
    Call<Void> updateAfterCigNotification(@Header("Authorization") String token, @Body AfterCigNotificationDTO afterCigNotificationDTO);

    @POST("clinic/patients/statistics")
    Call<PatientsStatisticsResponse> getPatientsStatistics(@Header("Authorization") String token, @Body UserListDTO userListDTO);

    /**
     * from and to are sent as plain strings, so their date format is set entirely by the caller.
     */
    @GET("clinic/patient/{uid}/statistics")
    Call<AllPatientStatisticsDataResponse> getPatientStatistics(@Header("Authorization") String token,
                                                                @Path("uid") Long uid,
                                                                @Query("from") String from,
                                                                @Query("to") String to);
    /**
     * Takes the same uid and from/to query shape as getPatientStatistics, but returns session
     * activity.
     */
    @GET("clinic/patient/{uid}/activity")
    Call<SessionActivitiesResponse> getSessionActivity(@Header("Authorization") String token,
                                                       @Path("uid") Long uid,
                                                       @Query("from") String from,
                                                       @Query("to") String to);

    /**
     * Adds a Float threshold query on top of the from/to range.
     */
    @GET("clinic/patient/{uid}/keepalive")
    Call<KeepAlivesResponse> getKeepAlive(@Header("Authorization") String token,
                                          @Path("uid") Long uid,
                                          @Query("from") String from,
                                          @Query("to") String to,
                                          @Query("threshold") Float threshold);

    /**
     * The created config comes back as the response body.
     */
    @POST("clinic/config/serf/create")
    Call<SERFConfigDTO> createUserSerfConfig(@Header("Authorization") String token,@Body SERFConfigDTO serfConfig);

    /**
     * Unlike most calls here, uid goes in the query string, not the path.
     */
    @DELETE("clinic/config/serf/delete")
    Call<Void> deleteUserSerfConfig(@Header("Authorization") String token,@Query("uid") Long uid);

    /**
     * The update sends the whole SERFConfigDTO as the body and returns no data.
     */
    @PATCH("clinic/config/serf/update")
    Call<Void> updateUserSerfConfig(@Header("Authorization") String token,@Body SERFConfigDTO serfConfig);


}
