package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.UserGetRequest;

/**
 * Lists the devices that have videos in the cloud, as a JSON array of HasVideoDeviceItemBean.
 */
public class GetHasVideoDeviceListReq extends UserGetRequest {
    public GetHasVideoDeviceListReq(Delegate delegate) {
        setDelegate(delegate);
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/videos/devices/";
    }
}
