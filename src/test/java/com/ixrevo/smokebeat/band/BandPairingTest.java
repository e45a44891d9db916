package com.ixrevo.smokebeat.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.ui.DeviceConnectionActivity;
import com.ixrevo.smokebeat.ui.DeviceInfoActivity;
import com.solrofen.smokebeat.R;
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import stubs.band.StandInBand;
import stubs.server.StubServer;

/** Pairing from the screens as a user does, with the stand-in band; the device screen; unpairing. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandPairingTest {
    /** The phone turned: the screen is made anew from the state it saved. */
    private static ActivityController<DeviceConnectionActivity> turn(ActivityController<DeviceConnectionActivity> screen) {
        Bundle state = new Bundle();
        screen.pause().stop().saveInstanceState(state).destroy();
        return Robolectric.buildActivity(DeviceConnectionActivity.class).create(state).start().restoreInstanceState(state)
                .postCreate(state).resume().visible();
    }

    /** The next request to switch Bluetooth on that the screen made, passing over others (the permission dialog). */
    private static ShadowActivity.IntentForResult nextEnable(ShadowActivity screen) {
        for (ShadowActivity.IntentForResult next; (next = screen.getNextStartedActivityForResult()) != null; ) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.intent.getAction())) return next;
        }
        return null;
    }

    @Test
    public void pairsFromTheScreensShowsTheBandAndForgetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = BandHost.serve(new StubServer());
        StandInBand.installGattService();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        StandInBand band = new StandInBand(5_000, 64, "SB-1", "0.7.2", 2);

        // The search screen's signal animation loops until connected; frames come only as the clock is advanced,
        // or idling the main looper would never end (each frame moves the clock and asks for the next one).
        ShadowChoreographer.setPaused(true);
        ActivityController<DeviceConnectionActivity> controller = Robolectric.buildActivity(DeviceConnectionActivity.class).setup();
        Activity screen = controller.get();
        screen.findViewById(R.id.device_connection_band).performClick();
        AppHost.idle(100);
        ShadowActivity user = shadowOf(screen);
        ShadowActivity.PermissionsRequest asked = user.getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult enable = user.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // one request at a time; refused, it is not asked again when the screen comes back, but on the next search
        assertNull(nextEnable(user));
        user.receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertNull(nextEnable(user));
        screen.findViewById(R.id.connect_band_not_now).performClick();
        AppHost.idle(100);
        screen.findViewById(R.id.device_connection_band).performClick();
        AppHost.idle(100);
        enable = nextEnable(user);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        StandInBand.bluetooth(true);
        user.receiveResult(enable.intent, Activity.RESULT_OK, null);
        // nothing advertises: the search times out after 30 s (the looper is run a second at a time until the dialog shows)
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) AppHost.idle(1000);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_devices_found), shadowOf(none).getMessage().toString());

        band.advertise();
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // try again
        // the band heard first is taken (the default configuration picks by the strongest signal) and called
        assertTrue(AppHost.waitFor(band::isCalled, 10_000));
        band.accept(); // the screen shows the band connected while it syncs, one step at a time as over the air
        View done = screen.findViewById(R.id.connect_band_done);
        for (int i = 0; i < 100 && done.getVisibility() != View.VISIBLE; i++) AppHost.idle(10);
        done.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("band", CommunicationManager.getInstance().getCommunicationMethod());

        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        List<String> texts = AppHost.visibleTexts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("SB-1"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.firmware_version, "0.7.2") + " - 64"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.battery_status,
                String.valueOf(RemoteDeviceInfo.INSTANCE.getNormalizedBatteryLevel()))));
        AppHost.screenshot(info, "device-info");

        info.findViewById(R.id.device_info_upair).performClick();
        ((android.support.v7.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("disconnected", CommunicationManager.getInstance().getCommunicationMethod());

        // the phone turned on the search step and on the list step: the steps come back without their factories
        ActivityController<DeviceConnectionActivity> turned = Robolectric.buildActivity(DeviceConnectionActivity.class).setup();
        turned.get().findViewById(R.id.device_connection_band).performClick();
        AppHost.idle(100);
        turned = turn(turned);
        Configuration.getInstance().getGenerealConfig().isSelectBandByStrongestSignalOnConnection = false;
        turned.get().findViewById(R.id.device_connection_band).performClick();
        AppHost.idle(100);
        turned.get().findViewById(R.id.connection_waiting_progress).performClick(); // the sample bands, listed
        AppHost.idle(100);
        assertTrue(turned.get().findViewById(R.id.band_available_devices) instanceof ListView);
        turned = turn(turned);

        // the watch screen waits for a watch: a connection change with none connected leaves it waiting
        Activity watch = turned.get();
        watch.findViewById(R.id.device_connection_watch).performClick();
        AppHost.idle(100);
        app.sendBroadcast(new Intent("com.ixrevo.smokebeat.connection_changed"));
        AppHost.idle(100);
        assertEquals(View.GONE, watch.findViewById(R.id.connect_watch_done).getVisibility());
        server.stop();
    }
}
