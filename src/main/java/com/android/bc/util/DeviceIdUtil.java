package com.android.bc.util;

import android.text.TextUtils;

import com.android.bc.global.GlobalApplication;

import java.util.UUID;

/**
 * The id this installation gives itself towards the push server: 32 hex characters made once and
 * kept in the shared preferences.
 */
public class DeviceIdUtil {

    public static synchronized String getClientId() {
        GlobalApplication app = GlobalApplication.getInstance();
        String clientId = (String) Utility.getShareFileData(app, GlobalApplication.SHARE_FILE_KEY_CLIENT_UUID_TEMP, "");
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            Utility.setShareFileData(app, GlobalApplication.SHARE_FILE_KEY_CLIENT_UUID_TEMP, clientId);
        }
        return clientId;
    }
}
