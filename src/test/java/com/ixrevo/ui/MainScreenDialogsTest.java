/*
 * Drives the main screen under Robolectric for a registered user. The sync service first loads the
 * daily data and configuration, then the Firebase messaging service receives two server messages,
 * a plain notification and an organisation-read consent. The consent notification's content intent
 * is fired to get the launch intent, and the activity is built from it and cycled back to the
 * foreground. The dialogs then showing are checked and answered, and the same activity serves the
 * drawer checks and a recreation with the tutorial. Steps keeps the server and user in static
 * fields that later waits read, so the order of these calls matters.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.services.FirebaseMessagesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's dialogs (daily tip, queued messages, consent), and its drawer. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenDialogsTest {
    /**
     * Joins every visible text in the dialog's window with "|" into one flat string, so a phrase
     * can be searched for without knowing which view holds it.
     */
    private static String text(Dialog d) {
        return String.join("|", AppHost.visibleTexts(d.getWindow().getDecorView()));
    }

    @Test
    public void dialogsAndDrawer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Must come first: it fills Steps.server and Steps.user, which the consent wait further
        // down reads.
        Steps.register();
        // Runs a single start command of the sync service with the daily action directly; the
        // result is polled for on the next line rather than assumed on return.
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class).setAction("daily_data_and_cfg")).create().startCommand(0, 1);
        // Waits for the daily tips so the tip assertion further down has data to match.
        Steps.until(() -> Configuration.getInstance().getUserConfig().getDailyTips() != null);
        FirebaseMessagesService fcm = Robolectric.setupService(FirebaseMessagesService.class);
        // The "type" entry selects the kind of message: "notification" should end as a message
        // dialog, and "allowOrganizationRead" as a consent dialog naming the organisation given in
        // "msg".
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("from", "server").addData("type", "notification").addData("msg", "Well done this week").build());
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("from", "server").addData("type", "allowOrganizationRead").addData("msg", "Clinic 7").build());
        // Turns the tutorial off so it does not cover the dialogs checked below; it is started on
        // purpose at the end.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial", false).commit();

        // the consent notification's tap opens the main screen with the organisation
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeps only notifications that carry a content intent and takes the last of them,
        // expected to be the consent one since it arrived second, then fires that intent; get()
        // fails the test if none has an intent.
        shadowOf(notifications).getAllNotifications().stream().filter(n -> n.contentIntent != null).reduce((a, b) -> b).get().contentIntent.send();
        AppHost.idle(100);
        // Pops the intent the pending intent started; its extra carries the organisation name from
        // the message's "msg" field.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Clinic 7", opened.getStringExtra("organization_read"));
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class, opened).setup();
        controller.pause().stop().restart().start().resume(); // back a day later: the daily tip
        AppHost.idle(300);
        MainActivityNew main = controller.get();
        String shown = "";
        // Dismissed dialogs stay in ShadowDialog's list, so only those still showing are
        // collected, one per line.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown += text(d) + "\n";
        // The collected text is the failure message, so a failing run prints everything that was
        // showing.
        assertTrue(shown, shown.contains("Clinic 7"));
        assertTrue(shown, shown.contains("Well done this week"));
        // "(?s)" lets "." cross the newlines between dialogs; any one of these tip phrases counts,
        // because which tip is drawn is not fixed here.
        assertTrue(shown, shown.matches("(?s).*(Drink water|Take a walk|Count the savings|Delay).*"));
        AppHost.screenshot(main, "main-dialogs");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Answers consent with its positive button; isShowing is checked again on the next
            // line because this press may already have closed the dialog.
            if (d.isShowing() && text(d).contains("Clinic 7")) Steps.press(d, DialogInterface.BUTTON_POSITIVE);
            if (d.isShowing() && text(d).contains("Well done")) Steps.press(d, DialogInterface.BUTTON_POSITIVE);
        }
        // The positive consent answer must reach the server and show up on the user's consent
        // field there.
        Steps.until(() -> Boolean.TRUE.equals(Steps.user.consent));
        // Confirming the message dialog must leave no queued user notifications in the
        // configuration.
        assertTrue(Configuration.getInstance().getUserConfig().getUserNotifications().isEmpty());

        // the drawer
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the menu item's handler as a tap would, without opening the
        // drawer.
        drawer.getMenu().performIdentifierAction(R.id.action_legal, 0);
        Activity terms = AppHost.followNextStarted();
        // The terms screen's web view must have loaded exactly the URL held in the string
        // resource.
        assertEquals(main.getString(R.string.terms_policy_url), shadowOf((WebView) terms.findViewById(R.id.content_web_view)).getLastLoadedUrl());
        drawer.getMenu().performIdentifierAction(R.id.action_legal_privacy, 0);
        Activity privacy = AppHost.followNextStarted();
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf((WebView) privacy.findViewById(R.id.content_web_view)).getLastLoadedUrl());
        drawer.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(AppPreferencesActivity.class, AppHost.followNextStarted().getClass());
        drawer.getMenu().performIdentifierAction(R.id.action_goals, 0);
        assertEquals(GoalSettingActivity.class, AppHost.followNextStarted().getClass());

        // turned on its side: the screen is made anew, its permission request is interrupted, and the
        // tutorial runs on the pages it shows
        controller.recreate();
        MainActivityNew turned = controller.get();
        // Empty permission and result arrays are what Android delivers when a permission request
        // is interrupted, as on rotation.
        turned.onRequestPermissionsResult(shadowOf(turned).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        ((NavigationView) turned.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_tutorial, 0);
        AppHost.idle(300);
        AppHost.screenshot(turned, "main-tutorial");
    }
}
