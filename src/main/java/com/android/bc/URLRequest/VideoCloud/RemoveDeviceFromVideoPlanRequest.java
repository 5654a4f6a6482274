/*
 * Uses the same subscription-devices address as AddDeviceToCloudPlanRequest, but puts the
 * upper-cased uid as the last path segment and reports DELETE as the method.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.UserJsonRequest;

import java.util.Locale;

/**
 * Frees the plan seat a device holds. Answers a CommonMessageBean.
 */
public class RemoveDeviceFromVideoPlanRequest extends UserJsonRequest {
    private final String mUid;

    public RemoveDeviceFromVideoPlanRequest(Delegate delegate, String uid) {
        setDelegate(delegate);
        mUid = uid;
    }

    @Override
    protected String getJson() {
        // The device is named in the URL, so the body is just an empty JSON object.
        return "{}";
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud-vendor.example/v1.0/users/@me/storage-subscription/devices/" + mUid.toUpperCase(Locale.ROOT) + "/";
    }
}
