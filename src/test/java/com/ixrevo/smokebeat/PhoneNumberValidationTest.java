/*
 * Hosts InsertPhoneFragment in a minimal activity that records every number the fragment passes to
 * sendRegistrationRequest. Each case is typed into the phone field, the send button is pressed,
 * and the error text on the field's layout is compared. A rejected number shows the format error
 * and is not passed on. An accepted one shows the sending message, so only the last case should
 * reach the host's list.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixrevo.smokebeat.ui.InsertPhoneFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The phone-number screen hands on only plausible numbers; others get the format error. */
@RunWith(AppTestRunner.class)
public class PhoneNumberValidationTest {
    /** Hosts the fragment as ActivityRegistration does, keeping the numbers it is handed. */
    public static class Host extends AppCompatActivity implements InsertPhoneFragment.OnFragmentInteractionListener {
        final List<String> sent = new ArrayList<>();

        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate because the fragment's support design widgets
            // need an AppCompat theme when they are inflated.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.fragment_container);
            setContentView(root);
            // commitNow adds the fragment at once, so its views exist when setup() returns and the
            // test can find them.
            getSupportFragmentManager().beginTransaction().add(root.getId(), InsertPhoneFragment.newInstance("", "")).commitNow();
        }

        @Override
        public void sendRegistrationRequest(String number) {
            sent.add(number);
        }
    }

    @Test
    public void onlyPlausibleNumbersAreSent() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EditText input = host.findViewById(R.id.registration_phone_input);
        TextInputLayout layout = host.findViewById(R.id.registration_phone_input_layout);
        String[][] cases = {
                {"05012345", host.getString(R.string.wron_number_format)},       // under 9 characters
                {"phone-number", host.getString(R.string.wron_number_format)},   // no digits
                {"+972 50-123-4567", host.getString(R.string.sending)},          // digits with phone punctuation
        };
        for (String[] c : cases) {
            input.setText(c[0]);
            host.findViewById(R.id.registration_send_phone_btn).performClick();
            // c[0] is used as the failure message so it names the input. String.valueOf turns a
            // missing error into the text "null" instead of throwing.
            assertEquals(c[0], c[1], String.valueOf(layout.getError()));
        }
        // The host keeps the number exactly as typed, spaces and dashes included.
        assertEquals(Arrays.asList("+972 50-123-4567"), host.sent);
    }
}
