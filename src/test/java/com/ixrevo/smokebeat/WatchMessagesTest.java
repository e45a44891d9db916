/*
 * Takes one signed-in user through what a watch sends: a cigarette message, a heartbeat, a log
 * request round trip, and two channels carrying files. Each result is checked on the StubServer,
 * in the notification manager, or in WearableSender's queue. The WearableSender looper is paused
 * around steps whose outgoing messages are inspected, so queued SendMessageTasks can be read from
 * the MessageQueue before they run; it is unpaused afterwards so they proceed. The Play services
 * version meta-data is written into the package info before watch communication starts, and the
 * test waits for the connection-failed report. The steps share the server, uid, receiver and
 * looper, and the notification intent from the first step is launched at the end.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.MessageEvent;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.services.SyncService;
import com.ixrevo.ui.MainActivityNew;
import com.ixrevo.ui.PopupYouSmokeActivity;

import ixrevo.com.comutils.bluetooth.mangers.CommunicatorListener;
import ixrevo.com.comutils.bluetooth.mangers.WearableCommunicationManger;
import ixrevo.com.comutils.bluetooth.receivers.WearableMessageReceiver;
import ixrevo.com.comutils.bluetooth.senders.WearableSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/**
 * Play services hands WearableMessageReceiver what the watch sent (messages, a channel); CommunicationManager acts
 * on it (logs and sensor data uploaded), and the ack goes to WearableSender, whose next step is Play services (the host, not here).
 */
@RunWith(AppTestRunner.class)
public class WatchMessagesTest {
    /**
     * Request id is fixed at 1, data is the JSON as UTF-8 and the source node is "watch-node"; for
     * example, event("onCigarette/7", ...) has the path "/com.ixrevo.smokebeat/onCigarette/7".
     */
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

