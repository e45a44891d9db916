/*
 * Works through the settings list of AppPreferencesActivity as a user would, tapping rows by their
 * text, and checks that each choice reaches UserConfig and, for the watch hand, the server
 * profile. The location switch goes through the runtime permission round trip, and a row holder is
 * rebound to another position and back to check that a reused row keeps each setting's value. The
 * user is deleted before the pairing row is tapped, and that last step runs with no device paired.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.DeviceConnectionActivity;
import com.ixrevo.smokebeat.ui.SettingsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The settings rows: hand confirmed with the server, switches, location permission, currency, price, device row, delete user. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class SettingsTest {
    static {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Test
    public void rowsStoreTheChoicesAndTheServerHoldsTheHand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Steps.register();
        UserConfig config = Configuration.getInstance().getUserConfig();
        AppPreferencesActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        // Lets the list lay out its rows so they can be found by their text.
        AppHost.idle(300);

        Steps.tap(settings, "Left");
        // Changing the hand asks for confirmation; the positive button confirms it.
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        // Polled, because the local value changes only after the server confirms the hand.
        Steps.until(() -> "LEFT".equals(config.getUserWatchHand()));
        assertEquals("LEFT", Steps.user.profile.get("hand").getAsString());

        Steps.tap(settings, "Show daily tip");
        // A single tap leaving it false means the switch started on; the same holds for the
        // calendar switch.
        assertFalse(config.isShowDailyTip());
        Steps.tap(settings, "Share calendar");
        assertFalse(config.isShareCalendar());

        // location: off, then on asks for the permission; the grant turns it on and starts the location job
        Switch location = (Switch) Steps.find(settings.getWindow().getDecorView(), "Share location");
        // Brings the switch to off whatever its starting state, so the next tap is always an "on"
        // request.
        if (location.isChecked()) Steps.tap(settings, "Share location");
        assertFalse(config.isShareLocation());
        Steps.tap(settings, "Share location");
        // Tapping on only asks for the permission; the switch stays off until the grant arrives.
        assertFalse(location.isChecked());
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(5555, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(location.isChecked());
        assertTrue(config.isShareLocation());
        // The grant must also schedule at least one job.
        assertFalse(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        // the tip's row reused for the location row (as on scrolling) and back: neither setting takes the other's value
        RecyclerView list = settings.findViewById(R.id.settings_list);
        SettingsAdapter rows = (SettingsAdapter) list.getAdapter();
        SettingsAdapter.ViewHolder tipRow = (SettingsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        // Binds the holder of position 1 (the tip row) to position 4 (the location row) and back,
        // as recycling on a scroll does; neither setting may take the other's value.
        rows.onBindViewHolder(tipRow, 4);
        rows.onBindViewHolder(tipRow, 1);
        assertFalse(config.isShowDailyTip());
        assertTrue(config.isShareLocation());

        // currency, then the price: a second decimal is refused
        ((Spinner) settings.findViewById(R.id.settings_line_spinner)).setSelection(4);
        AppHost.idle(500);
        // Spinner index 4 is stored as the currency value; its symbol appears as the price's unit
        // below.
        assertEquals(4, config.getCurrency());
        EditText price = settings.findViewById(R.id.settings_line_edit_text);
        assertEquals("₪", ((TextView) settings.findViewById(R.id.settings_line_number_category)).getText().toString());
        price.setText("12.5");
        assertEquals(12.5f, config.getPriceOf20cig(), 0f);
        // Appending makes "12.55"; the field refuses a second decimal, so both the text and the
        // stored price stay at 12.5.
        price.getText().append("5");
        assertEquals("12.5", price.getText().toString());
        assertEquals(12.5f, config.getPriceOf20cig(), 0f);
        AppHost.screenshot(settings, "settings");

        // delete user: confirmed, the server drops the user and the app clears its data
        Steps.tap(settings, "Delete");
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Both must hold: the server has no users left, and the app asked the system to clear its
        // user data.
        Steps.until(() -> Steps.server.users().isEmpty() && shadowOf(am).isApplicationUserDataCleared());

        // no device yet: the row opens pairing and closes the settings
        Steps.tap(settings, "Pair");
        Intent pairing = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceConnectionActivity.class.getName(), pairing.getComponent().getClassName());
        // With no device, the row opens pairing and closes settings.
        assertTrue(settings.isFinishing());
    }
}
