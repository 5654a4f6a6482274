/*
 * Sends the account id, the single-use code and the new password together as one JSON object to
 * the password address. The delegate is set in the constructor, so the request is ready once
 * built.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

/**
 * Sets a new password with an id code from IDCodeByPasswordRequest or a mailed one. Each code
 * works once.
 */
public class ChangePasswordRequest extends PostJsonRequest {
    private final String mId;
    private final String mCode;
    private final String mNewPassword;

    public ChangePasswordRequest(String id, String code, String newPassword, Delegate delegate) {
        mId = id;
        mCode = code;
        mNewPassword = newPassword;
        setDelegate(delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", mId);
        json.addProperty("code", mCode);
        // The new password goes into the body exactly as given; nothing here checks its length or
        // content.
        json.addProperty("password", mNewPassword);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/users/password/";
    }
}
