/*
 * Builds a PUT request that sets smart home for one device in the cloud: the body is a JSON object
 * with the enable flag and the values array, and the path holds the device uid in upper case.
 */
package com.android.bc.account.view;

import com.android.bc.URLRequest.base.UserJsonRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Turns smart home on or off for a bound device in the cloud, with the values of its smart home
 * abilities (SmartHomeAbilityBean.getUiValues).
 */
public class SetSmartHomeRequest extends UserJsonRequest {
    private final String mUid;
    private final boolean mEnable;
    /**
     * Kept as given and read when the body is built, so it must be non-null by then.
     */
    private final int[] mValues;

    public SetSmartHomeRequest(Delegate delegate, String uid, boolean enable, int[] values) {
        setDelegate(delegate);
        mUid = uid;
        mEnable = enable;
        mValues = values;
    }

    @Override
    protected String getJson() {
        JsonArray values = new JsonArray();
        // Values {1, 0} with enable true give {"enable":true,"values":[1,0]}.
        for (int value : mValues) {
            values.add(value);
        }
        JsonObject json = new JsonObject();
        json.addProperty("enable", mEnable);
        json.add("values", values);
        return json.toString();
    }

    @Override
    protected String getMethod() {
        return "PUT";
    }

    @Override
    protected String getUrl() {
        // Locale.ROOT makes the upper-casing the same on every device locale.
        return "https://apis.cloud.example/v1.0/devices/" + mUid.toUpperCase(Locale.ROOT) + "/smart-home/";
    }
}
