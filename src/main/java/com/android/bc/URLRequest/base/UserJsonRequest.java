package com.android.bc.URLRequest.base;

import java.util.Map;

/**
 * JSON request sent as the logged-in user.
 */
public abstract class UserJsonRequest extends PostJsonRequest {

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
