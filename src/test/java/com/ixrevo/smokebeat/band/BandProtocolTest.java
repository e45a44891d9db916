package com.ixrevo.smokebeat.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.ixrevo.data.Cigarette;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubs.band.StandInBand;
import stubs.server.StubServer;

/** The band protocol as the app reads it from the band's own bytes: order of reads, discards, hand codes, times. */
@RunWith(AppTestRunner.class)
public class BandProtocolTest {
    private static String commands(StandInBand band, int from) {
        return band.commands.subList(from, band.commands.size()).stream().map(Arrays::toString).collect(Collectors.joining(" "));
    }

    /** A band time, moved to the phone's clock by the delta taken at the sync, is within 30 s of its expected phone time. */
    private static void assertPhoneTime(StandInBand band, int bandTime, long phoneTime) {
        long expected = System.currentTimeMillis() - (band.clock() - bandTime);
        assertTrue(phoneTime + " vs " + expected, Math.abs(expected - phoneTime) < 30_000);
    }

    @Test
    public void readsCigarettesFirstDiscardsEachAndWritesTheLegacyHandCode() throws Exception {
        StubServer server = new StubServer();
        StubServer.User user = BandHost.register(server, "+972501234569");
        // a 0.6 band counts hands 0 (left) and 1 (right); it holds hand 2 and one record of each kind
        StandInBand band = new StandInBand(3_600_000, 70, "SB-1", "0.6.5", 2)
                .heartbeat(3_000_000, 64f, false, 0, 55f).puff(3_100_000).cigarette(3_200_000, 3);

        BandHost.pair(band);

        assertEquals("[13] [15] [7] [12, 2] [8] [12, 3] [6] [12, 1] [5] [12, 0] [14, 1] [17]", commands(band, 0));
        assertEquals(1, band.hand); // the user's right hand, as a 0.6 band counts it
        BandHost.await("the cigarette", () -> CigaretteManager.getInstance().getAll().size() == 1);
        Cigarette cigarette = CigaretteManager.getInstance().getAll().get(0);
        assertEquals(3_200_000, cigarette.getBandTime());
        assertPhoneTime(band, 3_200_000, cigarette.getTimestamp().getTime());
        BandHost.await("the heartbeat", () -> user.heartbeats.size() == 1);
        assertEquals(64, user.heartbeats.get(0).get("hbvalue").getAsDouble(), 0.01);
        assertPhoneTime(band, 3_000_000, Instant.parse(user.heartbeats.get(0).get("watchTime").getAsString()).toEpochMilli());

        // the next sync finds the band on the right hand already: nothing to write, nothing to read
        int from = band.commands.size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(1000);
        assertEquals("[13] [15] [17]", commands(band, from));
        server.stop();
    }
}
