package com.ixrevo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrevo.communication.CommunicationManager;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.firmwareupdate.DfuActivity;
import com.ixrevo.smokebeat.services.FirebaseMessagesService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A push asks for the firmware check, which finds newer band firmware on the server; its notification opens DfuActivity, up to the update waiting for the band (or failed without the file). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirmwareUpdateTest {
    @Test
    public void notificationOpensTheUpdateWithTheDownloadedFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Steps.register();
        byte[] firmware = "band firmware 1.0.9".getBytes(StandardCharsets.UTF_8);
        Steps.server.setFirmware("LEFT", "1.0.9", firmware);
        Steps.server.setFirmware("RIGHT", "1.0.9", firmware);
        CommunicationManager.getInstance().initBandCommunication();
        Robolectric.setupService(FirebaseMessagesService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("from", "server").addData("type", "updateBandVersion").build());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Steps.until(() -> shadowOf(nm).getNotification(4) != null);
        // the file kept is the one the server sent, its MD5 checked against the server's
        assertArrayEquals(firmware, Files.readAllBytes(Paths.get(app.getSharedPreferences("smokebeat", 0).getString("ota_path", null))));

        Notification offer = shadowOf(nm).getNotification(4);
        Activity dfu = AppHost.launch(shadowOf(offer.contentIntent).getSavedIntent());
        assertEquals(DfuActivity.class, dfu.getClass());
        assertEquals("New version: 1.0.9", ((TextView) dfu.findViewById(R.id.ota_version)).getText().toString());
        AppHost.screenshot(dfu, "firmware-instructions");

        dfu.findViewById(R.id.start_update).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, dfu.findViewById(R.id.waiting_progress).getVisibility());
        assertEquals(View.GONE, dfu.findViewById(R.id.start_update).getVisibility());
        AppHost.screenshot(dfu, "firmware-updating");

        // without the downloaded file the update ends on the failure page
        String path = app.getSharedPreferences("smokebeat", 0).getString("ota_path", null);
        Files.delete(Paths.get(path));
        Activity again = AppHost.launch(shadowOf(offer.contentIntent).getSavedIntent());
        again.findViewById(R.id.start_update).performClick();
        AppHost.idle(100);
        assertEquals(again.getString(R.string.firmware_update_fail_text), ((TextView) again.findViewById(R.id.top_text)).getText().toString());
        AppHost.screenshot(again, "firmware-failed");
    }
}
