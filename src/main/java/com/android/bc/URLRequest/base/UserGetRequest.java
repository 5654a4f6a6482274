package com.android.bc.URLRequest.base;

import java.util.Map;

/**
 * GET request sent as the logged-in user; no query parameters unless a subclass names them.
 */
public abstract class UserGetRequest extends GetRequest {

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
