/*
 * Declares Retrofit calls for configuration. One uploads a config file with message and toggle
 * query values; the other asks for a user's algorithm config, returned as a DownloadConfigDTO.
 * Both take the Authorization header from the caller.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.DownloadConfigDTO;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConfigurationApi {

    /**
     * Query names containing hyphens are sent literally. Retrofit leaves out a query parameter
     * whose value is null.
     */
    @Multipart
    @POST("config/upload")
    Call<String> handleFileUpload(@Header("Authorization") String token,
                                  @Query("name") String name,
                                  @Part MultipartBody.Part file,
                                  @Query("message") String message,
                                  @Query("cmn-toggle-11") Integer phoneNum1,
                                  @Query("cmn-toggle-22") Integer phoneNum2);

      @POST("config/algo/{uid}/download")
      Call<DownloadConfigDTO> sendCfgJson(@Header("Authorization") String token, @Path("uid") Long uid);
}
