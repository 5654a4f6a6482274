package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.account.AccountManager;
import com.google.gson.JsonObject;

/**
 * Exchanges a Facebook access token for an account token. A token the cloud accepts is kept by
 * AccountManager, so the next Facebook login can skip the Facebook dialog; a refused one is dropped.
 */
public class FBTokenRequest extends PostJsonRequest {
    private final String mFacebookToken;
    private final Delegate mDelegate;

    public FBTokenRequest(String facebookToken, Delegate delegate) {
        mFacebookToken = facebookToken;
        mDelegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("grant_type", "facebook");
        json.addProperty("token", mFacebookToken);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/oauth2/token/";
    }

    private final Delegate mKeepTokenDelegate = new Delegate() {
        @Override
        public void onConfirm(String response) {
            AccountManager.getInstance().setFacebookToken(mFacebookToken);
            mDelegate.onConfirm(response);
        }

        @Override
        public void onReject(int errorCode, String message) {
            if (errorCode != -1) {
                AccountManager.getInstance().setFacebookToken(null);
            }
            mDelegate.onReject(errorCode, message);
        }
    };

    @Override
    protected Delegate getDelegate() {
        return mKeepTokenDelegate;
    }
}
