/*
 * Posts each kind of notification through Notifications, taps it by sending its content intent,
 * and reads which activity that started. A smoking notification with count 1 is expected to open
 * the main screen flagged as smoked, and one with count 3 the confirmation screen. A text
 * notification opens its given target or the main screen. Consent goes through a receiver to the
 * main screen, carrying the organisation.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrevo.managers.Notifications;
import com.ixrevo.ui.CigaretteConfirmActivity;
import com.ixrevo.ui.MainActivityNew;
import com.ixrevo.smokebeat.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Where a tap on each kind of notification leads. */
@RunWith(AppTestRunner.class)
public class NotificationRoutingTest {
    private final Context app = MyApp.instance;

    private Intent tap(int id) throws Exception {
        // The notification with this id must already be posted; a missing one ends the test with a
        // null dereference.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        n.contentIntent.send();
        // Running the main looper lets the pending intent, and any receiver it reaches, finish
        // before the started activity is read.
        AppHost.idle(100);
        // getNextStartedActivity takes the recorded start off the list, so each tap sees only the
        // activity its own intent started.
        return shadowOf(MyApp.instance).getNextStartedActivity();
    }

    @Test
    public void eachNotificationOpensItsScreen() throws Exception {
        // the first smoking notification comes with alerts off: its channel still shows it
        Notifications.createSmokingNotification(app, "one", 1, false);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel("my_channel_01").getImportance() > NotificationManager.IMPORTANCE_NONE);
        Notifications.createSmokingNotification(app, "one", 1, true);
        Intent opened = tap(Notifications.notificationIdSmoking);
        assertEquals(MainActivityNew.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_smoked_notification", false));
        Notifications.createSmokingNotification(app, "three", 3, true);
        // Posting under the same smoking id replaces the count-1 notification, so this tap reads
        // the count-3 one.
        assertEquals(CigaretteConfirmActivity.class.getName(), tap(Notifications.notificationIdSmoking).getComponent().getClassName());

        Notifications.createTextNotification(app, "update", SplashActivity.class, false, true, 5);
        opened = tap(5);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The action set on the text notification's intent reaches the started screen, as
        // Notifications.CLICK_ACTION.
        assertEquals(Notifications.CLICK_ACTION, opened.getAction());

        // consent: through the receiver to the main screen with the organisation to read,
        // even after a goal alert (a text notification without its own target) was posted
        Notifications.createConcent(app, "consent?", "org-7");
        Notifications.createTextNotification(app, "goal", false, false, null, -1);
        // The goal text is posted under notificationIdText, not the consent id, so the consent
        // notification is still there to tap next.
        assertEquals(MainActivityNew.class.getName(), tap(Notifications.notificationIdText).getComponent().getClassName());
        opened = tap(Notifications.notificationIdConcent);
        assertEquals(MainActivityNew.class.getName(), opened.getComponent().getClassName());
        assertEquals("org-7", opened.getStringExtra("organization_read"));
    }
}
