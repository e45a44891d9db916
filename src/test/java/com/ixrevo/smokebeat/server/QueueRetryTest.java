package com.ixrevo.smokebeat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrevo.network.NetworkSender;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.network.NetworkSchedulerJobService;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.StubServer;

/** The server is down: the message stays queued, and the retrier job sends it once the server is back. */
@RunWith(AppTestRunner.class)
public class QueueRetryTest {
    @Test
    public void sendsTheQueuedMessageWhenTheServerIsBack() throws Exception {
        StubServer server = new StubServer();
        int port = server.start(0);
        try {
            StubServer.User user = AppHost.register(server, "0506667788");
            server.stop();
            NetworkSender.getInstance().sendLocation(32.08, 34.78, new Date());
            AppHost.waitFor(() -> false, 1500);
            server.start(port);
            assertTrue(user.locations.isEmpty());
            Robolectric.setupService(NetworkSchedulerJobService.class).onStartJob(null);
            assertTrue(AppHost.waitFor(() -> user.locations.size() == 1, 10000));
            // Messages queued at once go out once each: only one send loop runs.
            for (int i = 0; i < 6; i++) {
                NetworkSender.getInstance().sendLocation(32.0 + i, 34.78, new Date());
            }
            assertTrue(AppHost.waitFor(() -> user.locations.size() >= 7, 10000));
            AppHost.waitFor(() -> false, 1500);
            assertEquals(7, user.locations.size());
        } finally {
            server.stop();
        }
    }
}
