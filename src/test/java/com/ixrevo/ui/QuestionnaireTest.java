/*
 * Follows registration's result-driven chain. Registration starts the first questionnaire for a
 * result, and the answers are checked both in the local UserConfig and on the server profile.
 * Robolectric does not pass results between activities on its own, so each receiveResult call
 * hands a result back by hand. Registration then moves on to device pairing and, once pairing is
 * skipped, to the main screen.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrevo.configuration.UserConfig;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.ActivityRegistration;
import com.ixrevo.smokebeat.ui.DeviceConnectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The first questionnaire, reached from registration: answers stored and sent, then on to the main screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionnaireTest {
    @Test
    public void answersAreSentAndRegistrationGoesOnToTheMainScreen() throws Exception {
        Steps.register();
        Activity registration = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        // Pops the intent registration started for a result; its component must be the
        // questionnaire.
        ShadowActivity.IntentForResult asked = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(FirstQuestionerActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Builds and shows the questionnaire from that same intent, as Android would.
        Activity questions = AppHost.launch(asked.intent);
        Steps.tap(questions, "Left");
        Steps.tap(questions, "Male");
        AppHost.screenshot(questions, "questionnaire");
        questions.findViewById(R.id.continue_button).performClick();
        assertTrue(questions.isFinishing());
        // RESULT_OK is the code later handed back to registration.
        assertEquals(Activity.RESULT_OK, shadowOf(questions).getResultCode());
        UserConfig config = Configuration.getInstance().getUserConfig();
        assertEquals("LEFT", config.getUserWatchHand());
        assertEquals("MALE", config.getGender());
        assertTrue(config.isUserDataStored());
        // Polled, because the profile reaches the server after the local config is stored.
        Steps.until(() -> Steps.user.profile.has("gender"));
        assertEquals("LEFT", Steps.user.profile.get("hand").getAsString());
        // The server's age must equal the locally stored age, whatever value the config holds.
        assertEquals(config.getAge(), Steps.user.profile.get("age").getAsInt());

        // no device yet: pairing comes next, "not now" (and its OK) counts as done, then the main screen
        shadowOf(registration).receiveResult(asked.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult pairing = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(DeviceConnectionActivity.class.getName(), pairing.intent.getComponent().getClassName());
        Activity device = AppHost.launch(pairing.intent);
        Steps.tap(device, "Not now");
        // "Not now" opens a confirmation dialog; its positive button completes the skip.
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        // Passes on whatever result code the device screen set, so any code it returns for "Not
        // now" must still lead on.
        shadowOf(registration).receiveResult(pairing.intent, shadowOf(device).getResultCode(), null);
        assertEquals(MainActivityNew.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        // Registration closes itself after starting the main screen.
        assertTrue(registration.isFinishing());
    }
}
