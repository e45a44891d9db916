/*
 * Reacts to registration results by showing a phone-number send error on the registration screen's
 * phone input layout, while the success and verification callbacks do nothing.
 */
package com.ixrevo.listeners;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;

import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.smokebeat.R;

import org.jetbrains.annotations.NotNull;

public class RegistrationListener implements RegistrationManager.IRegistrationListener{
    /**
     * Held so the failure callback can reach the activity's views; errors are shown only when this
     * context is an Activity.
     */
    Context context;

    public RegistrationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneNumberSendSuccess() {

    }

    @Override
    public void onPhoneNumberSendFail(final int reasonCode, @NotNull final String errMessage) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextInputLayout)((Activity) context).findViewById(R.id.registration_phone_input_layout)).setError(errMessage);
                }
            });
        }
    }

    @Override
    public void onVerificationSuccess() {

    }

    @Override
    public void onVerificationFail(int reasonCode, @NotNull String errMessage) {

    }
}
