package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.Tokens;

import ixrevo.com.comutils.extensions.ExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The generated access user and key are kept encrypted (key store keys made at the start) and read back. */
@RunWith(AppTestRunner.class)
public class TokensTest {
    @Test
    public void accessUserAndKeyAreStoredEncryptedAndReadBack() {
        Configuration.getInstance().getToken().setGeneratedAccessUser("user-42");
        Configuration.getInstance().getToken().setGeneratedAccessKey("key-secret");
        String stored = ExtensionsKt.getPrefs(MyApp.instance).getString("access_user", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("user-42"));
        Tokens fresh = new Tokens(); // reads only what the preferences hold
        assertEquals("user-42", fresh.getGeneratedAccessUser());
        assertEquals("key-secret", fresh.getGeneratedAccessKey());
    }
}
