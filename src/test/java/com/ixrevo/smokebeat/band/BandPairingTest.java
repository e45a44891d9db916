package com.ixrevo.smokebeat.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.ListView;
import com.ixrevo.communication.CommunicationManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.band.StandInBand;
import stubs.server.StubServer;

/** Pairing from the screens as a user does, with the stand-in band; the device screen; unpairing. */
@RunWith(AppTestRunner.class)
public class BandPairingTest {
    @Test
    public void pairsFromTheScreensShowsTheBandAndForgetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = BandHost.serve(new StubServer());
        StandInBand.installGattService();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        StandInBand band = new StandInBand(5_000, 64, "SB-1", "0.7.2", 2);

        Activity screen = Robolectric.buildActivity(DeviceConnectionActivity.class).setup().get();
        screen.findViewById(R.id.device_connection_band).performClick();
        AppHost.idle(100);
        ShadowActivity user = shadowOf(screen);
        ShadowActivity.PermissionsRequest asked = user.getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult enable = user.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        StandInBand.bluetooth(true);
        user.receiveResult(enable.intent, Activity.RESULT_OK, null);
        AppHost.idle(31_000); // nothing advertises: the search times out
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_devices_found), shadowOf(none).getMessage().toString());

        band.advertise();
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // try again
        AppHost.idle(1100);
        ListView found = screen.findViewById(R.id.band_available_devices);
        if (found instanceof ListView) {
            found.performItemClick(found.getChildAt(0), 0, 0);
            AppHost.idle(100);
        }
        band.accept();
        AppHost.idle(500);
        screen.findViewById(R.id.connect_band_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("band", CommunicationManager.getInstance().getCommunicationMethod());

        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        List<String> texts = AppHost.visibleTexts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("SB-1"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.firmware_version, "0.7.2") + " - 64"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.battery_status,
                String.valueOf(RemoteDeviceInfo.INSTANCE.getNormalizedBatteryLevel()))));

        info.findViewById(R.id.device_info_upair).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("disconnected", CommunicationManager.getInstance().getCommunicationMethod());
        server.stop();
    }
}
