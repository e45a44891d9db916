package ixrevo.com.comutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import ixrevo.com.comutils.bluetooth.database.MessagesDBHelper;
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager;
import ixrevo.com.comutils.bluetooth.model.BluetoothLEConfiguration;
import ixrevo.com.comutils.bluetooth.model.CommunicationType;
import ixrevo.com.comutils.bluetooth.model.LargeNetworkMessage;
import ixrevo.com.comutils.bluetooth.model.Message;
import ixrevo.com.comutils.bluetooth.model.MessagePriority;
import ixrevo.com.comutils.bluetooth.model.SmallNetworkMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The persistent queue: priority order, a retried message put off, large content kept in a file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageQueueTest {
    @Test
    public void popsByPriorityPutsOffRetriedMessagesAndKeepsLargeContentInFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BLECommunicationManager.INSTANCE.setConfiguration(new BluetoothLEConfiguration("3.4.3.1", "34310", null, null,
                UUID.randomUUID()), app); // makes it the manager whose files directory holds large content
        MessagesDBHelper db = MessagesDBHelper.getInstance(app);
        db.clearData();
        Message low = new SmallNetworkMessage("low", "l".getBytes(), MessagePriority.LOW);
        Message high = new SmallNetworkMessage("high", "h".getBytes(), MessagePriority.HIGH);
        byte[] sensors = "sensor data".getBytes();
        db.insert(low);
        db.insert(new LargeNetworkMessage("upload", sensors));
        db.insert(high);

        Message first = db.popMessage(CommunicationType.NET);
        assertEquals(high.getId(), first.getId());
        db.updatedNextAttempt(first); // being sent: due again only after the retry interval
        assertEquals(2, db.retrieveMessage(high.getId()).getAttemptsCount());

        Message large = db.popMessage(CommunicationType.NET);
        assertTrue(large instanceof LargeNetworkMessage && large.isFile());
        File file = new File(new String(large.getContent()));
        assertArrayEquals(sensors, Files.readAllBytes(file.toPath()));
        db.deleteMessage(large);
        assertFalse(file.exists()); // goes with its row, not at the process's exit

        assertEquals(low.getId(), db.popMessage(CommunicationType.NET).getId());
        assertEquals(null, db.popMessage(CommunicationType.BLE));
        Thread.sleep(1100); // a reset in a later second than the message was stored
        db.resetNextAttempt(CommunicationType.NET); // the message put off is due again at once
        assertEquals(high.getId(), db.popMessage(CommunicationType.NET).getId());
    }
}
