package com.android.bc.account.BasicPlan;

import com.android.bc.URLRequest.base.UserGetRequest;
import com.android.bc.account.AccountManager;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Reads the user's cloud storage plan: seats, the devices on it, space and expiry. A user without
 * a paid plan is rejected with 32782. The last answer is kept here and in AccountManager.
 */
public class UserStoragePlanRequest extends UserGetRequest {
    private final Callback mCallback;
    private Bean mCallbackBean;

    public interface Callback {
        void onConfirm(Bean bean);

        void onReject(int error, String errorStr);
    }

    public UserStoragePlanRequest(Callback callback) {
        mCallback = callback;
    }

    public Bean getCallbackBean() {
        return mCallbackBean;
    }

    private final Delegate mDelegate = new Delegate() {
        @Override
        public void onConfirm(String response) {
            Bean bean;
            try {
                bean = new Gson().fromJson(response, Bean.class);
            } catch (Exception e) {
                bean = null;
            }
            if (bean == null) {
                onReject(-1, "data error");
                return;
            }
            mCallbackBean = bean;
            AccountManager.getInstance().setCloudBean(bean);
            mCallback.onConfirm(bean);
        }

        @Override
        public void onReject(int errorCode, String message) {
            mCallback.onReject(errorCode, message);
        }
    };

    @Override
    protected String getUrl() {
        return "https://apis.cloud-vendor.example/v1.0/users/@me/storage-subscription";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * Space in bytes, expiry in ms since the epoch, device uids in upper case.
     */
    public static class Bean {
        private List<String> devices;
        private int deviceQuantity;
        private long capacity;
        private long usedSpace;
        private long expiredAt;

        public List<String> getDevices() {
            return devices;
        }

        public int getDeviceQuantity() {
            return deviceQuantity;
        }

        public long getCapacity() {
            return capacity;
        }

        public long getUsedSpace() {
            return usedSpace;
        }

        public long getExpiredAtWithLong() {
            return expiredAt;
        }

        /**
         * The expiry as a local date for display.
         */
        public String getExpiredAt() {
            return DateFormat.getDateInstance().format(new Date(expiredAt));
        }

        /**
         * A plan with neither seats nor space carries no data.
         */
        public boolean isDataEmpty() {
            return deviceQuantity == 0 && capacity == 0;
        }
    }
}
