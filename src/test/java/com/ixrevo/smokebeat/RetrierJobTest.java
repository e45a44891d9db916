/*
 * Checks that a location sent while the server is down is delivered later by the job tagged
 * "retrier". A user signs in, then the server stops, so the send fails and nothing is stored. The
 * server comes back on the same port and the job runs, and the test waits for exactly one stored
 * location and a finished job.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.firebase.jobdispatcher.JobDispatcherService;
import com.ixrevo.network.NetworkSender;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

/** A message that failed while the server was away is resent when Android runs the retrier job. */
@RunWith(AppTestRunner.class)
public class RetrierJobTest {
    @Test
    public void retrierResendsTheQueueWhenTheServerIsBack() throws Exception {
        StubServer server = new StubServer();
        // Port 0 lets the server choose a free port; the returned port is kept so the restart
        // below uses the address the signed-in app already targets.
        int port = server.start(0);
        long uid = Hosted.signIn(server, "+15550103");
        server.stop();
        NetworkSender.getInstance().sendLocation(32.5, 34.9, new Date());
        // Gives the failed send time to settle before checking that nothing arrived.
        Thread.sleep(1500);
        assertEquals(0, server.user(uid).locations.size());
        server.start(port);
        try {
            JobDispatcherService host = Hosted.runJob("retrier");
            Hosted.waitFor(() -> server.user(uid).locations.size() == 1 && shadowOf(host).getIsJobFinished());
            assertEquals(32.5, server.user(uid).locations.get(0).get("lat").getAsDouble(), 1e-9);
            // The job ended without asking Android to reschedule it.
            assertFalse(shadowOf(host).getIsRescheduleNeeded());
        } finally {
            server.stop();
        }
    }
}
