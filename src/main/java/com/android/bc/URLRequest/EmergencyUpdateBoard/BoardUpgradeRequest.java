package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Asks whether a newer board firmware exists for the device. The cloud confirms with the image
 * (same shape as IfUrgentUploadUpdateRequest.Bean) when there is one, and rejects when there is not.
 */
public class BoardUpgradeRequest extends GetRequest {
    private static final String URL = "https://api.cloud.example/v1.0/roms/board/upgrades/latest";

    private final String mUid;
    private final String mVersion;

    public BoardUpgradeRequest(String uid, String version) {
        mUid = uid.toUpperCase(Locale.ROOT);
        mVersion = version;
    }

    public void request(BaseRequest.Delegate delegate) {
        if (delegate != null) {
            setDelegate(delegate);
            sendRequestAsync();
        }
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", mUid);
        map.put("build", mVersion);
        return map;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        return URL;
    }
}
