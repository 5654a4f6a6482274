package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.PostJsonRequest;

import java.util.Map;

/**
 * Frees the plan seat a device holds. Answers a CommonMessageBean.
 */
public class RemoveDeviceFromVideoPlanRequest extends PostJsonRequest {
    private final Delegate mDelegate;
    private final String mUid;

    public RemoveDeviceFromVideoPlanRequest(Delegate delegate, String uid) {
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
        return "https://apis.cloud-vendor.example/v1.0/users/@me/storage-subscription/devices/" + mUid.toUpperCase() + "/";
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
