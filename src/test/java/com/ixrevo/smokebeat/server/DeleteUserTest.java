/*
 * Registers a user on a local stub server and uploads one location so the user has data there. It
 * then queues a delete-user request and waits until the server no longer knows the uid and Android
 * reports the app's user data as cleared. The server stops in the finally block, so a failed
 * assertion still frees it.
 */
package com.ixrevo.smokebeat.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.ixrevo.network.NetworkSender;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Delete user (settings): the server drops the user and its data, and the app asks Android to wipe its data. */
@RunWith(AppTestRunner.class)
public class DeleteUserTest {
    @Test
    public void deletesTheUserOnTheServerAndWipesTheApp() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            StubServer.User user = AppHost.register(server, "0505556677");
            NetworkSender.getInstance().sendLocation(32.08, 34.78, new Date());
            // Waiting for the location first proves the user holds data on the server before
            // deletion starts.
            assertTrue(AppHost.waitFor(() -> user.locations.size() == 1, 10000));
            NetworkSender.getInstance().addDeleteUser();
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            // Both conditions are polled together, so the test passes only once the server-side
            // delete and the local wipe have both happened within ten seconds.
            assertTrue(AppHost.waitFor(() -> server.user(user.uid) == null && shadowOf(am).isApplicationUserDataCleared(), 10000));
        } finally {
            server.stop();
        }
    }
}
