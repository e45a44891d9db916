/*
 * Declares Retrofit calls for account security. Login, sign-up, access-code verification and
 * password reset send no Authorization header. Token refresh, sign-out, admin confirmation and
 * password change do require it.
 */
package com.ixrevo.services.api;

import com.ixrevo.services.model.AdminConfirmSignUpRequest;
import com.ixrevo.services.model.ChangePasswordReq;
import com.ixrevo.services.model.ConfirmResetPasswordReq;
import com.ixrevo.services.model.LoginDTO;
import com.ixrevo.services.model.LoginTokenResponseDTO;
import com.ixrevo.services.model.RefreshTokenDTO;
import com.ixrevo.services.model.ResetPasswordReq;
import com.ixrevo.services.model.SignOutTokenDTO;
import com.ixrevo.services.model.SignUpDTO;
import com.ixrevo.services.model.VerifyAccessCodeDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

public interface SecurityApi {

    /**
     * Returns the token response that refresh also returns.
     */
    @POST("security/login")
    Call<LoginTokenResponseDTO> login(@Body LoginDTO loginUser);

    @POST("security/signup")
    Call<Void> signUpUser(@Body SignUpDTO signUpDTO);

    @POST("security/verify")
    Call<Void> verifyAccessCode(@Body VerifyAccessCodeDTO dto);

    @POST("security/password/reset")
    Call<Void> resetPassword(@Body ResetPasswordReq req);

    @PATCH("security/password/reset/confirm")
    Call<Void> confirmResetPassword(@Body ConfirmResetPasswordReq req);

    /**
     * Needs both the current Authorization header and a RefreshTokenDTO body.
     */
    @POST("security/refresh")
    Call<LoginTokenResponseDTO> refresh(@Header("Authorization") String token, @Body RefreshTokenDTO refreshTokenDTO);

    @POST("security/signout")
    Call<Void> signout(@Header("Authorization") String token, @Body SignOutTokenDTO signOutTokenDTO);

    /**
     * An authorized caller confirms another user's sign-up.
     */
    @POST("security/admin/confirm")
    Call<Void> adminConfirmsSignUp(@Header("Authorization") String token, @Body AdminConfirmSignUpRequest adminConfirmSignUpRequest);

    @PATCH("security/password/change")
    Call<Void> changePassword(@Header("Authorization") String token, @Body ChangePasswordReq req);
}
