/*
 * Drives the code step of ActivityRegistration by handing SMS_RETRIEVED intents straight to
 * SMSBroadcastReceiverRetrieverAPI. Both the stored base URL and NetworkManager are pointed at the
 * StubServer, then a registration request is sent. The test waits until the server has issued a
 * code and the code field exists. A TIMEOUT status and a success whose text carries no code must
 * leave the field empty and the state PENDING. The server's own message must fill the field and
 * end with the user registered under the server's uid.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.smokebeat.receivers.SMSBroadcastReceiverRetrieverAPI;
import com.ixrevo.smokebeat.ui.ActivityRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Play services delivers SMS_RETRIEVED to SMSBroadcastReceiverRetrieverAPI while the code screen waits: the code
 * is filled in and submitted; a failed Status changes nothing.
 */
@RunWith(AppTestRunner.class)
public class SmsCodeTest {
    /**
     * EXTRA_SMS_MESSAGE is added only when sms is non-null, so the TIMEOUT intent carries a status
     * alone.
     */
    private static Intent retrieved(int status, String sms) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(status));
        return sms == null ? intent : intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
    }

    @Test
    public void retrievedSmsFillsAndSubmitsTheCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer();
        server.start(0);
        try {
            ActivityRegistration screen = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
            Configuration.getInstance().getUserConfig().storeBaseUrl(server.baseUrl());
            // Both the stored URL and the NetworkManager's current one are set, so requests reach
            // this server whichever one is read.
            NetworkManager.getInstance().setBaseUrl(server.baseUrl());
            // What the phone screen's "send" leads to; its start of Play services' SMS retriever (the host) is left out.
            RegistrationManager.INSTANCE.sendRegistrationRequest("+15550102");
            // A non-null lastSmsCode shows the request reached the server; a non-null otp_code
            // view shows the screen has switched to its code step.
            Hosted.waitFor(() -> server.lastSmsCode() != null && screen.findViewById(com.solrofen.smokebeat.R.id.otp_code) != null);
            TextView code = screen.findViewById(com.solrofen.smokebeat.R.id.otp_code);

            new SMSBroadcastReceiverRetrieverAPI().onReceive(app, retrieved(CommonStatusCodes.TIMEOUT, null));
            new SMSBroadcastReceiverRetrieverAPI().onReceive(app, retrieved(CommonStatusCodes.SUCCESS, "Your code is on its way"));
            // Lets posted UI work run first, so an empty field proves that neither intent wrote
            // anything.
            AppHost.idle(100);
            assertEquals("", code.getText().toString());
            assertEquals("PENDING", Configuration.getInstance().getUserConfig().getRegistrationStatus());

            new SMSBroadcastReceiverRetrieverAPI().onReceive(app, retrieved(CommonStatusCodes.SUCCESS, server.lastSmsText()));
            // Waits on isRegistered because the code is submitted to the server before the state
            // changes.
            Hosted.waitFor(() -> Configuration.getInstance().getUserConfig().isRegistered());
            assertEquals(server.lastSmsCode(), code.getText().toString());
            assertNotNull(server.userByPhone("+15550102"));
            assertEquals(server.userByPhone("+15550102").uid, Configuration.getInstance().getUserConfig().getUserId());
        } finally {
            server.stop();
        }
    }
}
