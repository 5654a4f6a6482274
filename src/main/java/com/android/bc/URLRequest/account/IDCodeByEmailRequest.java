package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

/**
 * Asks the cloud to mail an id code to an address. The answer holds only the code's "id"; the
 * code itself goes out by mail.
 */
public class IDCodeByEmailRequest extends PostJsonRequest {
    /**
     * Purpose of a code: proving the address (the mail carries a verification link).
     */
    public static final int TYPE_VERIFY_EMAIL = 0;
    /**
     * Purpose of a code: setting a forgotten password (the mail carries the code), as
     * IDCodeByPasswordRequest sends it for a known one.
     */
    public static final int TYPE_CHANGE_PASSWORD = 1;

    private final int mType;
    private final String mEmail;

    private IDCodeByEmailRequest(int type, String email, Delegate delegate) {
        mType = type;
        mEmail = email;
        setDelegate(delegate);
    }

    public static IDCodeByEmailRequest getInstanceOfVerifyEmail(String email, Delegate delegate) {
        return new IDCodeByEmailRequest(TYPE_VERIFY_EMAIL, email, delegate);
    }

    public static IDCodeByEmailRequest getInstanceOfChangePassword(String email, Delegate delegate) {
        return new IDCodeByEmailRequest(TYPE_CHANGE_PASSWORD, email, delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", mType);
        json.addProperty("email", mEmail);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/id-codes/";
    }
}
