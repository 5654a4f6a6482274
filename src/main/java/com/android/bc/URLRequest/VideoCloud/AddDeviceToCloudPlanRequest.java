/*
 * Supplies the address and a JSON body holding the device's uid for a request that adds one device
 * to the user's storage subscription; the delegate is registered in the constructor.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.UserJsonRequest;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Takes one seat of the user's storage plan for a bound device. Answers a CommonMessageBean.
 */
public class AddDeviceToCloudPlanRequest extends UserJsonRequest {
    private final String mUid;

    public AddDeviceToCloudPlanRequest(String uid, Delegate delegate) {
        mUid = uid;
        setDelegate(delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        // Locale.ROOT keeps the upper-casing independent of the phone's language, so "abc1" always
        // becomes "ABC1".
        json.addProperty("uid", mUid.toUpperCase(Locale.ROOT));
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud-vendor.example/v1.0/users/@me/storage-subscription/devices/";
    }
}
