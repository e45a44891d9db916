/*
 * Plants a first Firebase token, registers a user at the stub server, and waits for the server to
 * record that token. It then plants a second token, starts the listener service once, and waits
 * for the server to record the new token.
 */
package com.ixrevo.smokebeat;

import com.ixrevo.smokebeat.receivers.FirebaseListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.StubServer;

/** Firebase issues a new token and starts FirebaseListenerService; the app sends the token to the server. */
@RunWith(AppTestRunner.class)
public class FcmTokenTest {
    @Test
    public void tokenRefreshSendsTheNewToken() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            Hosted.issueFcmToken("fcm-token-1");
            StubServer.User user = AppHost.register(server, "+15550107");
            Hosted.waitFor(() -> "fcm-token-1".equals(user.fcmToken));
            Hosted.issueFcmToken("fcm-token-2");
            // create followed by startCommand starts the service the way Android does after a
            // token refresh.
            Robolectric.buildService(FirebaseListenerService.class).create().startCommand(0, 1);
            Hosted.waitFor(() -> "fcm-token-2".equals(user.fcmToken));
        } finally {
            server.stop();
        }
    }
}
