package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Takes one seat of the user's storage plan for a bound device. Answers a CommonMessageBean.
 */
public class AddDeviceToCloudPlanRequest extends PostJsonRequest {
    private final String mUid;
    private final Delegate mDelegate;

    public AddDeviceToCloudPlanRequest(String uid, Delegate delegate) {
        mUid = uid;
        mDelegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uid", mUid.toUpperCase());
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud-vendor.example/v1.0/users/@me/storage-subscription/devices/";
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
