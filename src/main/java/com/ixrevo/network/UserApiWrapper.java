package com.ixrevo.network;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.api.UserApi;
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
import com.ixrevo.smokebeat.network.NetworkParams;

import java.util.concurrent.ExecutorService;

import retrofit2.Callback;

import ixrevo.com.comutils.logger.Logger;

/**
 * APIWrapper, contains methods to send requests about user
 */
public class UserApiWrapper extends NetworkParams {

    /**
     * HTTP status codes that callers can compare against response codes.
     */
    public static final int NOT_FOUND = 404;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;

    private UserApi mUserApi = null;

    public UserApiWrapper(ExecutorService threadExecutor, String basePath) {
        super(threadExecutor, basePath);

        // The proxy is created once per wrapper.
        mUserApi = retrofit.create(UserApi.class);
    }

    /**
     * Make request for registration new user
     *
     * @param dto           user data
     * @param baseCallbacks call when request is done
     */
    public void registerUser(PhoneRegistrationDTO dto, Callback baseCallbacks) {
        Logger.d("UserApiWrapper", "Running registerUser");
        mUserApi.registerUser(dto).enqueue(baseCallbacks);
    }

    /**
     * Request for verify the token to login
     *
     * @param dto           token and other info
     * @param baseCallbacks call when request is done
     */
    public void verifyUser(PhoneVerificationTokenDTO dto, Callback<VerifyLoginResponseDTO> baseCallbacks) {
        Logger.d("UserApiWrapper", "verifyUser");
        mUserApi.verifyUser(dto).enqueue(baseCallbacks);
    }

    /**
     * Call to get info config
     *
     * @param dto           request object
     * @param baseCallbacks call when request is done
     */
    public void getConfiguration(ConfigDataRequestDTO dto, Callback<ConfigDataResponseDTO> baseCallbacks) {
        // Only whether a raw token exists is logged, never its value.
        String token = Configuration.getInstance().getToken().getIdToken();
        Logger.d("UserApiWrapper", "getConfiguration, haveToken = " + (token != null));
        // The user id comes from the stored user configuration, not from a parameter.
        mUserApi.configData(Configuration.getInstance().getToken().getIdTokenWithPrefix(), Configuration.getInstance().getUserConfig().getUserId(), dto).enqueue(baseCallbacks);
    }

    /**
     * Make request to update users information
     *
     * @param dto           object with user info
     * @param baseCallbacks call when request is done
     */
    public void updateUser(UpdateUserDTO dto, Callback baseCallbacks) {
        Logger.d("UserApiWrapper", "updateUser");
        // updateUser and addToken take the user id from configuration, while sendEvent,
        // sendLocation and the rest take it as an argument.
        mUserApi.updateUser(Configuration.getInstance().getToken().getIdTokenWithPrefix(), Configuration.getInstance().getUserConfig().getUserId(), dto).enqueue(baseCallbacks);
    }

    /**
     * Make request to send the event
     *
     * @param userId        the id of user
     * @param eventDTO      the event to send
     * @param baseCallbacks call when request is done
     */
    public void sendEvent(Long userId, EventDTO eventDTO, Callback baseCallbacks) {
        Logger.d("UserApiWrapper", "sendEvent");
        mUserApi.createEvent(Configuration.getInstance().getToken().getIdTokenWithPrefix(), userId, eventDTO).enqueue(baseCallbacks);
    }

    /**
     * Add new verification token
     *
     * @param tokenDTO token object
     * @param callback to call when request is done
     */
    public void addToken(final TokenDTO tokenDTO, Callback callback) {
        Logger.d("UserApiWrapper", "addToken");
        mUserApi.addToken(Configuration.getInstance().getToken().getIdTokenWithPrefix(), Configuration.getInstance().getUserConfig().getUserId(), tokenDTO).enqueue(callback);
    }

    /**
     * Send a users location
     *
     * @param userId        the id of user
     * @param locationDTO   object that contains location info
     * @param baseCallbacks calls when location is sent
     */
    public void sendLocation(Long userId, LocationDTO locationDTO, Callback baseCallbacks) {
        Logger.d("UserApiWrapper", "sendLocation");
        mUserApi.createLocation(Configuration.getInstance().getToken().getIdTokenWithPrefix(), userId, locationDTO).enqueue(baseCallbacks);
    }

    /**
     * Request to heartbeat if user are online
     */
    public void sendHeartBeat(Long userId, HeartbeatDTO heartbeatDTO, Callback baseCallbacks) {
        Logger.d("UserApiWrapper", "sendHeartBeat");
        mUserApi.heartbeat(Configuration.getInstance().getToken().getIdTokenWithPrefix(), userId, heartbeatDTO).enqueue(baseCallbacks);
    }

    /**
     * Send users consent agreement
     */
    public void userConsent(Long userId, AgreeDTO agreeDTO, Callback baseCallbacks) {
        Logger.d("UserApiWrapper", "userConsent");
        mUserApi.physicianConsent(Configuration.getInstance().getToken().getIdTokenWithPrefix(), userId, agreeDTO).enqueue(baseCallbacks);
    }

    public void getDailyTips(Long userId, Callback<DailyTipsDTO> baseCallbacks) {
        // The log line reads "userConsent" even though this method fetches the daily tip.
        Logger.d("UserApiWrapper", "userConsent");
        mUserApi.getDailyTip(Configuration.getInstance().getToken().getIdTokenWithPrefix(), userId).enqueue(baseCallbacks);
    }

    public void deleteUser(Long userId, Callback baseCallbacks) {
        Logger.d("UserApiWrapper", "deleteUser");
        // Sends a request to remove the user's personal data on the server.
        mUserApi.removeUserPersonalData(Configuration.getInstance().getToken().getIdTokenWithPrefix(), userId).enqueue(baseCallbacks);
    }
}
