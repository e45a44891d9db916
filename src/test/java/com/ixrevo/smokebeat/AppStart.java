package com.ixrevo.smokebeat;

import android.app.Activity;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.smokebeat.band.BandHost;
import com.ixrevo.smokebeat.ui.ActivityRegistration;
import com.ixrevo.smokebeat.ui.DeviceInfoActivity;
import com.ixrevo.smokebeat.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubs.band.StandInBand;
import stubs.server.StubServer;

/**
 * The app's start (README: "Start the app"). Robolectric is the host: it creates MyApp, launches
 * the launcher activity, runs the main looper through the splash's two-second route, then prints
 * the screen reached with its texts and saves a picture of it. The stand-in server runs beside it on a free
 * loopback port, and the app is pointed at it through the registration screen's environment chooser.
 * With -Dstart.band=true a user then signs up and the stand-in band is paired.
 * Not part of the test suite.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        int port = server.start(0);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle(2000);
        Activity screen = AppHost.followNextStarted();
        if (screen == null) {
            screen = splash;
        }
        if (screen instanceof ActivityRegistration) {
            AppHost.chooseCustomServer(screen, "127.0.0.1:" + port);
        }
        AppHost.idle(500);
        show(screen, "start");
        System.out.println("Server: " + server.baseUrl() + " (the app's base URL: "
                + Configuration.getInstance().getUserConfig().getStoredBaseUrl() + ")");
        if (Boolean.getBoolean("start.band")) {
            // A user signed up through the app's registration calls, then the stand-in band paired as the band
            // screens do (Bluetooth on, search, connect); the device screen shows it.
            System.out.println("Signed up: uid " + AppHost.register(server, "0501234567").uid);
            BandHost.pair(new StandInBand(5_000, 80, "SB-1", "0.7.2", 2));
            Activity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
            AppHost.idle(500);
            show(info, "start-band");
        }
        server.stop();
    }

    /** Prints the screen with its visible texts and saves its picture. */
    private static void show(Activity screen, String picture) throws Exception {
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + AppHost.screenshot(screen, picture));
    }
}
