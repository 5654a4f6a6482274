package com.android.bc.URLRequest.base;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET request whose parameters are added to the query of getUrl. Null values are left out.
 */
public abstract class GetRequest extends BaseRequest {

    protected abstract Map<String, String> getParamsMap();

    @Override
    protected Request buildRequest() {
        HttpUrl.Builder url = HttpUrl.get(getUrl()).newBuilder();
        Map<String, String> params = getParamsMap();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        return newRequestBuilder(url.build().toString()).get().build();
    }
}
