package com.ixrevo.smokebeat;

import android.app.Application;

import com.ixrevo.smokebeat.receivers.FirebaseListenerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Firebase issues a new token and starts FirebaseListenerService; the app sends the token to the server. */
@RunWith(AppTestRunner.class)
public class FcmTokenTest {
    @Test
    public void tokenRefreshSendsTheNewToken() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            issueToken("fcm-token-1");
            StubServer.User user = AppHost.register(server, "+15550107");
            Hosted.waitFor(() -> "fcm-token-1".equals(user.fcmToken));
            issueToken("fcm-token-2");
            Robolectric.buildService(FirebaseListenerService.class).create().startCommand(0, 1);
            Hosted.waitFor(() -> "fcm-token-2".equals(user.fcmToken));
        } finally {
            server.stop();
        }
    }

    /** Firebase's part: the token it issued for the project's sender, where FirebaseInstanceId keeps it. */
    private static void issueToken(String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|100000000000|*", new JSONObject()
                .put("token", token).put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()).commit();
    }
}
