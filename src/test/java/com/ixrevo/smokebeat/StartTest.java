package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrevo.smokebeat.ui.ActivityRegistration;
import com.ixrevo.smokebeat.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: MyApp is created and, for a new install, the splash routes to registration. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void newInstallRoutesFromSplashToRegistration() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idle(2000);
        android.app.Activity registration = AppHost.followNextStarted();
        assertEquals(ActivityRegistration.class, registration.getClass());
        // its hidden server chooser: the Custom dialog with an address typed, in a picture
        AppHost.typeCustomServer(registration, "192.168.1.20:8080");
        AppHost.screenshot(registration, "start-custom-server");
    }
}
