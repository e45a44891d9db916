/*
 * Drives one long scenario against a single bound BluetoothLeService, with Robolectric's GATT
 * shadow acting as the band. The test builds the band's services on the link and lets the service
 * discover them, enable notifications, and read the battery and device information. A wrapping
 * callback records each descriptor write before passing it on to the service's own callback, so
 * the order of enabling can be checked. The same link is then reused for sending through
 * BLESender, for a dropped and restored connection, for a band missing a listened characteristic,
 * and for Bluetooth switched off. A separate GATT checks BLEDeviceInfoReader alone, and singletons
 * such as BLECommunicationManager, BLESender and RemoteDeviceInfo carry state from step to step,
 * so the steps depend on their order.
 */
package ixrevo.com.comutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import ixrevo.com.comutils.bluetooth.extensions.ConstantsKt;
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager;
import ixrevo.com.comutils.bluetooth.mangers.CommunicatorListener;
import ixrevo.com.comutils.bluetooth.model.BLEDeviceInfoReader;
import ixrevo.com.comutils.bluetooth.model.BluetoothLEConfiguration;
import ixrevo.com.comutils.bluetooth.model.LargeBLEMessage;
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import ixrevo.com.comutils.bluetooth.model.SmallBLEMessage;
import ixrevo.com.comutils.bluetooth.receivers.BluetoothLeService;
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher;
import ixrevo.com.comutils.bluetooth.senders.BLESender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Connecting to a band: BluetoothLeService, BLEDeviceInfoReader and BLESender over Robolectric's GATT shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandConnectionTest {
    /**
     * The band's address is stored in the configuration and then used to find the GATT that the
     * service opens.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";

    /**
     * Builds the band's UUIDs from one digit, so band(3) gives
     * 563F0003-7469-7853-6D6F-6B6542656174; every call here passes a digit from 0 to 5.
     */
    private static UUID band(int n) {
        return UUID.fromString(String.format("563F000%d-7469-7853-6D6F-6B6542656174", n));
    }

    /**
     * Each characteristic can be read, written, notified and indicated, and carries the
     * configuration descriptor that enabling notifications writes to. It is returned so a caller
     * can replace the string value, as the battery level does with a single byte.
     */
    private static BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(ConstantsKt.getDESCRIPTOR_CONFIG_UUID(),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    @Test
    public void connectsEnablingNotificationsInTurnAndReportsTheLoss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Binding to BluetoothLeService now hands back this created instance, so the test can
        // later query it through isDeviceInfRead.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        // Every onConnectionStateChanged value in arrival order; the later assertions grow it to
        // true, false, false.
        List<Boolean> states = new ArrayList<>();
        CommunicatorListener listener = new CommunicatorListener() {
            @Override public String getTAG() { return "BandConnectionTest"; }
            @Override public void onConnectionStateChanged(boolean isConnected) { states.add(isConnected); }
        };

        // Not in numeric order, and the recorded descriptor writes must equal this list, so the
        // service is checked to enable them in list order.
        List<UUID> listen = Arrays.asList(band(2), band(3), band(5), band(1));
        CommunicationDispatcher.initializeCommunication(new BluetoothLEConfiguration("3.4.3.1", "34310", ADDRESS,
                "Ixrevo Smartband", band(0), new ArrayList<>(listen), new ArrayList<>(Arrays.asList(band(3))),
                new ArrayList<>(Arrays.asList(band(4)))), app);
        BLECommunicationManager.INSTANCE.addListener(listener);
        shadowOf(Looper.getMainLooper()).idle(); // the bound service connects to the stored address

        // The first GATT opened to ADDRESS is the service's, and the rest of the test drives this
        // one link.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        ShadowBluetoothGatt band = shadowOf(gatt);
        BluetoothGattService bandService = new BluetoothGattService(band(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The band's own service gets band(1) to band(5), covering every listened characteristic
        // and band(4).
        for (int n = 1; n <= 5; n++) add(bandService, band(n), "");
        BluetoothGattService battery = new BluetoothGattService(ConstantsKt.getBATTERY_SERVICE_UUID(), 0);
        // The battery level is the single byte 80, which RemoteDeviceInfo is expected to report as
        // 80.
        add(battery, ConstantsKt.getBATTERY_LEVEL_CHARACTERISTICS(), "").setValue(new byte[]{80});
        BluetoothGattService dis = new BluetoothGattService(ConstantsKt.getDEVICE_INFO_UUID(), 0);
        add(dis, ConstantsKt.getDEVICE_INFO_MANUFACTURE_NAME_UUID(), "Somatix");
        add(dis, ConstantsKt.getDEVICE_INFO_MODEL_NUMBER_UUID(), "SB1");
        add(dis, ConstantsKt.getDEVICE_INFO_SERIAL_NUMBER_STRING_UUID(), "SN42");
        add(dis, ConstantsKt.getDEVICE_REVISION_STRING_UUID(), "0.7.1");
        add(dis, ConstantsKt.getDEVICE_HARDWARE_STRING_UUID(), "hw2");
        add(dis, ConstantsKt.getDEVICE_API_REVISION_STRING_UUID(), "3");
        for (BluetoothGattService s : Arrays.asList(bandService, battery, dis)) band.addDiscoverableService(s);
        // Only the listened characteristics accept notification enabling.
        for (UUID uuid : listen) band.allowCharacteristicNotification(bandService.getCharacteristic(uuid));
        // records the order of the descriptor writes on the way to the service's own callback
        BluetoothGattCallback serviceCallback = band.getGattCallback();
        List<UUID> written = new ArrayList<>();
        band.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { serviceCallback.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { serviceCallback.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { serviceCallback.onCharacteristicRead(g, c, status); }
            // Recording before delegating makes the list show the order in which the service
            // issued its writes.
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                written.add(d.getCharacteristic().getUuid());
                serviceCallback.onDescriptorWrite(g, d, status);
            }
        });

        // No looper is idled after this call, so the assertions read the state left once it
        // returns.
        band.notifyConnection(ADDRESS);

        assertEquals(listen, written);
        // band(2)'s descriptor ends up with the indication value, while the last write, band(1)'s,
        // carries the notification value, so the service picks between the two per characteristic.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
                bandService.getCharacteristic(band(2)).getDescriptor(ConstantsKt.getDESCRIPTOR_CONFIG_UUID()).getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, band.getLatestWrittenBytes());
        assertTrue(service.isDeviceInfRead());
        assertEquals(80, RemoteDeviceInfo.INSTANCE.getBatteryLevel());
        // The device comes from the serial-number string, and the API version 3 is parsed from the
        // text "3".
        assertEquals("SN42", RemoteDeviceInfo.INSTANCE.getDevice());
        assertEquals("0.7.1", RemoteDeviceInfo.INSTANCE.getApplicationVersionCode());
        assertEquals(3, RemoteDeviceInfo.INSTANCE.getApiVersion());
        // Exactly one connected event so far.
        assertEquals(Arrays.asList(true), states);
        assertTrue(BLECommunicationManager.INSTANCE.getRemoteConnected());

        // A message to a characteristic the band lacks is reported failed, and the next one is still written.
        BLESender.INSTANCE.sendMessage(new SmallBLEMessage(UUID.randomUUID(), "x".getBytes()));
        // Although the previous message failed, this one is still written, so the latest bytes are
        // "y".
        BLESender.INSTANCE.sendMessage(new SmallBLEMessage(band(1), "y".getBytes()));
        assertArrayEquals("y".getBytes(), band.getLatestWrittenBytes());
        // A large message whose characteristic is missing fails each time, not only the first.
        for (int i = 0; i < 2; i++) {
            // Random first UUID and a path that does not exist; the second pass checks that the
            // failure repeats after the first.
            LargeBLEMessage large = new LargeBLEMessage(UUID.randomUUID(), band(4), "/no/such/file".getBytes());
            assertThrows(NullPointerException.class, () -> BLESender.INSTANCE.sendMessage(large));
        }
        // A chunk broken off by a dropped connection: the next message's blocks are numbered from 00 again.
        File upload = File.createTempFile("upload", ".bin");
        Files.write(upload.toPath(), new byte[40]); // blocks of mtu - 2 = 18 bytes
        BluetoothGattCharacteristic sending = bandService.getCharacteristic(band(4));
        // The 40 bytes split into blocks of 18, 18 and 4. The second pass shows whether the
        // numbering restarted after the first pass was cut off.
        for (int i = 0; i < 2; i++) {
            BLESender.INSTANCE.onDisconnect(); // as the service does when the band drops
            BLESender.INSTANCE.sendMessage(new LargeBLEMessage(band(4), band(1), upload.getPath().getBytes()));
            sending.setValue("0"); // the band asks for chunk 0
            // The chunk request goes straight to the service's own callback, past the recording
            // wrapper.
            serviceCallback.onCharacteristicChanged(gatt, sending);
            // Sending runs on BLESender's own looper, which has to be advanced before any block is
            // written.
            shadowOf(BLESender.INSTANCE.getLooper()).idleFor(Duration.ofMillis(50));
            assertEquals("00", new String(band.getLatestWrittenBytes(), 0, 2));
        }

        band.notifyDisconnection(ADDRESS);
        // Idling the main looper delivers the disconnection to the listener and sends the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(BLECommunicationManager.INSTANCE.getRemoteConnected());
        assertEquals(Arrays.asList(true, false), states);
        // The first broadcast the application sent is the connection_lost one.
        assertEquals("connection_lost", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // A band without one listened characteristic fails the connection instead of leaving it pending.
        band.removeDiscoverableService(bandService);
        // A replacement band(0) service with band(1) to band(4) only, so band(5) from the listen
        // list is missing.
        BluetoothGattService partial = new BluetoothGattService(band(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int n = 1; n <= 4; n++) band.allowCharacteristicNotification(add(partial, band(n), ""));
        band.addDiscoverableService(partial);
        band.notifyConnection(ADDRESS);
        // The failure shows at once as a third state, false, with no looper idled.
        assertEquals(Arrays.asList(true, false, false), states);
        band.removeDiscoverableService(partial);
        // The full service is put back for the reconnection that follows.
        band.addDiscoverableService(bandService);

        // Bluetooth switched off with no listener left still resets the state.
        band.notifyConnection(ADDRESS);
        // Reconnected with the full service.
        assertTrue(BLECommunicationManager.INSTANCE.getRemoteConnected());
        // "y" was still being written when the band dropped: the next connection writes again.
        BLESender.INSTANCE.sendMessage(new SmallBLEMessage(band(1), "z".getBytes()));
        assertArrayEquals("z".getBytes(), band.getLatestWrittenBytes());
        BLECommunicationManager.INSTANCE.removeListener(listener);
        // With no listener registered, switching Bluetooth off is still expected to clear
        // getRemoteConnected.
        BLECommunicationManager.INSTANCE.onBluetoothDisconnected(app);
        assertFalse(BLECommunicationManager.INSTANCE.getRemoteConnected());
        // A refresh after that does not unbind the service again, which Android refuses with an exception.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // This passes only if refreshConnection does not call unbindService, which now throws
        // IllegalArgumentException.
        BLECommunicationManager.INSTANCE.refreshConnection(app, null);

        // A band without the battery service: the reader goes on with the device information.
        BluetoothGatt noBattery = adapter.getRemoteDevice("11:22:33:44:55:66").connectGatt(app, false, new BluetoothGattCallback() {});
        // Only device information is offered, with no battery service.
        shadowOf(noBattery).addDiscoverableService(dis);
        noBattery.discoverServices();
        BLEDeviceInfoReader reader = new BLEDeviceInfoReader(noBattery);
        reader.start();
        // Right after start() the reader's position is expected at 1, even though the battery
        // characteristic is absent.
        assertEquals(1, reader.getCurrent());
    }
}
