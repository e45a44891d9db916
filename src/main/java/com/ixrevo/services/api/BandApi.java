/*
 * Declares Retrofit calls for band firmware. Callers upload a version file, ask for the latest
 * version per hand, download a version, ping band users to upgrade, and patch device info. Each
 * call takes the Authorization header as a caller-supplied argument, and {uid} in a path is filled
 * from the matching Long.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.BandDeviceInfoUpdateReq;
import com.ixrevo.services.model.BandDownloadReq;
import com.ixrevo.services.model.LatestVersionRes;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BandApi {

    /**
     * Multipart upload: version metadata travels as query parameters and the firmware as the
     * single file part.
     */
    @Multipart
    @POST("band/upload")
    Call<Void> uploadBandVersion(@Header("Authorization") String token,
                                 @Query("version") String version,
                                 @Query("latest") Boolean latest,
                                 @Query("fileCheckSum") String checkSum,
                                 @Query("handVersion") String hand,
                                 @Part MultipartBody.Part file);

    /**
     * handVersion selects which hand's firmware the latest version is looked up for.
     */
    @GET("band/{uid}/version/latest")
    Call<LatestVersionRes> getLatestVersion(@Header("Authorization") String token,
                                            @Path("uid") Long uid,
                                            @Query("handVersion") String hand);

    /**
     * Returns the raw ResponseBody so the firmware bytes can be read as a stream rather than
     * parsed.
     */
    @POST("band/{uid}/download")
    Call<ResponseBody> downloadBandVersion(@Header("Authorization") String token,
                                           @Path("uid") Long uid,
                                           @Body BandDownloadReq bandDownloadReq);

    /**
     * pingAll takes no uid and targets all band users; the next call pings one user.
     */
    @POST("band/pingAll")
    Call<Void> pingAllBandUsersForUpgrade(@Header("Authorization") String token);

    @POST("band/{uid}/ping")
    Call<Void> pingBandUserForUpgrade(@Header("Authorization") String token, @Path("uid") Long uid);

    @PATCH("band/{uid}/update")
    Call<Void> updateBandInfo(@Header("Authorization") String token, @Path("uid") Long uid, @Body BandDeviceInfoUpdateReq bandDeviceInfoUpdateReq);

}
