package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

/**
 * Creates an account. The cloud mails the verification link at once, and answers 20482 for an
 * email that is already registered.
 */
public class RegisterRequest extends PostJsonRequest {
    private final String mEmail;
    private final String mPassword;

    public RegisterRequest(String email, String password, Delegate delegate) {
        mEmail = email;
        mPassword = password;
        setDelegate(delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("email", mEmail);
        json.addProperty("password", mPassword);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/users/";
    }
}
