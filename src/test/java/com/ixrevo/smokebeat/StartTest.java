package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrevo.smokebeat.ui.ActivityRegistration;
import com.ixrevo.smokebeat.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: MyApp is created and, for a new install, the splash routes to registration. */
@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void newInstallRoutesFromSplashToRegistration() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idle(2000);
        assertEquals(ActivityRegistration.class, AppHost.followNextStarted().getClass());
    }
}
