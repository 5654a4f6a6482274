/*
 * Builds the JSON body that trades a Google server auth code for a cloud token. PostJsonRequest
 * reads getJson and getUrl when the request is sent, and the delegate set here gets the answer.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

/**
 * Exchanges a Google server auth code for an account token.
 */
public class GoogleTokenRequest extends PostJsonRequest {
    private final String mAuthCode;

    public GoogleTokenRequest(String authCode, Delegate delegate) {
        mAuthCode = authCode;
        setDelegate(delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("grant_type", "google");
        json.addProperty("code", mAuthCode);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        // HttpClientFactory swaps this host for the configured cloud address, so only the path
        // counts.
        return "https://apis.cloud.example/v1.0/oauth2/token/";
    }
}
