/*
 * Sends an email and password as a password grant to the same token path the Google exchange uses.
 * PostJsonRequest.buildRequest calls the two overrides on each send to get the body and address.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

/**
 * Exchanges an email and password for an account token (AccountManager.TokenBean).
 */
public class PasswordTokenRequest extends PostJsonRequest {
    private final String mEmail;
    private final String mPassword;

    public PasswordTokenRequest(String email, String password, Delegate delegate) {
        mEmail = email;
        mPassword = password;
        setDelegate(delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        // grant_type tells the cloud which credentials follow; the email goes under the username
        // key.
        json.addProperty("grant_type", "password");
        json.addProperty("username", mEmail);
        json.addProperty("password", mPassword);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/oauth2/token/";
    }
}
