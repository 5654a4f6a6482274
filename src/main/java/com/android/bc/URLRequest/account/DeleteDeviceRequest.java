package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;

import java.util.Map;

/**
 * Unbinds a device from the logged-in account (it also leaves the storage plan).
 */
public class DeleteDeviceRequest extends PostJsonRequest {
    private final Delegate mDelegate;
    private final String mUid;

    public DeleteDeviceRequest(Delegate delegate, String uid) {
        mDelegate = delegate;
        mUid = uid;
    }

    @Override
    protected String getJson() {
        return "{}";
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/devices/" + mUid.toUpperCase() + "/";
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
