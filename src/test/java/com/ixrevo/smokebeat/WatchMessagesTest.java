package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.ui.MainActivityNew;
import com.ixrevo.ui.PopupYouSmokeActivity;

import ixrevo.com.comutils.bluetooth.receivers.WearableMessageReceiver;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Play services hands WearableMessageReceiver what the watch sent; CommunicationManager acts on it. */
@RunWith(AppTestRunner.class)
public class WatchMessagesTest {
    private static MessageEvent event(String path, String json) {
        return new MessageEvent() {
            public int getRequestId() {
                return 1;
            }

            public String getPath() {
                return "/com.ixrevo.smokebeat/" + path;
            }

            public byte[] getData() {
                return json.getBytes(StandardCharsets.UTF_8);
            }

            public String getSourceNodeId() {
                return "watch-node";
            }
        };
    }

    private static String wrapped(Object data) throws Exception {
        return new JSONObject().put("data", data).put("deviceType", "watch").put("serialNumber", "W-1").toString();
    }

    @Test
    public void cigaretteAndHeartbeatFromTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer();
        server.start(0);
        try {
            long uid = Hosted.signIn(server, "+15550106");
            CommunicationManager.getInstance().initWatchCommunication();
            WearableMessageReceiver receiver = Robolectric.buildService(WearableMessageReceiver.class).create().get();

            long smokedAt = System.currentTimeMillis() - 60_000;
            receiver.onMessageReceived(event("onCigarette/7", wrapped(smokedAt)));
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            Hosted.waitFor(() -> shadowOf(nm).getNotification(1) != null);
            Notification smoking = shadowOf(nm).getNotification(1);
            Intent opened = shadowOf(smoking.contentIntent).getSavedIntent();
            assertEquals(MainActivityNew.class.getName(), opened.getComponent().getClassName());
            assertTrue(opened.getBooleanExtra("is_smoked_notification", false));

            JSONObject beat = new JSONObject().put("watchTime", smokedAt).put("hbvalue", 71.5).put("hboffset", 0)
                    .put("batteryLevel", 80).put("isCharging", false);
            receiver.onMessageReceived(event("HeartBeatReply/8", wrapped(beat.toString())));
            Hosted.waitFor(() -> server.user(uid).heartbeats.size() == 1);
            assertEquals(71.5, server.user(uid).heartbeats.get(0).get("hbvalue").getAsDouble(), 1e-9);
            AppHost.launch(opened);
            assertEquals(PopupYouSmokeActivity.class, AppHost.followNextStarted().getClass());
        } finally {
            server.stop();
        }
    }
}
