/*
 * Builds Firebase data messages from a type and an optional msg, hands each one to a newly created
 * FirebaseMessagesService, and runs the main looper before checking the effect. Sync types are
 * expected to start SyncService with matching actions, and an externalGoal message to store a
 * numeric goal. Consent and text messages should post notifications 2 and 1000 that open the main
 * screen. A band version message, with a user signed in at a stub server, should store firmware
 * details and post notification 4, which opens the firmware update screen.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.receivers.DeleteNotificationReceiver;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.firmwareupdate.DfuActivity;
import com.ixrevo.smokebeat.services.FirebaseMessagesService;
import com.ixrevo.ui.MainActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Firebase hands FirebaseMessagesService a data message; each type does what its code says. */
@RunWith(AppTestRunner.class)
public class PushMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String type, String msg) {
        Bundle data = new Bundle();
        // Every message names the same topic as its sender; only type and msg change between
        // cases.
        data.putString("from", "/topics/smokebeat");
        data.putString("type", type);
        if (msg != null) {
            data.putString("msg", msg);
        }
        // A new service instance handles each message, so no state is kept in the service between
        // pushes.
        Robolectric.buildService(FirebaseMessagesService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Running the looper for 100 ms lets work that the service posted finish before the
        // checks.
        AppHost.idle(100);
    }

    private Notification shown(int id) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(id);
    }

    /** Android delivers a tap: the content intent's activity or broadcast; returns the screen it starts. */
    static Intent tap(Notification n) {
        Application app = RuntimeEnvironment.getApplication();
        Intent saved = shadowOf(n.contentIntent).getSavedIntent();
        // A broadcast content intent is delivered by calling DeleteNotificationReceiver directly,
        // and the activity it starts is returned. An activity intent is returned as saved, without
        // being started.
        if (shadowOf(n.contentIntent).isBroadcast()) {
            new DeleteNotificationReceiver().onReceive(app, saved);
            return shadowOf(app).getNextStartedActivity();
        }
        return saved;
    }

    @Test
    public void syncTypesStartSyncService() {
        push("updateCfg", null);
        push("sendDailyData", null);
        // Started services are read in start order, so first belongs to updateCfg and second to
        // sendDailyData.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), first.getComponent().getClassName());
        assertEquals("update_cfg", first.getAction());
        assertEquals("daily_data", second.getAction());
        push("message", null);
        // The two reads above emptied the list, so null here means the plain message type started
        // no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void externalGoalIsStored() {
        push("externalGoal", "7");
        assertEquals(7, Configuration.getInstance().getUserConfig().getExternalGoal());
        // A non-numeric goal leaves the previous value of 7 in place.
        push("externalGoal", "x");
        assertEquals(7, Configuration.getInstance().getUserConfig().getExternalGoal());
    }

    @Test
    public void consentAndTextNotificationsOpenTheirScreens() {
        push("allowOrganizationRead", "Clinic 9");
        push("notification", "Keep going");
        Notification consent = shown(2);
        Notification text = shown(1000);
        assertTrue(consent.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Clinic 9"));
        assertEquals("Keep going", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The text is also stored as the first entry of the user's notification list.
        assertEquals("Keep going", Configuration.getInstance().getUserConfig().getUserNotifications().get(0).getFirst());
        Intent consentScreen = tap(consent);
        assertEquals(MainActivityNew.class.getName(), consentScreen.getComponent().getClassName());
        assertEquals("Clinic 9", consentScreen.getStringExtra("organization_read"));
        Intent textScreen = tap(text);
        assertEquals(MainActivityNew.class.getName(), textScreen.getComponent().getClassName());
        // The missing organisation extra is what tells the text notification's screen apart from
        // the consent one.
        assertTrue(!textScreen.hasExtra("organization_read"));
    }

    @Test
    public void bandVersionChecksFirmwareAndOffersTheUpdate() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            Hosted.signIn(server, "+15550101");
            CommunicationManager.getInstance().initBandCommunication();
            push("updateBandVersion", null);
            Hosted.waitFor(() -> shown(4) != null);
            // The stub server reports version 1.0.1. For ota_path the test only needs a stored
            // value, not a particular path.
            assertEquals("1.0.1", app.getSharedPreferences("smokebeat", 0).getString("server_firmware", null));
            assertNotNull(app.getSharedPreferences("smokebeat", 0).getString("ota_path", null));
            assertEquals(DfuActivity.class.getName(), tap(shown(4)).getComponent().getClassName());
        } finally {
            // Stopping in finally releases the server's port even if the wait or an assertion
            // fails.
            server.stop();
        }
    }
}
