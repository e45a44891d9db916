package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import ixrevo.com.comutils.bluetooth.receivers.BluetoothLeService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A stand-in for the SmokeBeat wristband (a device, not rebuilt here). Over Robolectric's Bluetooth shadows it
 * plays the band's side of the protocol the app speaks: it advertises service 563F0000-... with empty
 * manufacturer data for company 0x06C7, offers that service (0001 commands, 0002 replies, 0003 long messages,
 * 0004 status, 0005 logs, each with a 0x2902 descriptor) plus the battery and device-information services, and
 * answers each command written to 0001 from the records it holds, echoing the command on 0001 afterwards.
 * Its clock counts milliseconds from its own start; the records carry times on that clock.
 */
public class StandInBand {
    public static final String ADDRESS = "C0:FF:EE:5B:00:01";
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static UUID band(int n) {
        return UUID.fromString("563F000" + n + "-7469-7853-6D6F-6B6542656174");
    }
    private static UUID sig(int n) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
    }

    /** Pending objects by id: 0 heartbeat, 1 puff, 2 cigarette detected, 3 cigarette end, 4 raw data. */
    @SuppressWarnings("unchecked")
    public final ArrayDeque<byte[]>[] objects = new ArrayDeque[5];
    /** Every command the app wrote, in order. */
    public final List<byte[]> commands = new ArrayList<>();
    public int hand;
    public boolean debugMode;
    public final String model;
    public final String firmware;
    public final int battery;
    private final long startedAt = SystemClock.elapsedRealtime();
    private final long clockAtStart;
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattService service;

    /** A band whose clock reads clockAtStart ms now, with its battery, model, firmware and active hand code. */
    public StandInBand(long clockAtStart, int battery, String model, String firmware, int hand) {
        this.clockAtStart = clockAtStart;
        this.battery = battery;
        this.model = model;
        this.firmware = firmware;
        this.hand = hand;
        for (int i = 0; i < objects.length; i++) objects[i] = new ArrayDeque<>();
    }

    /** The band's clock in ms. */
    public int clock() {
        return (int) (clockAtStart + SystemClock.elapsedRealtime() - startedAt);
    }

    private static ByteBuffer record(int cmd, int size, int time) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).put((byte) cmd).putInt(time);
    }

    public StandInBand heartbeat(int time, float heartRate, boolean moving, int movement, float batteryLevel) {
        objects[0].add(record(5, 16, time).putFloat(heartRate).put((byte) hand).put((byte) (moving ? 1 : 0))
                .put((byte) movement).putFloat(batteryLevel).array());
        return this;
    }

    public StandInBand puff(int time) {
        objects[1].add(record(6, 6, time).put((byte) hand).array());
        return this;
    }

    /** A cigarette detected at the time (bytes: cmd, time, unread, cfg) and its end record with the puffs counted. */
    public StandInBand cigarette(int time, int puffs) {
        objects[2].add(record(7, 7, time).put((byte) 0).put((byte) hand).array());
        objects[3].add(record(8, 7, time).put((byte) hand).put((byte) puffs).array());
        return this;
    }

    /** Switches the phone's Bluetooth on or off, as the user would, with the broadcast the system sends. */
    public static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The host's part: binding BluetoothLeService hands back a created instance of it, as Android would. */
    public static void installGattService() {
        Application ctx = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, BluetoothLeService.class),
                service.onBind(new Intent(ctx, BluetoothLeService.class)));
    }

    /** The band advertises: every scan the phone starts from now on hears it (Bluetooth must be on). */
    public void advertise() {
        byte[] uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(band(0).getLeastSignificantBits()).putLong(band(0).getMostSignificantBits()).array();
        byte[] adv = ByteBuffer.allocate(3 + 18 + 4).put(new byte[]{2, 0x01, 0x06, 17, 0x07}).put(uuid)
                .put(new byte[]{3, (byte) 0xFF, (byte) 0xC7, 0x06}).array();
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, adv));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, scanRecord, -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** Whether the phone has opened a GATT connection to the band that the band has not yet answered. */
    public boolean isCalled() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        return !gatts.isEmpty() && gatts.get(gatts.size() - 1) != gatt;
    }

    /** Accepts the phone's latest GATT connection: offers the services and reports the link up. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        BluetoothGatt latest = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt link = shadowOf(latest);
        if (latest != gatt) {
            gatt = latest;
            app = link.getGattCallback();
            service = new BluetoothGattService(band(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int n = 1; n <= 5; n++) add(service, band(n), null);
            BluetoothGattService bat = new BluetoothGattService(sig(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            add(bat, sig(0x2A19), new byte[]{(byte) battery});
            BluetoothGattService dis = new BluetoothGattService(sig(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            String[] info = {"Somatix", model, "SB-" + ADDRESS.substring(12).replace(":", ""), firmware, "hw1", "1"};
            for (int i = 0; i < info.length; i++) add(dis, sig(new int[]{0x2A29, 0x2A24, 0x2A25, 0x2A26, 0x2A27, 0x2A28}[i]), info[i].getBytes());
            for (BluetoothGattService s : new BluetoothGattService[]{service, bat, dis}) link.addDiscoverableService(s);
            for (int n = 1; n <= 5; n++) link.allowCharacteristicNotification(service.getCharacteristic(band(n)));
            link.setGattCallback(new Air());
        }
        link.notifyConnection(ADDRESS);
    }

    /** The band goes out of range or off. */
    public void drop() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** Adds a characteristic with its 0x2902 descriptor; the status one (0004) always reads the pending counts. */
    private void add(BluetoothGattService s, UUID uuid, byte[] value) {
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic c = !uuid.equals(band(4)) ? new BluetoothGattCharacteristic(uuid, properties, permissions)
                : new BluetoothGattCharacteristic(uuid, properties, permissions) {
                    @Override public byte[] getValue() {
                        byte[] counts = new byte[5];
                        for (int i = 0; i < 5; i++) counts[i] = (byte) objects[i].size();
                        return counts;
                    }
                };
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        c.setValue(value);
        s.addCharacteristic(c);
    }

    private void send(int n, byte[] value) {
        BluetoothGattCharacteristic c = service.getCharacteristic(band(n));
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
    }

    /** A command written by the phone: the reply on 0002 where the command asks for data, then its echo on 0001. */
    private void onCommand(byte[] cmd) {
        commands.add(cmd);
        int code = cmd[0];
        if (code >= 5 && code <= 9) {
            byte[] object = objects[code - 5].peek();
            send(2, object != null ? object : new byte[]{(byte) code});
        } else if (code == 12) {
            objects[cmd[1]].poll();
        } else if (code == 13) {
            send(2, record(13, 5, clock()).array());
        } else if (code == 15) {
            send(2, new byte[]{15, (byte) hand});
        } else if (code == 14) {
            hand = cmd[1];
        } else if (code == 18) {
            debugMode = cmd[1] == 1;
        }
        send(1, new byte[]{(byte) code});
        if (code == 17) drop();
    }

    /** Between the phone's GATT client and the band: completions and replies arrive later, as over the air. */
    private class Air extends BluetoothGattCallback {
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
        @SuppressWarnings("deprecation")
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            air.post(() -> {
                c.setValue(value);
                app.onCharacteristicRead(g, c, status);
            });
        }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            air.post(() -> app.onCharacteristicWrite(g, c, status));
            if (c.getUuid().equals(band(1))) air.post(() -> onCommand(value));
        }
    }
}
