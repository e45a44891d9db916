package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrevo.data.Cigarette;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.smokebeat.managers.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A detected cigarette is stored through CigaretteManager and the DAOs, counted today, confirmed and deleted. */
@RunWith(AppTestRunner.class)
public class CigaretteStoreTest {
    @Test
    public void storedCigaretteIsCountedConfirmedAndDeleted() throws Exception {
        CigaretteManager cigarettes = CigaretteManager.getInstance();
        long now = System.currentTimeMillis();
        cigarettes.onCigarette(now, false);               // detected: waits for the user's answer
        cigarettes.onCigarette(now - 1000, false, false); // silent: stored as confirmed
        assertTrue(Until.holds(() -> cigarettes.getTotalCigCountToday().size() == 2));
        assertEquals(1, cigarettes.getUnconfirmed().size());
        Cigarette detected = cigarettes.getUnconfirmed().get(0);
        assertEquals(now, detected.getTimestamp().getTime());
        assertEquals(CigaretteManager.generateSessionId(now), detected.getCigaretteServerId());
        // each stored cigarette is logged as an event
        assertTrue(Until.holds(() -> EventManager.getInstance().getAll().size() == 2));
        assertEquals("cigarette", EventManager.getInstance().getLastEvents(1).get(0).getType());

        cigarettes.markConfirmed(now);
        assertEquals(0, cigarettes.getUnconfirmed().size());
        cigarettes.delete(detected);
        assertEquals(1, cigarettes.countCigarettes());
        assertEquals(now - 1000, cigarettes.getAll().get(0).getTimestamp().getTime());
    }
}
