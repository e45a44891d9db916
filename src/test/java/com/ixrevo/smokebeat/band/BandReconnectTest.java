package com.ixrevo.smokebeat.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.communicaton.CommunicationManagerBase.ConnectionStatus;
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubs.band.StandInBand;
import stubs.server.StubServer;

/** The system's broadcasts (boot, Bluetooth off and on, ACL disconnect) reach the app's receivers. */
@RunWith(AppTestRunner.class)
public class BandReconnectTest {
    /**
     * Counts the commands whose first byte is 13; the test takes each one as a sync reaching the
     * band.
     */
    private static int syncs(StandInBand band) {
        return (int) band.commands.stream().filter(c -> c[0] == 13).count();
    }

    @Test
    public void receiversUpdateTheStateAndReconnectTheBand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = BandHost.serve(new StubServer());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // no band defined yet
        AppHost.idle(100);

        StandInBand band = new StandInBand(5_000, 90, "SB-1", "0.7.2", 2);
        BandHost.pair(band);
        // Only one sync has happened after pairing, so the boot broadcast sent before pairing
        // reached no band.
        assertEquals(1, syncs(band));
        assertFalse(BLECommunicationManager.INSTANCE.getRemoteConnected()); // the band left after its sync

        StandInBand.bluetooth(false);
        AppHost.idle(100);
        assertFalse(BLECommunicationManager.INSTANCE.getRemoteConnected());
        StandInBand.bluetooth(true);
        // connected again; the system reports the link lost in the middle of the sync
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time so the loop stops as soon as the link is up, before the sync can
        // finish and drop it; it gives up after 200 tasks.
        for (int i = 0; i < 200 && !BLECommunicationManager.INSTANCE.getRemoteConnected(); i++) looper.runOneTask();
        assertTrue(BLECommunicationManager.INSTANCE.getRemoteConnected());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInBand.ADDRESS)));
        for (int i = 0; i < 200 && BLECommunicationManager.INSTANCE.getRemoteConnected(); i++) looper.runOneTask();
        assertFalse(BLECommunicationManager.INSTANCE.getRemoteConnected());
        assertEquals(ConnectionStatus.NOT_CONNECTED, CommunicationManager.getInstance().connectionStatus);
        AppHost.idle(1000);
        // Across the reconnection and the lost link, exactly one more sync command reached the
        // band.
        assertEquals(2, syncs(band));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(1000);
        assertEquals(3, syncs(band));
        // The last command is the single byte 17, as at the end of the sync in BandSyncTest.
        assertArrayEquals(new byte[]{17}, band.commands.get(band.commands.size() - 1));
        server.stop();
    }
}
