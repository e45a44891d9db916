package com.ixrevo.smokebeat.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import com.google.gson.JsonObject;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.Notifications;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.managers.EventManager;
import com.ixrevo.ui.PopupYouSmokeActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.band.StandInBand;
import stubs.server.StubServer;

/** Cigarettes the band detects: stored, notified, their sessions sent once they end; the user's yes and no. */
@RunWith(AppTestRunner.class)
public class BandCigaretteTest {
    private static long sessions(StubServer.User user, String status) {
        return user.sessions.stream().filter(s -> status.equals(s.get("status").getAsString())).count();
    }

    /** The user answers the "did you smoke" popup; Android runs the sync service it starts. */
    private static void answer(int button) {
        // setup runs the popup through create, start and resume, so its buttons are laid out and
        // can be clicked.
        Activity popup = Robolectric.buildActivity(PopupYouSmokeActivity.class).setup().get();
        popup.findViewById(button).performClick();
        assertTrue(popup.isFinishing());
        // The non-null result shows the click started a service with this action; running it is
        // what sends the answer on to the server.
        assertNotNull(AppHost.runStartedService("action_smoked"));
    }

    @Test
    public void detectedCigarettesAreStoredNotifiedSentWhenEndedAndAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer();
        StubServer.User user = BandHost.register(server, "+972501234568");
        StandInBand band = new StandInBand(900_000, 80, "SB-1", "0.7.2", 1).cigarette(300_000, 4).cigarette(600_000, 2);
        // Both cigarettes' end records are copied aside and the list is emptied, so the first sync
        // reads the cigarettes without them; they are put back before the second sync.
        List<byte[]> ends = new ArrayList<>(band.objects[3]); // the cigarettes end after this sync
        band.objects[3].clear();
        CigaretteManager cigarettes = CigaretteManager.getInstance();

        BandHost.pair(band);
        BandHost.await("two unconfirmed cigarettes", () -> cigarettes.getUnconfirmed().size() == 2);
        // Index 0 holds the cigarette at band time 600 000, the later of the two, so the
        // unconfirmed list puts the newest first.
        assertEquals(600_000, cigarettes.getUnconfirmed().get(0).getBandTime());
        BandHost.await("the notification", () -> shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(Notifications.notificationIdSmoking) != null);
        BandHost.await("two events", () -> EventManager.getInstance().getAll().stream()
                .filter(e -> e.getType().equals("cigarette")).count() == 2);
        // No session reaches the server while the cigarettes lack their end records.
        assertEquals(0, user.sessions.size());

        band.objects[3].addAll(ends); // the next sync brings the end records
        // The boot broadcast makes the app reach the paired band again, and that sync reads the
        // restored end records.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(1000);
        BandHost.await("both sessions", () -> sessions(user, "ps") == 2);
        // The session with four puffs is the cigarette made by cigarette(300_000, 4), so the puff
        // count tells the two sessions apart.
        JsonObject first = user.sessions.stream().filter(s -> s.get("numOfPufs").getAsInt() == 4).findFirst().get();
        // The session's curTime is the session id generated from that cigarette's phone timestamp.
        assertEquals(CigaretteManager.generateSessionId(cigarettes.getAll().stream()
                .filter(c -> c.getBandTime() == 300_000).findFirst().get().getTimestamp().getTime()),
                first.get("curTime").getAsString());
        assertTrue(first.getAsJsonArray("puffs").size() > 0);

        // Taken before answering, since the answer removes the cigarette from the unconfirmed
        // list; index 0 is the newest.
        String newest = cigarettes.getUnconfirmed().get(0).getCigaretteServerId();
        answer(R.id.correctBtn); // yes: the newest is confirmed and kept
        BandHost.await("the yes", () -> sessions(user, "s") == 1);
        // The confirmed session carries the newest cigarette's server id as its curTime.
        assertEquals(newest, user.sessions.stream().filter(s -> "s".equals(s.get("status").getAsString()))
                .findFirst().get().get("curTime").getAsString());
        assertEquals(1, cigarettes.getUnconfirmed().size());

        String older = cigarettes.getUnconfirmed().get(0).getCigaretteServerId();
        answer(R.id.incorrectBtn); // no: the other one is deleted
        BandHost.await("the no", () -> sessions(user, "ns") == 1);
        assertEquals(older, user.sessions.stream().filter(s -> "ns".equals(s.get("status").getAsString()))
                .findFirst().get().get("curTime").getAsString());
        // After both answers nothing is unconfirmed, and only the confirmed cigarette is left
        // stored.
        assertEquals(0, cigarettes.getUnconfirmed().size());
        assertEquals(1, cigarettes.countCigarettes());
        assertEquals(newest, cigarettes.getAll().get(0).getCigaretteServerId());
        server.stop();
    }
}
