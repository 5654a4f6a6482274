package com.android.bc.URLRequest.base;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends getJson as the body. POST unless a subclass names another method (PUT, DELETE).
 */
public abstract class PostJsonRequest extends BaseRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    protected abstract String getJson();

    protected String getMethod() {
        return "POST";
    }

    /**
     * No extra headers unless the request needs the user's token.
     */
    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected Request buildRequest() {
        return newRequestBuilder(getUrl()).method(getMethod(), RequestBody.create(JSON, getJson())).build();
    }
}
