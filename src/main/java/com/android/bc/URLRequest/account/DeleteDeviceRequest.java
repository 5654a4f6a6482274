/*
 * Works like RemoveDeviceFromVideoPlanRequest, but on the device's own address: it uses DELETE,
 * with the uid upper-cased under Locale.ROOT.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.UserJsonRequest;

import java.util.Locale;

/**
 * Unbinds a device from the logged-in account (it also leaves the storage plan).
 */
public class DeleteDeviceRequest extends UserJsonRequest {
    private final String mUid;

    public DeleteDeviceRequest(Delegate delegate, String uid) {
        setDelegate(delegate);
        mUid = uid;
    }

    @Override
    protected String getJson() {
        // The uid travels in the path, so the body is an empty object.
        return "{}";
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/devices/" + mUid.toUpperCase(Locale.ROOT) + "/";
    }
}
