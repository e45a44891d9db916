package com.ixrevo.smokebeat.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.ui.AppPreferencesActivity;
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.band.StandInBand;
import stubs.server.StubServer;

/** The settings' smoking hand with a band: confirmed with the server, then written to the band at its next connection. */
@RunWith(AppTestRunner.class)
public class SettingsHandToBandTest {
    @Test
    public void theNewHandGoesToTheServerThenToTheBand() throws Exception {
        StubServer server = new StubServer();
        StubServer.User user = BandHost.register(server, "+972501234567");
        StandInBand band = new StandInBand(3_600_000, 81, "SB-1", "0.7.2", 0);
        BandHost.pair(band);
        // The hand written at pairing is read only after the first sync has ended and the band has
        // disconnected.
        BandHost.await("the first sync's end", () -> !BLECommunicationManager.INSTANCE.getRemoteConnected());
        int right = band.hand;

        Activity settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        AppHost.idle(300);
        ArrayList<View> left = new ArrayList<>();
        // findViewsWithText matches any view whose text contains "Left", ignoring case, and the
        // first match is clicked; performClick returns true only if a click listener ran.
        settings.getWindow().getDecorView().findViewsWithText(left, "Left", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(left.get(0).performClick());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.are_you_sure_you_want_to_change_hand), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The local hand turns to LEFT once the change has gone through, and the server profile is
        // checked right after.
        BandHost.await("the hand stored", () -> "LEFT".equals(Configuration.getInstance().getUserConfig().getUserWatchHand()));
        assertEquals("LEFT", user.profile.get("hand").getAsString());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // the band is reached again
        BandHost.await("the hand written to the band", () -> band.hand != right);
        // The code written is the one getRightHandAccordingToBandVersion returns now, which the
        // wait has shown differs from the code written at pairing.
        assertEquals(BLEMessageHandler.INSTANCE.getRightHandAccordingToBandVersion(), band.hand);
        server.stop();
    }
}
