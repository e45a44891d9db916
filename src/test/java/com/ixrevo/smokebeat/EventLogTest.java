/*
 * Logs three events with rising timestamps through EventManager and checks that getLastEvents
 * returns them newest first, keeping type, text and timestamp. Then it creates the band
 * notification channel, marks the band connected by application logic and logs one more event, and
 * it expects the total to be exactly four.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.data.Event;
import com.ixrevo.smokebeat.managers.EventManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Events logged through EventManager are stored and listed newest first. */
@RunWith(AppTestRunner.class)
public class EventLogTest {
    @Test
    public void loggedEventsAreListedNewestFirst() throws Exception {
        EventManager events = EventManager.getInstance();
        events.insertEvent(EventManager.EVENT_HEARTBEAT, 1000L, "HB: 72.00 , Bat: 80");
        events.insertEvent(EventManager.EVENT_LOCATION, 2000L, "");
        events.insertEvent(EventManager.EVENT_NEW_CFG, 3000L, "cfg-7");
        // Inserts may finish after insertEvent returns, so the count is polled instead of read
        // once.
        assertTrue(Until.holds(() -> events.countEvents() == 3));
        List<Event> last = events.getLastEvents(2);
        assertEquals(2, last.size());
        assertEquals(EventManager.EVENT_NEW_CFG, last.get(0).getType());
        assertEquals("cfg-7", last.get(0).getText());
        assertEquals(3000L, last.get(0).getTimestamp().getTime());
        assertEquals(EventManager.EVENT_LOCATION, last.get(1).getType());

        // the first status check after start finds no band connected: no "found and paired" is logged
        BLEMessageHandler.INSTANCE.createMainNotificationChannel();
        BLEMessageHandler.INSTANCE.setConnectedByApplicationLogic();
        events.insertEvent(EventManager.EVENT_LOCATION, 4000L, "");
        assertTrue(Until.holds(() -> events.countEvents() >= 4));
        // Waiting for at least four and then requiring exactly four catches any extra event that
        // the connect step logged.
        assertEquals(4, events.countEvents());
    }
}
