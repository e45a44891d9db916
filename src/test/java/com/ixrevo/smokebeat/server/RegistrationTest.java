/*
 * Drives the registration screen end to end against a local stub server. The splash screen opens
 * registration, and the user points the app at the stub's address. The phone step and the one-time
 * code step are each tried with bad input, with the server stopped, and then with valid input.
 * Each network failure stops the server, waits for the general network error on the field, and
 * restarts the server on the same port, so the base URL the app stored stays valid. After sign-in
 * the test checks the stored user id and token, how the access key is kept, and that the FCM token
 * and the cigarette history follow.
 */
package com.ixrevo.smokebeat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.Hosted;
import com.ixrevo.smokebeat.NoPlayServices;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.ActivityRegistration;
import com.ixrevo.smokebeat.ui.SplashActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** Registration by phone number against the stand-in server, chosen on the registration screen. */
@RunWith(AppTestRunner.class)
@Config(shadows = NoPlayServices.class)
public class RegistrationTest {
    @Test
    public void registersThroughTheChosenServer() throws Exception {
        StubServer server = new StubServer();
        // Port 0 lets the server pick a free port. The returned port is reused on every restart
        // because the app stored its base URL with it.
        int port = server.start(0);
        // Returning user: the server holds a cigarette from an earlier phone; Firebase has issued this phone's token.
        server.addUser("0501234567").sessions.add(new JsonParser().parse("{\"curTime\":\"2026-12-01 08:00:00.777\",\"status\":\"s\"}").getAsJsonObject());
        Hosted.issueFcmToken("fcm-token-1");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Idling lets the splash screen finish and start the registration activity. That
            // activity is then taken from the application shadow's started-activity queue.
            AppHost.idle(2000);
            ActivityController<ActivityRegistration> registration = Robolectric.buildActivity(ActivityRegistration.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            Activity screen = registration.get();
            AppHost.chooseCustomServer(screen, "127.0.0.1:" + port);
            assertEquals(server.baseUrl(), Configuration.getInstance().getUserConfig().getStoredBaseUrl());

            TextView phone = screen.findViewById(R.id.registration_phone_input);
            // Five digits fail the local format check, so the request never reaches the server and
            // no SMS code exists afterwards.
            phone.setText("12345");
            screen.findViewById(R.id.registration_send_phone_btn).performClick();
            assertEquals("Wrong phone number format",
                    String.valueOf(((TextInputLayout) screen.findViewById(R.id.registration_phone_input_layout)).getError()));
            assertNull(server.lastSmsCode());

            // the server can't be reached: the screen says so instead of waiting
            String networkError = screen.getString(R.string.network_general_error);
            // With the server stopped, the phone request fails at the network level, and the
            // screen must show the general network error rather than keep waiting.
            server.stop();
            phone.setText("0501234567");
            screen.findViewById(R.id.registration_send_phone_btn).performClick();
            assertTrue(AppHost.waitFor(() -> networkError.equals(String.valueOf(
                    ((TextInputLayout) screen.findViewById(R.id.registration_phone_input_layout)).getError())), 10000));
            server.start(port);

            phone.setText("0501234567");
            screen.findViewById(R.id.registration_send_phone_btn).performClick();
            // The code field exists only after the server has accepted the phone number and issued
            // a code.
            assertTrue(AppHost.waitFor(() -> screen.findViewById(R.id.otp_code) != null, 10000));
            String code = server.lastSmsCode();
            TextView otp = screen.findViewById(R.id.otp_code);
            TextInputLayout otpLayout = screen.findViewById(R.id.registration_otp_input_layout);
            // the user leaves the app and comes back while the code is on its way: a code typed is sent once
            registration.pause().resume();
            List<String> refused = new CopyOnWriteArrayList<>();
            RegistrationManager.INSTANCE.registerListener(new RegistrationManager.IRegistrationListener() {
                @Override public void onPhoneNumberSendSuccess() { }
                @Override public void onPhoneNumberSendFail(int errorCode, String errMessage) { }
                @Override public void onVerificationSuccess() { }
                @Override public void onVerificationFail(int errorCode, String errMessage) { refused.add(errMessage); }
            });
            // Chooses a code that cannot match the one sent: 0000, unless the server sent 0000, in
            // which case 1111.
            otp.setText("0000".equals(code) ? "1111" : "0000");
            assertTrue(AppHost.waitFor(() -> "Wrong verification code".equals(String.valueOf(otpLayout.getError())), 10000));
            // waitFor returning false means no second refusal arrived within two seconds.
            assertFalse(AppHost.waitFor(() -> refused.size() > 1, 2000));

            server.stop();
            // The field is emptied before each retry so every attempt types the whole code anew.
            otp.setText("");
            otp.setText(code);
            assertTrue(AppHost.waitFor(() -> networkError.equals(String.valueOf(otpLayout.getError())), 10000));
            server.start(port);
            otp.setText("");
            otp.setText(code);
            assertTrue(AppHost.waitFor(() -> Configuration.getInstance().getUserConfig().isRegistered(), 10000));
            StubServer.User user = server.userByPhone("0501234567");
            assertEquals(user.uid, Configuration.getInstance().getUserConfig().getUserId());
            assertEquals(user.idToken, Configuration.getInstance().getToken().getIdToken());
            // The raw preference must be non-empty yet must not contain the server's access key,
            // while Configuration still returns the key itself. The key is therefore stored in
            // some transformed form.
            String storedKey = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("access_key", "");
            assertFalse(storedKey.isEmpty() || storedKey.contains(user.accessKey));
            assertEquals(user.accessKey, Configuration.getInstance().getToken().getGeneratedAccessKey());
            // After sign-in: the FCM token sent, the smoking history fetched into the phone's store.
            assertTrue(AppHost.waitFor(() -> "fcm-token-1".equals(user.fcmToken), 10000));
            // The history fetch runs in a started service. It is polled until that service has
            // been started and run.
            assertTrue(AppHost.waitFor(() -> AppHost.runStartedService("sync_cigarettes") != null, 10000));
            // Exactly one cigarette is expected because the server held one prior session for this
            // phone number.
            assertTrue(AppHost.waitFor(() -> CigaretteManager.getInstance().getAllCigarette().size() == 1, 10000));
        } finally {
            server.stop();
        }
    }
}
