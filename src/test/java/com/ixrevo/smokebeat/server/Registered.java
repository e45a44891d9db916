package com.ixrevo.smokebeat.server;

import static org.junit.Assert.assertTrue;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.smokebeat.AppHost;

import stubs.server.StubServer;

/** A user registered through the app's own calls against the stand-in server (the screens are RegistrationTest's). */
final class Registered {
    private Registered() {
    }

    static StubServer.User user(StubServer server, String phone) throws InterruptedException {
        UserConfig config = Configuration.getInstance().getUserConfig();
        config.storeBaseUrl(server.baseUrl());
        NetworkManager.getInstance().setBaseUrl(server.baseUrl());
        RegistrationManager.INSTANCE.sendRegistrationRequest(phone);
        assertTrue(AppHost.waitFor(() -> phone.equals(config.getUserPhoneNumber()) && server.lastSmsCode() != null, 10000));
        RegistrationManager.INSTANCE.sendOTPVerificationRequest(server.lastSmsCode());
        assertTrue(AppHost.waitFor(config::isRegistered, 10000));
        return server.userByPhone(phone);
    }
}
