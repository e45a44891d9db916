/*
 * Checks the path from the splash screen to the first questionnaire and on to the main screen for
 * a registered user whose communication method preference is "wear". The tapped answers must reach
 * the server profile, with the gender sent in upper case.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The questionnaire reached from the splash (a watch paired, no answers yet) goes on to the main screen. */
@RunWith(AppTestRunner.class)
public class QuestionnaireFromSplashTest {
    @Test
    public void splashQuestionnaireOpensTheMainScreen() throws Exception {
        Steps.register();
        // Set before the splash is built, since the splash decides where to go next when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("communication_method", "wear").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idles long enough for the splash to start its next activity.
        AppHost.idle(2000);
        Activity questions = AppHost.followNextStarted();
        assertEquals(FirstQuestionerActivity.class, questions.getClass());
        Steps.tap(questions, "Right");
        Steps.tap(questions, "Female");
        questions.findViewById(R.id.continue_button).performClick();
        Steps.until(() -> Steps.user.profile.has("gender"));
        assertEquals("FEMALE", Steps.user.profile.get("gender").getAsString());
        // Reached from the splash, the questionnaire starts the main screen itself after sending
        // the answers.
        assertEquals(MainActivityNew.class, AppHost.followNextStarted().getClass());
    }
}
