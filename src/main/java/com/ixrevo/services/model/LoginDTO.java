/*
 * A username and password pair sent under the keys username and password. The password is held
 * here as plain String text, and this class neither masks nor hashes it.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class LoginDTO {
    @SerializedName("username")
    private String username = null;

    @SerializedName("password")
    private String password = null;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
