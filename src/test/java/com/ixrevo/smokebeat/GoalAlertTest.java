/*
 * Adds today's cigarettes one at a time through smoke, which returns the text of notification 3
 * (the goal alert) or null. The smoked counter is shared across calls and must match the number of
 * cigarettes stored today, so the test lowers it after deleting one.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.data.Cigarette;
import com.ixrevo.managers.CigaretteManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The goal alerts at 75% and 100% of the daily goal: on the goal tip switch, once a day each. */
@RunWith(AppTestRunner.class)
public class GoalAlertTest {
    /**
     * Fixed once, so the n-th cigarette is placed n seconds before the same instant and each
     * timestamp is distinct.
     */
    private final long now = System.currentTimeMillis();
    private int smoked;

    /** One more cigarette today; the goal alert it raised, if any. */
    private String smoke(boolean alerts) throws Exception {
        smoked++;
        CigaretteManager.getInstance().onCigarette(now - smoked * 1000L, false, false);
        assertTrue(Until.holds(() -> CigaretteManager.getInstance().getTotalCigCountToday().size() == smoked));
        NotificationManager manager = (NotificationManager) MyApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the alert's appearance is awaited. With alerts false the alert must be absent. With
        // alerts true and no alert, null is returned, and the caller's assertEquals then fails.
        if (!Until.holds(() -> shadowOf(manager).getNotification(3) != null) || !alerts) {
            assertNull(shadowOf(manager).getNotification(3));
            return null;
        }
        String text = shadowOf(manager).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Clearing all notifications makes the next call's check see only an alert raised by that
        // call.
        manager.cancelAll();
        return text;
    }

    @Test
    public void alertsAt75And100PercentOfTheGoal() throws Exception {
        UserConfig user = Configuration.getInstance().getUserConfig();
        user.storeUserGoal(4f);       // 75% = 3, 100% = 4
        user.storeShowGoalTip(false);
        smoke(false);
        smoke(false);
        assertNull(smoke(false));          // 3, but the goal tips are off
        user.storeShowGoalTip(true);
        assertEquals("You have reached 100% of your daily goal", smoke(true));
        // Five cigarettes are stored at this point, so the next call makes five (no alert) and the
        // one after makes six, which is 75% of 8.
        user.storeUserGoal(8f);       // 75% = 6
        assertNull(smoke(false));
        assertEquals("You have reached 75% of your daily goal", smoke(true));
        Cigarette last = CigaretteManager.getInstance().getAll().get(0);
        // Deleting one cigarette and lowering smoked keeps the counter in line with the store, so
        // the next call brings today back to six.
        CigaretteManager.getInstance().delete(last);
        smoked--;
        assertNull(smoke(false));          // 6 again the same day: no second alert
    }
}
