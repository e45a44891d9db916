/*
 * Holds the id, access and refresh tokens in memory, and hands out the id token with a "Bearer "
 * prefix for request headers. The generated access user and key are encrypted with KeyStoreHelper
 * under the app_name string as alias, and saved in preferences with commit(). Their getters
 * decrypt the saved value whenever one exists. printToken logs only the first and last ten
 * characters of a token, and only when it is longer than twenty.
 */
package com.ixrevo.configuration;

import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.encryption.KeyStoreHelper;

import ixrevo.com.comutils.extensions.ExtensionsKt;
import ixrevo.com.comutils.logger.Logger;

public class Tokens {


    /**
     * The id, access and refresh tokens live only in this object and are not written to
     * preferences.
     */
    private String idToken;         //id token
    private String generatedAccessUser;
    private String generatedAccessKey;
    private String accessToken;     //access token
    private String refreshToken;    //refresh token


    public String getIdToken() {
        return idToken;
    }

    /**
     * Example: an idToken of "abc" gives "Bearer abc"; a null idToken gives "Bearer null" through
     * string concatenation.
     */
    public String getIdTokenWithPrefix() {
        printToken("IDTOKEN",idToken);
        return TOKEN_PREFIX +  " " + idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
        printToken("NEW IDTOKEN",idToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        printToken("REFRESHTOKEN",refreshToken);
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        printToken("NEW REFRESHTOKEN",refreshToken);
    }

    private final String ACCESS_USER = "access_user";
    /**
     * If nothing is stored, the field is left as it is, so the result is whatever was last set on
     * this instance, or null.
     */
    public String getGeneratedAccessUser() {
        String value = "";
        value = ExtensionsKt.getPrefs(MyApp.instance).getString(ACCESS_USER, "");
        if (!value.isEmpty()) {
            generatedAccessUser = KeyStoreHelper.decrypt(MyApp.instance.getString(R.string.app_name), value);
        }
        return generatedAccessUser;
    }

    public void setGeneratedAccessUser(String generatedAccessUser) {
        // The setter and the getter both use the app_name string as the KeyStoreHelper alias;
        // commit() writes to disk before returning.
        String encrypted = KeyStoreHelper.encrypt(MyApp.instance.getString(R.string.app_name), generatedAccessUser);
        ExtensionsKt.getEditor(MyApp.instance).putString(ACCESS_USER, encrypted).commit();
        Logger.d("generatedAccessUser encrypted = " + encrypted);
        this.generatedAccessUser = generatedAccessUser;
    }

    private final String ACCESS_KEY = "access_key";
    public String getGeneratedAccessKey() {
        String value = "";
        value = ExtensionsKt.getPrefs(MyApp.instance).getString(ACCESS_KEY, "");
        if (!value.isEmpty()) {
            generatedAccessKey = KeyStoreHelper.decrypt(MyApp.instance.getString(R.string.app_name), value);
        }
        return generatedAccessKey;
    }

    public void setGeneratedAccessKey(String generatedAccessKey) {
        String encrypted = KeyStoreHelper.encrypt(MyApp.instance.getString(R.string.app_name), generatedAccessKey);
        ExtensionsKt.getEditor(MyApp.instance).putString(ACCESS_KEY, encrypted).commit();
        Logger.d("generatedAccessKey encrypted = " + encrypted);
        this.generatedAccessKey = generatedAccessKey;
    }

    /*
        Auth Keys / Tokens
    */
    private final String TOKEN_PREFIX = "Bearer";
    /**
     * Null tokens and tokens of twenty characters or fewer are not logged at all. Longer ones show
     * only their first ten and last ten characters.
     */
    private void printToken(String msg, String token) {
        if (token != null) {
            if (token.length()>20) {
                Logger.d(msg + " = " + token.substring(0,10) + " ... " + token.substring(token.length()-10,token.length()));
            }
        }
    }
}
