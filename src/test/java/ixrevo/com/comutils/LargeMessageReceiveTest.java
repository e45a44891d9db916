/*
 * Feeds BLEReceiver packets shaped like a band's chunked transfer and checks both what it asks for
 * and what it delivers. sendChunk splits a byte range into numbered blocks and ends with a decimal
 * CRC32 packet. prepareForReceiving starts a transfer and takes a callback that receives chunk
 * numbers, and a listener on BLECommunicationManager collects the finished message. BLEReceiver is
 * a singleton, so each prepareForReceiving replaces the transfer before it.
 */
package ixrevo.com.comutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager;
import ixrevo.com.comutils.bluetooth.mangers.CommunicatorListener;
import ixrevo.com.comutils.bluetooth.model.LargeBLEMessage;
import ixrevo.com.comutils.bluetooth.model.Message;
import ixrevo.com.comutils.receivers.BLEReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Receiving a chunked large message: blocks, a CRC32 per chunk, and the same chunk asked again on a mismatch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LargeMessageReceiveTest {
    /**
     * The receiver is prepared with this characteristic, and the delivered message must report it
     * as its send characteristic.
     */
    private static final UUID LONG_MESSAGE = UUID.fromString("563F0003-7469-7853-6D6F-6B6542656174");

    /** Sends one chunk as blocks of mtu-2 bytes, each after its two-digit number, then its CRC32 (or a wrong one). */
    private static void sendChunk(byte[] data, int from, int to, boolean goodCrc) {
        // Blocks of 4 bytes: for the range 20 to 25, block 00 carries bytes 20 to 23 and block 01
        // only byte 24.
        for (int block = 0; from + block * 4 < to; block++) {
            // The two-digit block number is followed by four spaces, which the data then
            // overwrites.
            byte[] packet = String.format("%02d", block).concat("    ").getBytes();
            int start = from + block * 4, len = Math.min(4, to - start);
            System.arraycopy(data, start, packet, 2, len);
            // Trimmed to 2 + len so a short last block carries no trailing spaces.
            BLEReceiver.INSTANCE.handlePacket(Arrays.copyOf(packet, 2 + len));
        }
        CRC32 crc = new CRC32();
        crc.update(data, from, to - from);
        // The checksum is sent as decimal text, and adding 1 makes a mismatch.
        BLEReceiver.INSTANCE.handlePacket(String.valueOf(goodCrc ? crc.getValue() : crc.getValue() + 1).getBytes());
    }

    @Test
    public void receivesChunksCheckingCrcAndAsksAgainOnMismatch() {
        byte[] data = "twenty-five bytes payload".getBytes();
        List<Message> received = new ArrayList<>();
        BLECommunicationManager.INSTANCE.addListener(new CommunicatorListener() {
            @Override public String getTAG() { return "LargeMessageReceiveTest"; }
            @Override public void onMessageReceived(Message message) { received.add(message); }
        });
        // A transfer broken off after its first chunk leaves nothing behind in the next one.
        BLEReceiver.INSTANCE.prepareForReceiving("25:10:3:6", LONG_MESSAGE, i -> kotlin.Unit.INSTANCE);
        sendChunk(data, 0, 10, true);
        List<Integer> asked = new ArrayList<>();

        // 25 bytes in chunks of 10 give the ranges 0-9, 10-19 and 20-24 fed below.
        BLEReceiver.INSTANCE.prepareForReceiving("25:10:3:6", LONG_MESSAGE, i -> { asked.add(i); return kotlin.Unit.INSTANCE; });
        sendChunk(data, 0, 10, true);
        sendChunk(data, 10, 20, false);
        sendChunk(data, 10, 20, true);
        sendChunk(data, 20, 25, true);

        // 0 at the start, 1 after chunk 0, 1 again after the bad CRC, 2 after the good retry, 3
        // after the last chunk.
        assertEquals(Arrays.asList(0, 1, 1, 2, 3), asked);
        // One message only: the abandoned first transfer delivers nothing.
        assertEquals(1, received.size());
        LargeBLEMessage message = (LargeBLEMessage) received.get(0);
        // The content is exactly the 25 bytes, with nothing from the first transfer or the
        // rejected chunk.
        assertArrayEquals(data, message.getContent());
        assertEquals(LONG_MESSAGE, message.getSendCharacteristicUUID());
    }
}
