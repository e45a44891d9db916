/*
 * Feeds a GPS fix to Android's shadow location service, has the app's LocationManager take it, and
 * checks both the coordinates it keeps and the message it queues for the network. The app's
 * singleton is the imported LocationManager, so Android's service is written with its full name.
 * The message queue is read directly to check the target and a JSON body with lat and lon.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.smokebeat.managers.LocationManager;

import ixrevo.com.comutils.bluetooth.database.MessagesDBHelper;
import ixrevo.com.comutils.bluetooth.model.CommunicationType;
import ixrevo.com.comutils.bluetooth.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The phone's position is taken from Android's location service and queued for the server. */
@RunWith(AppTestRunner.class)
public class LocationSendTest {
    @Test
    public void lastKnownLocationIsTakenAndQueued() throws Exception {
        NetworkManager.getInstance().setBaseUrl("http://127.0.0.1:1/"); // no server: the message stays queued
        android.location.LocationManager service =
                (android.location.LocationManager) MyApp.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(service).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        fix.setTime(1_700_000_000_000L);
        // simulateLocation hands the fix to the shadow service on the GPS provider that was
        // enabled above.
        shadowOf(service).simulateLocation(fix);

        LocationManager.INSTANCE.updateAndSendLocationIfPossible();

        assertEquals(32.08, LocationManager.INSTANCE.getLatitude(), 1e-9);
        assertEquals(34.78, LocationManager.INSTANCE.getLongtitude(), 1e-9);
        MessagesDBHelper queue = MessagesDBHelper.getInstance(MyApp.instance);
        // The message may be queued after the call returns, so the test waits for its target
        // before taking it.
        assertTrue(Until.holds(() -> queue.checkIfTargetExists("send_location")));
        // Only one NET message is expected here, so the next one taken must be the location.
        Message queued = queue.popMessage(CommunicationType.NET);
        assertEquals("send_location", queued.getTarget());
        // The content is raw bytes holding a JSON object, which is parsed back to compare the
        // coordinates.
        JsonObject body = new JsonParser().parse(new String(queued.getContent())).getAsJsonObject();
        assertEquals(32.08, body.get("lat").getAsDouble(), 1e-9);
        assertEquals(34.78, body.get("lon").getAsDouble(), 1e-9);
    }
}
