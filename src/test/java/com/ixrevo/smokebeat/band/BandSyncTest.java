package com.ixrevo.smokebeat.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.smokebeat.AppTestRunner;
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager;
import com.ixrevo.smokebeat.managers.EventManager;
import java.text.SimpleDateFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.band.StandInBand;
import stubs.server.StubServer;

/** The sync the app drives once the band is connected, with the stand-in band and the stand-in server. */
@RunWith(AppTestRunner.class)
public class BandSyncTest {
    @Test
    public void syncSetsTimeWritesHandReadsAndDiscardsEveryObjectThenDisconnects() throws Exception {
        StubServer server = new StubServer();
        StubServer.User user = BandHost.register(server, "+972501234567");
        StandInBand band = new StandInBand(3_600_000, 81, "SB-1", "0.7.2", 0)
                .heartbeat(3_500_000, 72.5f, true, 9, 76f).heartbeat(3_550_000, 70f, false, 0, 75f).puff(3_590_000);

        BandHost.pair(band);

        // the puff, 10 s before the band's present, lands 10 s before the phone's present
        long puffAt = band.clock() - 3_590_000;
        BandHost.await("the puff event", () -> EventManager.getInstance().getAll().stream().anyMatch(e -> e.getType().equals("puff")));
        String puff = EventManager.getInstance().getAll().stream().filter(e -> e.getType().equals("puff")).findFirst().get().getText();
        // The puff event's text is its phone time in this pattern, read in the default time zone.
        long phoneAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(puff).getTime();
        // puffAt is the puff's age on the band clock: 3 600 000 - 3 590 000 = 10 000 ms if the
        // clock has not moved. The event must therefore lie that far before now, within 30 s.
        assertTrue(puff, Math.abs(System.currentTimeMillis() - puffAt - phoneAt) < 30_000);
        // The band started with hand 0; after the sync it holds the app's right-hand code for this
        // firmware.
        assertEquals(BLEMessageHandler.INSTANCE.getRightHandAccordingToBandVersion(), band.hand);
        for (int i = 0; i < 5; i++) assertTrue(band.objects[i].isEmpty());
        assertEquals(3, band.commands.stream().filter(c -> c[0] == 12).count());
        assertArrayEquals(new byte[]{17}, band.commands.get(band.commands.size() - 1));
        assertFalse(BLECommunicationManager.INSTANCE.getRemoteConnected());

        BandHost.await("two heartbeats and the band info", () -> user.heartbeats.size() == 2 && !user.bandUpdates.isEmpty());
        JsonObject first = user.heartbeats.get(0);
        // The first heartbeat posted is the one at band time 3 500 000, with its value 72.5 and
        // battery 76 taken from that record.
        assertEquals(72.5, first.get("hbvalue").getAsDouble(), 0.01);
        assertEquals(76, first.get("batteryLevel").getAsInt());
        assertEquals("0.7.2", user.bandUpdates.get(0).get("firmwareRevision").getAsString());
        server.stop();
    }
}
