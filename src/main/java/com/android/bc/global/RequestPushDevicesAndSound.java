package com.android.bc.global;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.pushmanager.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the HTTP push server which devices (each with its secret code) and which sound it holds
 * for this client and push token. The reply is read as a PushBean.
 */
public class RequestPushDevicesAndSound extends GetRequest {

    private final BaseRequest.Delegate mDelegate;
    private final String mPushServer;

    public RequestPushDevicesAndSound(BaseRequest.Delegate delegate, String pushServer) {
        mDelegate = delegate;
        mPushServer = pushServer;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        GlobalApplication app = GlobalApplication.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("client_id", app.get32SerialNumber());
        params.put("token", PushManager.getPushAdapter().getToken(app));
        return params;
    }

    @Override
    protected String getUrl() {
        return mPushServer + "/v1.0/client/devices/";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }
}
