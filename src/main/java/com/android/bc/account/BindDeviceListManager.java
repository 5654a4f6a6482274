/*
 * Fetches the account's device list with a UserGetRequest and keeps it in memory for
 * getUserDeviceList. The uids whose status is "associated" are written to shared preferences as a
 * JSON array. The static methods read and edit that stored array, so a bind or unbind from this
 * phone (updateStateOfBindOnSp) shows at once, and the next successful query overwrites it. One
 * request and one callback are held at a time; a new query or removeCallback cancels the running
 * request.
 */
package com.android.bc.account;

import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.UserGetRequest;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the devices of the logged-in account. The uids of the devices bound to the account are
 * also kept in shared preferences, so the device list can mark them before any query returns.
 */
public class BindDeviceListManager {
    private static final String TAG = "BindDeviceListManager";

    /**
     * Replaced whole by each successful query and starts empty, so callers never get null.
     */
    private List<UserDeviceListItemInfo> mUserDeviceList = new ArrayList<>();
    /**
     * Set true on the first successful parse and never cleared, so it tells whether any query has
     * succeeded yet.
     */
    private boolean mIsHasDeviceData;
    private QueryCallback mQueryCallback;
    private GetRequest mRequest;

    public interface QueryCallback {
        void onSuccess(List<UserDeviceListItemInfo> userDeviceList);

        void onFailed(int code, String msg);
    }

    /**
     * A query still running is cancelled, so only the latest callback hears back.
     */
    public void queryBindDeviceList(QueryCallback callback) {
        // The delegate reads this field when the answer comes, so clearing the field in
        // removeCallback silences the answer.
        mQueryCallback = callback;
        if (mRequest != null) {
            mRequest.cancelTask();
        }
        final BaseRequest.Delegate delegate = new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                List<UserDeviceListItemInfo> list = null;
                try {
                    // A body that is not a JSON array of items either throws or yields null; both
                    // end in onReject(-1, "data error").
                    list = new Gson().fromJson(response, new TypeToken<List<UserDeviceListItemInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    Log.e(TAG, "(queryBindDeviceList) --- " + e);
                }
                if (list == null) {
                    onReject(-1, "data error");
                    return;
                }
                mUserDeviceList = list;
                mIsHasDeviceData = true;
                // Only "associated" devices are stored as bound; items with any other status stay
                // in mUserDeviceList but are left out here.
                List<String> boundList = new ArrayList<>();
                for (UserDeviceListItemInfo info : list) {
                    if ("associated".equals(info.status)) {
                        boundList.add(info.uid);
                    }
                }
                // Stored before the callback runs, so code reached from the callback already sees
                // the new bound list.
                saveCloudBoundDeviceList(boundList);
                if (mQueryCallback != null) {
                    mQueryCallback.onSuccess(list);
                }
            }

            @Override
            public void onReject(int errorCode, String message) {
                if (mQueryCallback != null) {
                    mQueryCallback.onFailed(errorCode, message);
                }
            }
        };
        mRequest = new UserGetRequest() {
            @Override
            protected String getUrl() {
                return "https://apis.cloud.example/v1.0/devices/";
            }

            @Override
            protected Delegate getDelegate() {
                return delegate;
            }
        };
        mRequest.sendRequestAsync();
    }

    /**
     * The owner stops listening: the running query is dropped.
     */
    public void removeCallback() {
        // With the field null, an answer that still arrives is parsed and saved but reported to no
        // one.
        mQueryCallback = null;
        if (mRequest != null) {
            mRequest.cancelTask();
        }
    }

    /**
     * The list of the last successful query; empty before one.
     */
    public List<UserDeviceListItemInfo> getUserDeviceList() {
        return mUserDeviceList;
    }

    public boolean isHasDeviceData() {
        return mIsHasDeviceData;
    }

    /**
     * Uids (upper case) of the devices bound to the account, as last known.
     */
    public static List<String> getCloudBoundDeviceList() {
        // The "[]" default gives an empty list before anything was saved.
        String json = (String) Utility.getShareFileData(GlobalApplication.getInstance(), GlobalApplication.SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON, "[]");
        List<String> list = null;
        try {
            list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            Log.e(TAG, "(getCloudBoundDeviceList) --- " + e);
        }
        // Unreadable data gives an empty list, never null, so callers such as
        // updateStateOfBindOnSp can add to it.
        return list == null ? new ArrayList<String>() : list;
    }

    public static boolean isAccountBoundListContainDevice(String uid) {
        for (String boundUid : getCloudBoundDeviceList()) {
            // The comparison ignores case, so a lower case uid still matches the stored upper case
            // value.
            if (boundUid.equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a bind or unbind done from this phone without waiting for the next query.
     */
    public static void updateStateOfBindOnSp(Device device, boolean isBound) {
        String uid = device.getDeviceUidUpperCase();
        List<String> list = getCloudBoundDeviceList();
        // Removing first keeps an already bound uid from being stored twice; on unbind it is
        // removed and not added back.
        list.remove(uid);
        if (isBound) {
            list.add(uid);
        }
        saveCloudBoundDeviceList(list);
    }

    private static void saveCloudBoundDeviceList(List<String> list) {
        // Overwrites the whole stored array each time, so the last write wins.
        Utility.setShareFileData(GlobalApplication.getInstance(), GlobalApplication.SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON, new Gson().toJson(list));
    }
}
