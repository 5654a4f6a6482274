package com.android.bc.pushmanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Entry to the push service the app is built with (FCM, type "reo_fcm"). The adapter keeps the
 * token the service issued in the shared preferences, so it stays the same across restarts and
 * devices registered with it keep getting alarms.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    private static PushAdapter sPushAdapter;

    public interface PushAdapter {
        /** "reo_fcm" or "reo_getui"; screens show or hide entries by it. */
        String getType();

        /** The token devices send alarms to, or "" before the service gave one. */
        String getToken(Context context);

        void initPushSdk(Context context);

        /** The HTTP push server that keeps each device's secret code for this client. */
        String getPushUrl();
    }

    public static synchronized PushAdapter getPushAdapter() {
        if (sPushAdapter == null) {
            sPushAdapter = new FcmPushAdapter();
        }
        return sPushAdapter;
    }

    /**
     * An alarm push for a device no longer in the list is stopped at the server, by the same call
     * GlobalApplication makes for server entries without a local device. Returns true when the
     * intent needs no further handling.
     */
    public static boolean closePushIfDeviceNotExisted(Intent intent) {
        String uid = intent.getStringExtra("UID");
        if (TextUtils.isEmpty(uid) || GlobalAppManager.getInstance().getDeviceByPushUID(uid) != null) {
            return false;
        }
        Log.d(TAG, "(closePushIfDeviceNotExisted) --- no device for push uid " + uid);
        Device device = new Device();
        device.setDeviceUid(uid);
        try {
            device.HTTPRemovePushTokenFromServer(false);
        } catch (Exception e) {
            Log.e(TAG, "(closePushIfDeviceNotExisted) --- " + e.getMessage());
        }
        return true;
    }

    private static class FcmPushAdapter implements PushAdapter {

        @Override
        public String getType() {
            return "reo_fcm";
        }

        @Override
        public String getToken(Context context) {
            return (String) Utility.getShareFileData(context, GlobalApplication.SHARE_FILE_KEY_PUSH_TOKEN, "");
        }

        /**
         * Keeps the first token the service issues; called on every start and resume.
         */
        @Override
        public void initPushSdk(Context context) {
            if (!TextUtils.isEmpty(getToken(context))) {
                return;
            }
            String token = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                Utility.setShareFileData(context, GlobalApplication.SHARE_FILE_KEY_PUSH_TOKEN, token);
            }
        }

        @Override
        public String getPushUrl() {
            return "https://push.vendor.example";
        }
    }
}
