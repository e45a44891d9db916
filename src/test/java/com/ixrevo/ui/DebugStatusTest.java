/*
 * Checks where the toolbar's connection icon leads as state changes. With no band it opens
 * pairing, with a paired band and log off it opens device info, and with log on it opens debug
 * status. On debug status the test picks the second band debug option, checks the stored
 * preference, and sends a boot broadcast so the band's next sync receives the mode. Finally it
 * opens the last events list and checks that an event inserted while it is open appears in it.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.band.BandHost;
import com.ixrevo.smokebeat.managers.EventManager;
import com.ixrevo.smokebeat.ui.DebugStatusActivity;
import com.ixrevo.smokebeat.ui.DeviceConnectionActivity;
import com.ixrevo.smokebeat.ui.DeviceInfoActivity;
import com.ixrevo.smokebeat.ui.LastEventsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.band.StandInBand;

/** The connection icon opens pairing, device info or debug status; debug status sets the band's debug mode; last events refresh. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugStatusTest {
    /**
     * Drains the started-activity queue first, so the class name returned belongs to the activity
     * the icon tap started.
     */
    private static String tapIcon(MainActivityNew main) {
        Steps.lastStarted(); // what the screen started before (the permission request)
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_connection_indicator, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sets the log flag in the server's user config and runs the daily-data sync. It then waits
     * until the local general config reports that flag, since the icon's target depends on it.
     */
    private static void syncConfig(boolean log) throws Exception {
        Steps.user.conf.addProperty("log", log);
        Robolectric.buildService(SyncService.class, new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                .setAction("daily_data")).create().startCommand(0, 1);
        Steps.until(() -> Configuration.getInstance().getGenerealConfig().showLog() == log);
    }

    @Test
    public void iconDebugModeAndLastEvents() throws Exception {
        Steps.register();
        // commit writes synchronously, so the value is in place before the main activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("show_tutorial", false).commit();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        assertEquals(DeviceConnectionActivity.class.getName(), tapIcon(main));

        // The band reports firmware 0.7.2, which the debug status text must then show.
        StandInBand band = new StandInBand(5_000, 90, "SB-1", "0.7.2", 2);
        BandHost.pair(band);
        syncConfig(false);
        assertEquals(DeviceInfoActivity.class.getName(), tapIcon(main));
        syncConfig(true);
        String started = tapIcon(main);
        assertEquals(DebugStatusActivity.class.getName(), started);

        Activity status = Robolectric.buildActivity(DebugStatusActivity.class).setup().get();
        String shown = ((TextView) status.findViewById(R.id.additional_data)).getText().toString();
        assertTrue(shown, shown.contains("Method = band") && shown.contains("Band Firmware = 0.7.2"));
        AppHost.screenshot(status, "debug-status");
        status.findViewById(R.id.band_debug).performClick();
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // List position 1 is expected to be stored as debugBand 1 once the positive button
        // confirms it.
        choice.getListView().performItemClick(null, 1, 1);
        Steps.press(choice, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, status.getSharedPreferences("smokebeat", 0).getInt("debugBand", -1));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // the band's next sync
        Steps.until(() -> band.debugMode);

        status.findViewById(R.id.events_button).performClick();
        Activity events = AppHost.followNextStarted();
        assertEquals(LastEventsActivity.class, events.getClass());
        RecyclerView list = events.findViewById(R.id.recycler_view);
        // Recording the count first makes the check independent of any events logged earlier in
        // the test.
        int before = list.getAdapter().getItemCount();
        EventManager.getInstance().insertEvent("test", System.currentTimeMillis(), "a new event");
        Steps.until(() -> list.getAdapter().getItemCount() == before + 1);
        AppHost.screenshot(events, "last-events");
        assertTrue(AppHost.visibleTexts(list).contains("a new event"));
    }
}
