package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

/**
 * Lists the devices that have videos in the cloud, as a JSON array of HasVideoDeviceItemBean.
 */
public class GetHasVideoDeviceListReq extends GetRequest {
    private final Delegate mDelegate;

    public GetHasVideoDeviceListReq(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/videos/devices/";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }
}
