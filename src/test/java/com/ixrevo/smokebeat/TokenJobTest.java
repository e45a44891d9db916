package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.smokebeat.managers.RefreshTokenManager;
import com.ixrevo.smokebeat.services.TokenJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** A login schedules the token job; when Android runs it, the tokens are refreshed. */
@RunWith(AppTestRunner.class)
public class TokenJobTest {
    @Test
    public void tokenJobRefreshesTheTokens() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        try {
            long uid = Hosted.signIn(server, "+15550104");
            String verified = server.user(uid).idToken;
            // MyApp's start for a registered user queues a login; Android runs the retrier job MyApp scheduled.
            NetworkSender.getInstance().createLogin(RuntimeEnvironment.getApplication());
            Hosted.runJob("retrier");
            Hosted.waitFor(() -> !verified.equals(server.user(uid).idToken)
                    && server.user(uid).idToken.equals(Configuration.getInstance().getToken().getIdToken()));
            String loggedIn = server.user(uid).idToken;
            assertTrue(shadowOf(Hosted.runJob(TokenJobService.TAG)).getIsJobFinished()); // its work is queued: the job ends
            Hosted.waitFor(() -> !loggedIn.equals(server.user(uid).idToken)
                    && server.user(uid).idToken.equals(Configuration.getInstance().getToken().getIdToken()));
            assertNotEquals(loggedIn, Configuration.getInstance().getToken().getIdToken());
            assertEquals(server.user(uid).refreshToken, Configuration.getInstance().getToken().getRefreshToken());
            // cancelled (no user), then started again by the next login: the job is scheduled again
            RefreshTokenManager.getInstance().cancelJob();
            RefreshTokenManager.getInstance().startRefreshTokenSending(RuntimeEnvironment.getApplication());
            assertTrue(RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                    .anyMatch(job -> job.getId() == TokenJobService.TAG.hashCode()));
        } finally {
            server.stop();
        }
    }
}
