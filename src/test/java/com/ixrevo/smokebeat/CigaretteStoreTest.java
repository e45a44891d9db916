package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrevo.data.Cigarette;
import com.ixrevo.data.interfaces.PuffInfo;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.smokebeat.managers.EventManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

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

        // counts of whole UTC days, weeks and months back: 3 days, 14 days and two months ago
        Calendar twoMonths = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        twoMonths.add(Calendar.MONTH, -2);
        twoMonths.set(Calendar.DAY_OF_MONTH, 15);
        for (long t : new long[]{now - 3 * 86_400_000L, now - 14 * 86_400_000L, twoMonths.getTimeInMillis()}) {
            Cigarette c = new Cigarette();
            c.setTimestamp(t);
            cigarettes.insertAll(c);
        }
        assertEquals(1L, (long) cigarettes.getTotalCigCountInPeriodDaysAgo(5, 1));
        assertEquals(1L, (long) cigarettes.getTotalCigCountNumWeeksAgo(2));
        assertEquals(1L, (long) cigarettes.getTotalCigCountNumMonthsAgo(2));

        // a puff read back from the JSON it writes keeps its values
        JSONObject puff = new PuffInfo().getJSONObject().put("accStaticRoll", 1.5).put("accStaticPitch", 2.5)
                .put("gyroStaticSigma", 3.5).put("gyroStaticMinSigma", 4.5).put("gyroStaticAccSigma", 5.5).put("gyroStaticAccMean", 6.5);
        PuffInfo read = new PuffInfo();
        read.objectFromJSON(puff);
        assertEquals(puff.toString(), read.getJSONObject().toString());
    }
}
