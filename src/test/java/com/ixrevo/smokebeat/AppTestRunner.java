package com.ixrevo.smokebeat;

import java.security.Security;

import androidkeystore.AndroidKeyStoreProvider;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Robolectric as the app's host, with the device's key store ("AndroidKeyStore") installed before the app starts. */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
