/*
 * Registers against a local stub server and pushes each kind of upload through the app's own entry
 * points. After each upload it waits for the matching record on the server's user and checks one
 * field of it. The last step switches sendLogFile on in the server's config and runs the
 * daily-data sync, which has to start the log upload service. A second test needs no server: it
 * checks that enabling file logging removes a log file dated five days back, and that logging into
 * a folder that does not exist does not throw.
 */
package com.ixrevo.smokebeat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.HeartbeatManager;
import com.ixrevo.managers.UserInfoManager;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.SyncService;
import com.ixrevo.services.model.UpdateUserDTO;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.managers.EventManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ixrevo.com.comutils.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** What the app uploads reaches the server: a cigarette session, an event, a heartbeat, a location, user info, consent, logs. */
@RunWith(AppTestRunner.class)
public class UploadsTest {
    @Test
    public void uploadsReachTheServer() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            StubServer.User user = AppHost.register(server, "0503334455");
            CigaretteManager.getInstance().sendCigaretteToServer("s", "2026-12-18 10:00:00.777");
            assertTrue(AppHost.waitFor(() -> user.sessions.size() == 1, 10000));
            assertEquals("s", user.sessions.get(0).get("status").getAsString());

            // Inserting the event only starts a send_event service. The test must run that started
            // service itself before anything reaches the server.
            EventManager.getInstance().insertEventEndSendToServer("band", System.currentTimeMillis(), "connected");
            AppHost.runStartedService("send_event");
            assertTrue(AppHost.waitFor(() -> user.events.size() == 1, 10000));
            assertEquals("band", user.events.get(0).get("tag").getAsString());

            // The heartbeat arrives as the watch's JSON, and its hbvalue of 72.5 must reach the
            // server unchanged.
            HeartbeatManager.INSTANCE.handelHeartBeatFromWatch(
                    "{\"watchTime\":" + System.currentTimeMillis() + ",\"hbvalue\":72.5,\"hboffset\":0,\"batteryLevel\":80,\"isCharging\":false}");
            assertTrue(AppHost.waitFor(() -> user.heartbeats.size() == 1, 10000));
            assertEquals(72.5, user.heartbeats.get(0).get("hbvalue").getAsDouble(), 0);

            NetworkSender.getInstance().sendLocation(32.08, 34.78, new Date());
            assertTrue(AppHost.waitFor(() -> user.locations.size() == 1, 10000));
            assertEquals(32.08, user.locations.get(0).get("lat").getAsDouble(), 0);

            UpdateUserDTO info = new UpdateUserDTO();
            info.setGoal(10);
            info.setHand(UpdateUserDTO.HandEnum.LEFT);
            info.setAge(40);
            UserInfoManager.INSTANCE.updateUserInfo(info);
            assertTrue(AppHost.waitFor(() -> user.profile.has("goal"), 10000));
            assertEquals("LEFT", user.profile.get("hand").getAsString());
            // The info sets goal, hand and age but no gender, and the age must still be stored
            // locally.
            assertEquals(40, Configuration.getInstance().getUserConfig().getAge()); // kept without a gender too

            NetworkSender.getInstance().addUserConcent(true);
            assertTrue(AppHost.waitFor(() -> Boolean.TRUE.equals(user.consent), 10000));

            // The server asks for the log file in the daily data; the app zips its logs and uploads them.
            user.conf.addProperty("sendLogFile", true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            // The daily-data service is built with its action and given one start command
            // directly, as Android would do. It reads the updated conf from the server.
            Robolectric.buildService(SyncService.class, new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                    .setAction("daily_data")).create().startCommand(0, 1);
            assertTrue(AppHost.waitFor(() -> AppHost.runStartedService("send_log") != null, 10000));
            assertTrue(AppHost.waitFor(() -> !user.logs.isEmpty(), 10000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void logFilesKeepFiveDaysAndAnUnwritableFolderIsNoCrash() throws Exception {
        // A fresh temporary folder keeps the pruning check away from any real log folder.
        File dir = Files.createTempDirectory("logs").toFile();
        Calendar fiveDaysAgo = Calendar.getInstance();
        fiveDaysAgo.add(Calendar.DATE, -5);
        // The file follows the Logs_yyyyMMdd.log naming. Dated five days back, it falls outside
        // the kept window and must be gone after the first write.
        File old = new File(dir, "Logs_" + new SimpleDateFormat("yyyyMMdd").format(fiveDaysAgo.getTime()) + ".log");
        assertTrue(old.createNewFile());
        Logger.setStorageDirectory(dir.getPath());
        Logger.setShouldWriteToFile(true);
        Logger.d("UploadsTest", "the day's first line");
        assertFalse(old.exists()); // now, as a process that is killed never reaches its exit
        // Pointing at a missing subfolder makes the next write fail. The test passes as long as
        // Logger.e does not throw.
        Logger.setStorageDirectory(new File(dir, "missing").getPath());
        Logger.e("UploadsTest", "a line that cannot be written");
        // Logger's settings are static, so file writing is switched off again for later tests in
        // the same process.
        Logger.setShouldWriteToFile(false);
    }
}
