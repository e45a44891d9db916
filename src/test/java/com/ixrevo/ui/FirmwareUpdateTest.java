package com.ixrevo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrevo.communication.BLEMessageHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.band.BandHost;
import com.ixrevo.smokebeat.firmwareupdate.DfuActivity;
import com.ixrevo.smokebeat.firmwareupdate.DfuService;
import com.ixrevo.smokebeat.services.FirebaseMessagesService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.band.StandInBand;

/** A push asks for the firmware check, which finds newer band firmware on the server; its notification opens DfuActivity, which sends it to the band (or fails: a damaged transfer, no file). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirmwareUpdateTest {
    @Test
    public void notificationOpensTheUpdateWithTheDownloadedFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Steps.register();
        StandInBand band = new StandInBand(0, 64, "SB2", "0.9.4", 1);
        BandHost.pair(band);
        byte[] image = new byte[10000];
        new Random(7).nextBytes(image);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("application.bin"));
            z.write(image);
            z.putNextEntry(new ZipEntry("application.dat"));
            z.write("1.0.9 10000".getBytes(StandardCharsets.UTF_8));
        }
        byte[] firmware = zip.toByteArray();
        Steps.server.setFirmware("LEFT", "1.0.9", firmware);
        Steps.server.setFirmware("RIGHT", "1.0.9", firmware);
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
        assertTrue(BLEMessageHandler.INSTANCE.isOTARunning());
        AppHost.screenshot(dfu, "firmware-updating");

        // the update service sends the file to the band: the page follows its progress to the end
        runDfuService(band);
        ProgressBar progress = dfu.findViewById(R.id.circularProgressbar);
        Steps.until(() -> progress.getProgress() > 0);
        AppHost.screenshot(dfu, "firmware-progress");
        Steps.until(() -> dfu.findViewById(R.id.top_text) != null);
        assertEquals(dfu.getString(R.string.firmware_update_success_text, "1.0.9"), ((TextView) dfu.findViewById(R.id.top_text)).getText().toString());
        assertEquals(100, progress.getProgress());
        assertArrayEquals(image, band.firmwareImage);
        assertFalse(BLEMessageHandler.INSTANCE.isOTARunning());
        AppHost.screenshot(dfu, "firmware-updated");
        // the band restarted with it: the app connects again (5 s after its update mode ended) and reports the new version
        AppHost.idle(5000);
        Steps.until(() -> Steps.user.bandUpdates.stream().anyMatch(u -> "1.0.9".equals(u.get("firmwareRevision").getAsString())));

        // a damaged transfer (the band's checksums don't match what was sent) ends on the failure page
        band.badChecksums = true;
        Activity damaged = AppHost.launch(shadowOf(offer.contentIntent).getSavedIntent());
        damaged.findViewById(R.id.start_update).performClick();
        AppHost.idle(100);
        runDfuService(band);
        Steps.until(() -> damaged.findViewById(R.id.top_text) != null);
        assertEquals(damaged.getString(R.string.firmware_update_fail_text), ((TextView) damaged.findViewById(R.id.top_text)).getText().toString());
        assertFalse(BLEMessageHandler.INSTANCE.isOTARunning());

        // without the downloaded file the update ends on the failure page
        String path = app.getSharedPreferences("smokebeat", 0).getString("ota_path", null);
        Files.delete(Paths.get(path));
        Activity again = AppHost.launch(shadowOf(offer.contentIntent).getSavedIntent());
        again.findViewById(R.id.start_update).performClick();
        AppHost.idle(100);
        assertEquals(again.getString(R.string.firmware_update_fail_text), ((TextView) again.findViewById(R.id.top_text)).getText().toString());
        AppHost.screenshot(again, "firmware-failed");
    }

    /** Runs the update service DfuActivity started, as Android would, and lets the band take its connection. */
    private static void runDfuService(StandInBand band) throws InterruptedException {
        AppHost.runStartedService(DfuService.class);
        Steps.until(band::isCalled);
        band.accept();
    }
}
