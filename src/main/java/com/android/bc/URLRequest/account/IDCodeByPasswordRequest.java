package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.UserJsonRequest;
import com.google.gson.JsonObject;

/**
 * The logged-in user proves the current password and gets an "id" and "code" back, which
 * ChangePasswordRequest then spends. Type 1 is a password change. A wrong password is answered
 * with 8200.
 */
public class IDCodeByPasswordRequest extends UserJsonRequest {
    private final int mType;
    private final String mPassword;

    public IDCodeByPasswordRequest(int type, String password, Delegate delegate) {
        mType = type;
        mPassword = password;
        setDelegate(delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", mType);
        json.addProperty("password", mPassword);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/id-codes/";
    }
}
