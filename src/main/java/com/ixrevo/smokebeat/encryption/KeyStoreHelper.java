package com.ixrevo.smokebeat.encryption;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import ixrevo.com.comutils.logger.Logger;

/**
 * Encrypts short strings with an RSA key pair kept in the Android KeyStore under an alias. The
 * cipher text is Base64, so it can be stored in preferences.
 */
public class KeyStoreHelper {

    private static final String TAG = "KeyStoreHelper";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Creates the key pair once; an existing alias keeps its keys, so stored values stay readable.
     */
    public static void createKeys(Context context, String alias) throws Exception {
        if (getKeyStore().containsAlias(alias)) {
            return;
        }
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .setKeySize(2048)
                .build();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
        generator.initialize(spec);
        generator.generateKeyPair();
    }

    /**
     * Returns null when the text cannot be encrypted (no key, or no text).
     */
    public static String encrypt(String alias, String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKeyStore().getCertificate(alias).getPublicKey());
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.d(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    /**
     * Returns null when the text cannot be decrypted.
     */
    public static String decrypt(String alias, String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) getKeyStore().getKey(alias, null));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.d(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    private static KeyStore getKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        return keyStore;
    }
}
