/*
 * Declares Retrofit calls to create a question set, read the set assigned to a user, and add a
 * user to an existing set.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.QuestionSetResponseDTO;
import com.ixrevo.services.model.QuestionsSetDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface QuestionsApi {

    @POST("questions")
    Call<QuestionSetResponseDTO> createQuestionsSet(@Header("Authorization") String token, @Body QuestionsSetDTO questionsSetDTO);

    @GET("questions/user/{uid}")
    Call<QuestionsSetDTO> getQuestionsSet(@Header("Authorization") String token, @Path("uid") Long uid);

    /**
     * Reuses the response DTO from createQuestionsSet as its request body.
     */
    @PATCH("questions/adduser")
    Call<Void> addUserToQuestionsSet(@Header("Authorization") String token, @Body QuestionSetResponseDTO questionsSetDTO);
}
