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
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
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
 * For firmware updates it also offers the Secure DFU service (FE59: control point 8EC90001, packet 8EC90002) and
 * takes an update as a Nordic bootloader would: select, create, packets, checksum (offset and CRC32 of what it
 * received), execute; meanwhile it is named as the app knows its update mode. Its init packet is text, the new
 * version and the image's size ("1.2.0 10240"); once the whole image is executed the band keeps it and restarts
 * (every link drops, with the system's ACL broadcast) under its own name, reporting that version from then on.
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
    public String firmware;
    /** The firmware image of the last finished update; with badChecksums set the band reports wrong CRCs (a damaged transfer). */
    public volatile byte[] firmwareImage;
    public volatile boolean badChecksums;
    public static final UUID DFU_SERVICE = sig(0xFE59);
    public static final UUID DFU_CONTROL_POINT = UUID.fromString("8EC90001-F315-4F60-9FB8-838830DAEA50");
    public static final UUID DFU_PACKET = UUID.fromString("8EC90002-F315-4F60-9FB8-838830DAEA50");
    private final ByteArrayOutputStream[] dfuObjects = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    private int dataExecuted;
    private int dfuType;
    private final List<BluetoothGatt> links = new ArrayList<>();
    /** The band's name in its update mode, as the app knows it (BLECommunicationManager). */
    public static final String UPDATE_MODE_NAME = "Somatixband-DFU";
    private boolean updateMode;
    private String name;
    public final int battery;
    private final long startedAt = SystemClock.elapsedRealtime();
    private final long clockAtStart;
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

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
        BluetoothDevice device = device();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, scanRecord, -50, SystemClock.elapsedRealtimeNanos()));
    }

    private static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    }

    /** Whether the phone has opened a GATT connection to the band that the band has not yet answered. */
    public boolean isCalled() {
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        return !gatts.isEmpty() && gatts.get(gatts.size() - 1) != gatt;
    }

    /** Accepts the phone's latest GATT connection: offers the services and reports the link up. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        BluetoothGatt latest = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt link = shadowOf(latest);
        if (latest != gatt) {
            gatt = latest;
            links.add(latest);
            BluetoothGattCallback app = link.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(band(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int n = 1; n <= 5; n++) add(service, band(n), null);
            BluetoothGattService bat = new BluetoothGattService(sig(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            add(bat, sig(0x2A19), new byte[]{(byte) battery});
            BluetoothGattService dis = new BluetoothGattService(sig(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            String[] info = {"Somatix", model, "SB-" + ADDRESS.substring(12).replace(":", ""), firmware, "hw1", "1"};
            for (int i = 0; i < info.length; i++) add(dis, sig(new int[]{0x2A29, 0x2A24, 0x2A25, 0x2A26, 0x2A27, 0x2A28}[i]), info[i].getBytes());
            BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            add(dfu, DFU_CONTROL_POINT, null);
            add(dfu, DFU_PACKET, null);
            for (BluetoothGattService s : new BluetoothGattService[]{service, bat, dis, dfu}) link.addDiscoverableService(s);
            for (int n = 1; n <= 5; n++) link.allowCharacteristicNotification(service.getCharacteristic(band(n)));
            link.allowCharacteristicNotification(dfu.getCharacteristic(DFU_CONTROL_POINT));
            link.setGattCallback(new Air(latest, app, service));
        }
        link.notifyConnection(ADDRESS);
    }

    /** The band goes out of range or off. */
    public void drop() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** Adds a characteristic with its 0x2902 descriptor; the status one (0004) always reads the pending counts, the firmware revision the running version. */
    private void add(BluetoothGattService s, UUID uuid, byte[] value) {
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, permissions) {
            @Override public byte[] getValue() {
                if (uuid.equals(sig(0x2A26))) return firmware.getBytes();
                if (!uuid.equals(band(4))) return super.getValue();
                byte[] counts = new byte[5];
                for (int i = 0; i < 5; i++) counts[i] = (byte) objects[i].size();
                return counts;
            }
        };
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        c.setValue(value);
        s.addCharacteristic(c);
    }

    /** A command written by the phone: the reply on 0002 where the command asks for data, then its echo on 0001. */
    private void onCommand(Air link, byte[] cmd) {
        commands.add(cmd);
        int code = cmd[0];
        if (code >= 5 && code <= 9) {
            byte[] object = objects[code - 5].peek();
            link.send(2, object != null ? object : new byte[]{(byte) code});
        } else if (code == 12) {
            objects[cmd[1]].poll();
        } else if (code == 13) {
            link.send(2, record(13, 5, clock()).array());
        } else if (code == 15) {
            link.send(2, new byte[]{15, (byte) hand});
        } else if (code == 14) {
            hand = cmd[1];
        } else if (code == 18) {
            debugMode = cmd[1] == 1;
        }
        link.send(1, new byte[]{(byte) code});
        if (code == 17) drop();
    }

    /** A DFU control point request; the reply: 0x60, the request's op code, status 1 (success) and its values. */
    private byte[] onDfuRequest(byte[] request) {
        if (!updateMode) {
            updateMode = true;
            name = device().getName();
            shadowOf(device()).setName(UPDATE_MODE_NAME);
        }
        ByteBuffer reply = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x60).put(request[0]).put((byte) 1);
        ByteArrayOutputStream object = dfuObjects[dfuType];
        switch (request[0]) {
            case 0x06: // select: max object size, offset and CRC32 of what the band holds of that type
                dfuType = request[1] - 1;
                reply.putInt(dfuType == 0 ? 256 : 4096);
                return checksum(reply, dfuObjects[dfuType]);
            case 0x01: // create: what was received after the last execute is dropped
                dfuType = request[1] - 1;
                byte[] kept = Arrays.copyOf(dfuObjects[dfuType].toByteArray(), dfuType == 0 ? 0 : dataExecuted);
                dfuObjects[dfuType].reset();
                dfuObjects[dfuType].write(kept, 0, kept.length);
                break;
            case 0x03: // calculate checksum
                return checksum(reply, object);
            case 0x04: // execute
                if (dfuType == 1) {
                    dataExecuted = object.size();
                    String[] init = new String(dfuObjects[0].toByteArray(), StandardCharsets.UTF_8).trim().split(" ");
                    if (dataExecuted == Integer.parseInt(init[1])) {
                        firmwareImage = object.toByteArray();
                        firmware = init[0];
                        air.postDelayed(this::restart, 500); // after its reply has gone out
                    }
                }
                break;
            default: // 0x02, packet receipt notifications: none are sent
                break;
        }
        return Arrays.copyOf(reply.array(), reply.position());
    }

    private byte[] checksum(ByteBuffer reply, ByteArrayOutputStream object) {
        CRC32 crc = new CRC32();
        crc.update(object.toByteArray());
        reply.putInt(object.size()).putInt((int) crc.getValue() ^ (badChecksums ? -1 : 0));
        return Arrays.copyOf(reply.array(), reply.position());
    }

    /** After an update the band starts its new firmware: every link drops and the received objects are cleared. */
    private void restart() {
        for (BluetoothGatt link : links) shadowOf(link).notifyDisconnection(ADDRESS);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device()));
        updateMode = false;
        air.post(() -> shadowOf(device()).setName(name));
        for (ByteArrayOutputStream object : dfuObjects) object.reset();
        dataExecuted = 0;
    }

    /** Between the phone's GATT client and the band: completions and replies arrive later, as over the air. */
    private class Air extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattService service;
        private final BluetoothGatt gatt;

        Air(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattService service) {
            this.gatt = gatt;
            this.app = app;
            this.service = service;
        }

        private void send(int n, byte[] value) {
            BluetoothGattCharacteristic c = service.getCharacteristic(band(n));
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            air.post(() -> app.onDescriptorWrite(g, d, status));
        }
        @SuppressWarnings("deprecation")
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            air.post(() -> {
                c.setValue(value);
                app.onCharacteristicRead(g, c, status);
            });
        }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            air.post(() -> {
                if (c.getUuid().equals(DFU_PACKET)) dfuObjects[dfuType].write(value, 0, value.length);
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(DFU_CONTROL_POINT)) {
                    c.setValue(onDfuRequest(value));
                    app.onCharacteristicChanged(g, c);
                }
            });
            if (c.getUuid().equals(band(1))) air.post(() -> onCommand(this, value));
        }
    }
}