    /** A channel the watch opened, as Play services hands it over, carrying the bytes it sends. */
    private static Channel channel(String path, byte[] bytes) {
        ClassLoader loader = WatchMessagesTest.class.getClassLoader();
        // getStatus answers success, getInputStream answers a new stream over the same bytes on
        // each call, and every other method returns null.
        Channel.GetInputStreamResult result = (Channel.GetInputStreamResult) Proxy.newProxyInstance(loader,
                new Class<?>[]{Channel.GetInputStreamResult.class}, (p, m, a) -> m.getName().equals("getStatus")
                        ? Status.RESULT_SUCCESS : m.getName().equals("getInputStream") ? new ByteArrayInputStream(bytes) : null);
        // Every await returns the result at once, and each setResultCallback calls the callback
        // immediately on the calling thread.
        PendingResult<Channel.GetInputStreamResult> pending = new PendingResult<Channel.GetInputStreamResult>() {
            public Channel.GetInputStreamResult await() {
                return result;
            }

            public Channel.GetInputStreamResult await(long time, TimeUnit unit) {
                return result;
            }

            public void cancel() {
            }

            public boolean isCanceled() {
                return false;
            }

            public void setResultCallback(ResultCallback<? super Channel.GetInputStreamResult> callback) {
                callback.onResult(result);
            }

            public void setResultCallback(ResultCallback<? super Channel.GetInputStreamResult> callback, long time, TimeUnit unit) {
                callback.onResult(result);
            }
        };
        // getPath and every method not listed return the prefixed path, so the receiver sees the
        // same path form as a message event.
        return (Channel) Proxy.newProxyInstance(loader, new Class<?>[]{Channel.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getInputStream": return pending;
                case "hashCode": return 1;
                case "getNodeId": return "watch-node";
                default: return "/com.ixrevo.smokebeat/" + path;
            }
        });
    }

    private static String wrapped(Object data) throws Exception {
        // Gives {"data": data, "deviceType": "watch", "serialNumber": "W-1"} as a string, the
        // envelope every watch payload here uses.
        return new JSONObject().put("data", data).put("deviceType", "watch").put("serialNumber", "W-1").toString();
    }

    @Test
    public void cigaretteHeartbeatAndLogFromTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WearableSender.INSTANCE.disconnect(); // before any connect it only clears the queue
        StubServer server = new StubServer();
        server.start(0);
        try {
            long uid = Hosted.signIn(server, "+15550106");
            // Play services' part of the merged manifest: the version its client library was built for.
            ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
            // The package may have no meta-data bundle yet; a new one is created so the put below
            // has somewhere to go.
            info.metaData = info.metaData == null ? new Bundle() : info.metaData;
            info.metaData.putInt("com.google.android.gms.version", GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            CommunicationManager.getInstance().initWatchCommunication();
            // Play services is not here, so the client cannot connect, and that is reported.
            List<String> failed = new ArrayList<>();
            WearableCommunicationManger.INSTANCE.addListener(new CommunicatorListener() {
                @Override public String getTAG() { return "WatchMessagesTest"; }
                @Override public void onConnectionFailed() { failed.add("failed"); }
            });
            // The connection-failed callback must arrive before the receiver service is built and
            // messages are delivered.
            Hosted.waitFor(() -> !failed.isEmpty());
            WearableMessageReceiver receiver = Robolectric.buildService(WearableMessageReceiver.class).create().get();

            long smokedAt = System.currentTimeMillis() - 60_000;
            Looper sender = WearableSender.INSTANCE.getLooper();
            // Paused so the reply to the cigarette message stays queued and can be read.
            shadowOf(sender).pause();
            receiver.onMessageReceived(event("onCigarette/7", wrapped(smokedAt)));
            // The head of the paused queue is the first message posted, the reply to this
            // cigarette; the 7 at the end of "onCigarette/7" gives the target "ack7".
            android.os.Message queued = ReflectionHelpers.getField(sender.getQueue(), "mMessages");
            assertEquals("ack7", ((WearableSender.SendMessageTask) queued.getCallback()).getMessage().getTarget());
            shadowOf(sender).unPause();
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            // Notification id 1 is the smoking notice; its content intent opens MainActivityNew
            // with is_smoked_notification set.
            Hosted.waitFor(() -> shadowOf(nm).getNotification(1) != null);
            Notification smoking = shadowOf(nm).getNotification(1);
            Intent opened = shadowOf(smoking.contentIntent).getSavedIntent();
            assertEquals(MainActivityNew.class.getName(), opened.getComponent().getClassName());
            assertTrue(opened.getBooleanExtra("is_smoked_notification", false));

            JSONObject beat = new JSONObject().put("watchTime", smokedAt).put("hbvalue", 71.5).put("hboffset", 0)
                    .put("batteryLevel", 80).put("isCharging", false);
            // The heartbeat object is passed as its string form, so the envelope's data is a JSON
            // string, not a nested object.
            receiver.onMessageReceived(event("HeartBeatReply/8", wrapped(beat.toString())));
            Hosted.waitFor(() -> server.user(uid).heartbeats.size() == 1);
            assertEquals(71.5, server.user(uid).heartbeats.get(0).get("hbvalue").getAsDouble(), 1e-9);

            // The configuration asks for the phone's and the watch's logs: the phone's are zipped and sent, the watch is asked.
            server.user(uid).conf.addProperty("sendLogFile", true);
            server.user(uid).conf.addProperty("sendWearLogFile", true);
            // Storage permissions are granted so the phone's logs can be written and zipped.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            shadowOf(sender).pause();
            // SyncService is started directly with the daily_data action; the send_log service it
            // starts is then run, waiting up to 10 s.
            Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class).setAction("daily_data")).create().startCommand(0, 1);
            assertTrue(AppHost.waitFor(() -> AppHost.runStartedService("send_log") != null, 10000));
            List<String> toWatch = new ArrayList<>();
            Hosted.waitFor(() -> {
                // Walks the paused queue through each message's next field; targets can be added
                // more than once across polls, and only containment matters.
                for (android.os.Message m = ReflectionHelpers.getField(sender.getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                    if (m.getCallback() instanceof WearableSender.SendMessageTask)
                        toWatch.add(((WearableSender.SendMessageTask) m.getCallback()).getMessage().getTarget());
                return toWatch.contains("send_log_to_server");
            });
            shadowOf(sender).unPause();
            Hosted.waitFor(() -> !server.user(uid).logs.isEmpty());
            // The phone log is stored as "phone/" followed by four digits, two and two, joined by
            // underscores, then "_logs.zip".
            assertTrue(server.user(uid).logs.keySet().stream().anyMatch(k -> k.matches("phone/\\d{4}_\\d\\d_\\d\\d_logs.zip")));

            byte[] zip = {'P', 'K', 3, 4, 1, 2, 3};
            // A channel on path log_file_path/9 must start send_wear_log with a file holding
            // exactly the channel's bytes.
            receiver.onChannelOpened(channel("log_file_path/9", zip));
            Hosted.waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> "send_wear_log".equals(i.getAction())));
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if ("send_wear_log".equals(started.getAction())) {
                    assertArrayEquals(zip, Files.readAllBytes(Paths.get(started.getStringExtra("wear_file_path"))));
                }
            }
            AppHost.runStartedService("send_wear_log");
            Hosted.waitFor(() -> server.user(uid).logs.keySet().stream().anyMatch(k -> k.startsWith("wear/")));
            // Every wear/ entry on the server must hold the same bytes the channel carried.
            server.user(uid).logs.forEach((k, v) -> assertTrue(!k.startsWith("wear/") || Arrays.equals(zip, v)));

            // Sensor data of a cigarette (a gzipped file through a channel) goes to the server zipped.
            String sensors = wrapped(new JSONArray().put(new JSONObject().put("1", new JSONArray().put("98100,0,0,5"))));
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                out.write(sensors.getBytes(StandardCharsets.UTF_8));
            }
            // The cigarette's own time is part of the channel path, tying the sensor file to the
            // cigarette reported earlier.
            receiver.onChannelOpened(channel("cig_file/" + smokedAt + "/10", gz.toByteArray()));
            Hosted.waitFor(() -> server.user(uid).sensorZips.size() == 1);
            // The server keeps the upload as a zip; its first entry is read back as JSON.
            JSONObject data = new JSONObject(new String(StubServer.unzip(server.user(uid).sensorZips.get(0)).values().iterator().next(), StandardCharsets.UTF_8));
            assertEquals(9.81, data.getJSONArray("rawDataList").getJSONObject(0).getDouble("x"), 1e-3);
            assertEquals("data", data.getString("status"));

            // Opening the notification's intent must lead on to PopupYouSmokeActivity as the next
            // activity started.
            AppHost.launch(opened);
            assertEquals(PopupYouSmokeActivity.class, AppHost.followNextStarted().getClass());
        } finally {
            server.stop();
        }
    }
}
