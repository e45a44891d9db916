package com.ixrevo.smokebeat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.model.EventDTO;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.services.TokenJobService;

import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** A stale token: the app logs in again with its generated keys and the call goes through; then the refresh job. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    @Test
    public void logsInAgainAfterAnAuthErrorAndRefreshes() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            StubServer.User user = AppHost.register(server, "0501112233");
            String stale = user.idToken;
            server.expireTokens(user.uid);
            NetworkSender.getInstance().storeAndSendEvent(RuntimeEnvironment.getApplication(), event("connected"));
            assertTrue(AppHost.waitFor(holdsNewToken(user, stale), 10000));
            // The login makes postponed messages due only after its own second: the app's next message, a second
            // later, carries them.
            Thread.sleep(1100);
            NetworkSender.getInstance().storeAndSendEvent(RuntimeEnvironment.getApplication(), event("disconnected"));
            assertTrue(AppHost.waitFor(() -> user.events.size() == 2, 10000));
            assertEquals("[connected, disconnected]", user.events.stream()
                    .map(e -> e.get("message").getAsString()).sorted().collect(Collectors.toList()).toString());
            assertEquals(user.idToken, Configuration.getInstance().getToken().getIdToken());

            String loggedIn = user.idToken;
            Robolectric.setupService(TokenJobService.class).onStartJob(null);
            assertTrue(AppHost.waitFor(holdsNewToken(user, loggedIn), 10000));
            assertNotEquals(loggedIn, Configuration.getInstance().getToken().getIdToken());
        } finally {
            server.stop();
        }
    }

    /** The server has replaced the old token and the app holds the one it issued. */
    private static BooleanSupplier holdsNewToken(StubServer.User user, String old) {
        return () -> !old.equals(user.idToken)
                && user.idToken.equals(Configuration.getInstance().getToken().getIdToken());
    }

    private static EventDTO event(String message) {
        EventDTO event = new EventDTO();
        event.setTag("band");
        event.setMessage(message);
        event.setTime(new Date());
        return event;
    }
}
