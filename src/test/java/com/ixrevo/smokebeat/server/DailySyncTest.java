package com.ixrevo.smokebeat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** SyncService daily_data_and_cfg: the algorithm configuration, the daily config data and the tips the server holds. */
@RunWith(AppTestRunner.class)
public class DailySyncTest {
    @Test
    public void appliesWhatTheServerHolds() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            StubServer.User user = AppHost.register(server, "0502223344");
            // Each server value set here is checked after the sync: the goal 7 directly, the
            // sendpds flag through getPDS, and hbreport 45 in the wait.
            user.externalGoal = 7;
            user.conf.addProperty("sendpds", true);
            user.heartbeatConfig.addProperty("hbreport", 45);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class).setAction("daily_data_and_cfg");
            // The service is created and given the start command directly, with flags 0 and start
            // id 1.
            Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
            Configuration config = Configuration.getInstance();
            assertTrue(AppHost.waitFor(() -> config.getHeartBeatConfig().getHbReport() == 45
                    && config.getUserConfig().getDailyTips() != null && config.getUserConfig().getDailyTips().contains("Drink water"), 10000));
            assertEquals("smokebeat_right_v1", config.getCfgConfig().getCfgName());
            config.getCfgConfig().update(new JSONObject("{\"cfgName\":7}")); // not a name: the previous one stays
            assertEquals("smokebeat_right_v1", config.getCfgConfig().getCfgName());
            assertEquals(7, config.getUserConfig().getExternalGoal());
            assertTrue(config.getGenerealConfig().getPDS());
            // The first config request the server logged carries the language eng.
            assertEquals("eng", user.configRequests.get(0).get("lang").getAsString());
            // killed and restarted by the system, the service gets a null intent: nothing waits, it stops
            SyncService restarted = Robolectric.buildService(SyncService.class).create().get();
            restarted.onStartCommand(null, 0, 2);
            assertTrue(shadowOf(restarted).isStoppedBySelf());
        } finally {
            server.stop();
        }
    }
}
