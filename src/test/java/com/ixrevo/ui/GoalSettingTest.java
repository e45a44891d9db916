/*
 * Opens goal setting with a pack price of 10 and a daily goal of 10, then moves the slider one
 * step with the keyboard. It switches to the weekly tab and finally pauses the screen. The money
 * and time values shown follow both the slider and the tab. Pausing sends the daily goal to the
 * server and keeps it as the local actual goal.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The goal slider: money and life circles follow it and the tabs, and the goal per day goes to the server on leaving. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoalSettingTest {
    @Test
    public void theSliderShowsTheCostAndTheGoalIsSent() throws Exception {
        Steps.register();
        UserConfig config = Configuration.getInstance().getUserConfig();
        config.storePriceOf20cig(10f);
        config.storeUserGoal(10f);
        ActivityController<GoalSettingActivity> controller = Robolectric.buildActivity(GoalSettingActivity.class).setup();
        GoalSettingActivity goals = controller.get();
        SeekBar slider = goals.findViewById(R.id.settings_slider_slider);
        assertEquals(10, slider.getProgress());
        slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)); // the user moves it down one step
        // One D-pad step takes the daily value from 10 to 7, so a step here is not a single unit.
        assertEquals(7, slider.getProgress());
        // At 10 per pack of 20, each cigarette costs 0.5, so 7 cigarettes cost $3.5.
        assertTrue(AppHost.visibleTexts(goals.getWindow().getDecorView()).containsAll(Arrays.asList("7", "$3.5", "00:38")));
        ((ViewGroup) goals.findViewById(R.id.timeTabs)).getChildAt(1).performClick(); // weekly
        // The weekly tab shows the daily goal times seven, 49, which costs 49 × 0.5 = $24.5.
        assertEquals(49, slider.getProgress());
        assertTrue(AppHost.visibleTexts(goals.getWindow().getDecorView()).containsAll(Arrays.asList("49", "$24.5", "04:29")));
        AppHost.screenshot(goals, "goal-setting");
        controller.pause();
        // The server still receives the daily value 7, not the weekly 49 that is on screen.
        Steps.until(() -> Steps.user.profile.has("goal"));
        assertEquals(7, Steps.user.profile.get("goal").getAsInt());
        assertEquals(7, config.getUserActualGoal());
    }
}
