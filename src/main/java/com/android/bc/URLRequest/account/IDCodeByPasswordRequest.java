package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The logged-in user proves the current password and gets an "id" and "code" back, which
 * ChangePasswordRequest then spends. Type 1 is a password change. A wrong password is answered
 * with 8200.
 */
public class IDCodeByPasswordRequest extends PostJsonRequest {
    private final int mType;
    private final String mPassword;
    private final Delegate mDelegate;

    public IDCodeByPasswordRequest(int type, String password, Delegate delegate) {
        mType = type;
        mPassword = password;
        mDelegate = delegate;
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

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
