package com.ixrevo.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.smokebeat.AppHost;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** What the screens' tests share: the stand-in server, a registered user, waiting, finding and tapping. */
final class Steps {
    static StubServer server;
    static StubServer.User user;

    private Steps() {
    }

    /** Starts the stand-in server, points the app at it by its stored base URL setting and registers a phone. */
    static StubServer.User register() throws Exception {
        server = new StubServer();
        server.start(0);
        user = AppHost.register(server, "+15550001234");
        return user;
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", AppHost.waitFor(condition, 18000));
    }

    /** The visible view showing exactly this text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The class name of the activity the app started last (older starts are dropped). */
    static String lastStarted() {
        android.content.Intent last = null;
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last == null || last.getComponent() == null ? null : last.getComponent().getClassName();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog on top, of either dialog kind. */
    static void press(int which) {
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog(), which);
    }

    static void press(android.app.Dialog d, int which) {
        android.widget.Button b = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        AppHost.idle(100);
    }

    /** Taps the view showing the text, as a person would. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null && view.performClick());
        AppHost.idle(100);
    }
}
