/*
 * Grants location permissions and gives Android's shadow location service an enabled GPS provider
 * with a known last position. It then signs a user in at a stub server and runs the job scheduled
 * under LocationJobService.TAG the way Android would. Finally it waits until the server holds one
 * location whose lat and lon match.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.ixrevo.smokebeat.services.LocationJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** With sharing on (the default), the location job MyApp schedules sends the phone's position. */
@RunWith(AppTestRunner.class)
public class LocationJobTest {
    @Test
    public void locationJobSendsThePosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(34.75);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        StubServer server = new StubServer();
        server.start(0);
        try {
            long uid = Hosted.signIn(server, "+15550105");
            // Hosted.runJob fails the test when no job is pending for this tag, so this step also
            // checks that the job was scheduled when the app started.
            Hosted.runJob(LocationJobService.TAG);
            Hosted.waitFor(() -> server.user(uid).locations.size() == 1);
            // The 1e-9 tolerance compares the doubles read back from the server's JSON.
            assertEquals(31.25, server.user(uid).locations.get(0).get("lat").getAsDouble(), 1e-9);
            assertEquals(34.75, server.user(uid).locations.get(0).get("lon").getAsDouble(), 1e-9);
        } finally {
            // Stopping in finally releases the server's port even when an assertion fails.
            server.stop();
        }
    }
}
