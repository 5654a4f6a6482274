/*
 * Posts a JSON body to the cloud authorization endpoint asking for a device code for one device,
 * using the headers from getHeaderWithToken.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class DeviceAuthRequest extends PostJsonRequest {

    public static final int DEVICE_BIND_BY_OTHER_USER_IN_CLOUD = 12306;

    private String deviceUid;

    private Delegate delegate;

    public DeviceAuthRequest(String deviceUid, Delegate delegate) {
        this.deviceUid = deviceUid;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        // client id is the device uid right-padded with '0' to 24 characters
        StringBuilder builder = new StringBuilder(deviceUid);
        // For example, a 6-character uid gets 18 '0's appended. A uid of 24 or more characters is
        // sent unchanged rather than cut, and a null uid throws NullPointerException when the body
        // is built.
        while (builder.length() < 24){
            builder.append('0');
        }
        jsonObject.addProperty("clientId", builder.toString());
        jsonObject.addProperty("responseType", "device_code");
        return  jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/oauth2/authorization/";
    }

    @Override
    protected Delegate getDelegate() {
        return this.delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
