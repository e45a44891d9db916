/*
 * Sends login and token refresh requests. The SecurityApi proxy is created once from the inherited
 * retrofit instance in the constructor, and both methods enqueue their calls with the caller's
 * callback.
 */
package com.ixrevo.network;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.api.SecurityApi;
import com.ixrevo.services.model.LoginDTO;
import com.ixrevo.services.model.LoginTokenResponseDTO;
import com.ixrevo.services.model.RefreshTokenDTO;
import com.ixrevo.smokebeat.network.NetworkParams;

import java.util.concurrent.ExecutorService;

import retrofit2.Callback;

import ixrevo.com.comutils.logger.Logger;

public class SecurityApiWrapper extends NetworkParams {

    private final String TAG = "LogApiWrapper";
    private SecurityApi mSecurityApi;

    public SecurityApiWrapper(ExecutorService threadExecutor, String basePath) {
        super(threadExecutor, basePath);

        // Built once here, so every request reuses the proxy tied to the base path passed at
        // construction.
        mSecurityApi = retrofit.create(SecurityApi.class);
    }

    public void sendRefreshToken(RefreshTokenDTO dto, Callback<LoginTokenResponseDTO> baseCallbacks) {
        Logger.d(TAG, "sendRefreshToken");
        String token = Configuration.getInstance().getToken().getIdTokenWithPrefix();
        mSecurityApi.refresh(token, dto).enqueue(baseCallbacks);
    }

    /**
     * Unlike sendRefreshToken, login sends no authorization token, only the DTO.
     */
    public void sendLogin(LoginDTO dto, Callback<LoginTokenResponseDTO> baseCallbacks) {
        Logger.d(TAG, "sendLogin");
        mSecurityApi.login(dto).enqueue(baseCallbacks);
    }
}
