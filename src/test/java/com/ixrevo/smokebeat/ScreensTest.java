/*
 * Opens every activity listed in the app's package info and inflates every layout file under
 * src/main/res/layout. Failures are collected into a list rather than thrown, so one run reports
 * every broken screen and layout together. Before launching, a user id is stored and a cigarette
 * from a minute ago is recorded, and the test polls until it shows as unconfirmed, so screens that
 * read that state have data. A single assertion at the end fails with all collected messages.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.smokebeat.ui.DotsProgressView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens from its intent, and every layout of both R classes inflates. */
@RunWith(AppTestRunner.class)
public class ScreensTest {
    /**
     * Filled by both loops, each entry a label followed by a message; the final assertion requires
     * it to stay empty.
     */
    private final List<String> failures = new ArrayList<>();

    private void fail(String what, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        // The match starts at the first line break, keeps the next 14 lines and drops the rest, so
        // a trace is cut to its first line plus 14 more; a trace with fewer than 14 line breaks
        // does not match and is kept whole.
        failures.add(what + ": " + trace.toString().replaceAll("(?s)((?:\n[^\n]*){14}).*", "$1"));
    }

    @Test
    public void everyScreenOpensAndEveryLayoutInflates() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        UserConfig user = Configuration.getInstance().getUserConfig();
        user.storeUserId(1L);
        CigaretteManager.getInstance().onCigarette(System.currentTimeMillis() - 60000, false);
        // Polls up to 100 times at 50 ms, about 5 s at most, and stops as soon as the unconfirmed
        // list is non-empty.
        for (int i = 0; i < 100 && CigaretteManager.getInstance().getUnconfirmed().isEmpty(); i++) {
            Thread.sleep(50);
        }
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            Intent intent = new Intent().setClassName(app, info.name);
            if (info.name.endsWith("WebViewerActivity")) {
                // Only WebViewerActivity gets a url_resource extra, the string id of the privacy
                // policy URL.
                intent.putExtra("url_resource", R.string.privacy_policy_url);
            }
            // Registration opens before the user is registered: its phone and its code step.
            for (String state : info.name.endsWith("ActivityRegistration")
                    ? new String[] {UserConfig.getUNREGISTERED(), UserConfig.getPENDING()} : new String[] {UserConfig.getREGISTERED()}) {
                // Stored before each launch, so the screen starts under that state; registration
                // is launched twice, and every other screen once as registered.
                user.storeRegistrationState(state);
                try {
                    Activity screen = AppHost.launch(intent);
                    AppHost.idle(100);
                    // Only SplashActivity may finish straight away; any other screen that finishes
                    // at start is counted as a failure.
                    if (screen.isFinishing() && !info.name.endsWith("SplashActivity")) {
                        failures.add(info.name + ": finished at start");
                    }
                } catch (Throwable e) {
                    // The state is part of the label, so a failure shows which registration state
                    // broke it.
                    fail(info.name + " " + state, e);
                }
            }
        }
        for (String file : new File(System.getProperty("basedir"), "src/main/res/layout").list()) {
            // For example, "connect_band_fragment.xml" becomes the field name
            // "connect_band_fragment".
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            // Outside the try, so an id mismatch between the two R classes stops the test at once
            // instead of being collected.
            assertEquals(name, id, com.solrofen.smokebeat.R.layout.class.getField(name).getInt(null));
            // A new host activity for each layout, so nothing inflated earlier stays in the view
            // tree.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            try {
                // With attachToRoot true, inflate returns the FrameLayout parent; findViewById on
                // it still searches the inflated children.
                View root = host.getLayoutInflater().inflate(id, new FrameLayout(host), true);
                if (name.equals("connect_band_fragment")) { // the band flow's three steps: search, select, connect
                    assertEquals(3, root.<DotsProgressView>findViewById(R.id.band_connection_progress).getMaxSteps());
                }
            } catch (Throwable e) {
                fail("layout " + name, e);
            }
        }
        // The message lists every collected failure, one per line.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
