package com.android.bc.account;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.UserGetRequest;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Who is logged in to the cloud. The token, login type, display name and icon are kept in shared
 * preferences, so a login survives a restart; the account itself is fetched again by
 * refreshAccount.
 */
public class AccountManager {
    private static final String TAG = "AccountManager";
    private static AccountManager sInstance;

    private String mToken;
    private String mRefreshToken;
    private int mType;
    private String mDisplayName;
    private String mAccountIcon;
    private AccountBean mAccountBean;
    private UserStoragePlanRequest.Bean mCloudBean;
    private String mFacebookToken;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    private AccountManager() {
        mToken = (String) load(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_TOKEN, "");
        mRefreshToken = (String) load(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN, "");
        mType = (Integer) load(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE, 0);
        mDisplayName = (String) load(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME, "");
        mAccountIcon = (String) load(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_ICON_URL, "");
    }

    /**
     * The token answer of PasswordTokenRequest, GoogleTokenRequest and FBTokenRequest.
     */
    public static class TokenBean {
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("refresh_token")
        private String refreshToken;
    }

    public interface RefreshAccountDelegate {
        void onSuccess();

        void onFail();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getAccessToken() {
        return mToken;
    }

    public void setToken(TokenBean tokenBean) {
        mToken = tokenBean == null ? "" : tokenBean.accessToken;
        mRefreshToken = tokenBean == null ? "" : tokenBean.refreshToken;
        save(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_TOKEN, mToken == null ? "" : mToken);
        save(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN, mRefreshToken == null ? "" : mRefreshToken);
    }

    /**
     * 0: email and password, 1: Google, 2: Facebook.
     */
    public void setType(int type) {
        mType = type;
        save(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE, type);
    }

    /**
     * Fetches the account of the current token. Without a login it fails at once. A null delegate
     * only refreshes the data.
     */
    public void refreshAccount(final RefreshAccountDelegate delegate) {
        if (!isLogin()) {
            if (delegate != null) {
                delegate.onFail();
            }
            return;
        }
        final BaseRequest.Delegate accountDelegate = new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                AccountBean bean = null;
                try {
                    bean = new Gson().fromJson(response, AccountBean.class);
                } catch (Exception e) {
                    Log.e(TAG, "(refreshAccount) --- " + e);
                }
                // The answer may come back after a logout; it is dropped then.
                if (bean == null || !isLogin()) {
                    onReject(-1, "data error");
                    return;
                }
                mAccountBean = bean;
                mDisplayName = bean.name == null ? "" : bean.name;
                mAccountIcon = bean.avatar == null ? "" : bean.avatar;
                save(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME, mDisplayName);
                save(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_ICON_URL, mAccountIcon);
                if (delegate != null) {
                    delegate.onSuccess();
                }
            }

            @Override
            public void onReject(int errorCode, String message) {
                Log.d(TAG, "(refreshAccount) --- " + errorCode + " " + message);
                if (delegate != null) {
                    delegate.onFail();
                }
            }
        };
        new UserGetRequest() {
            @Override
            protected String getUrl() {
                return "https://apis.cloud.example/v1.0/users/@me/";
            }

            @Override
            protected Delegate getDelegate() {
                return accountDelegate;
            }
        }.sendRequestAsync();
    }

    public boolean getIsHasAccountData() {
        return mAccountBean != null;
    }

    public AccountBean.Email getEmail() {
        return mAccountBean == null ? null : mAccountBean.email;
    }

    public boolean isEmailVerified() {
        return getEmail() != null && getEmail().isVerified();
    }

    /**
     * Cloud features (binding devices, cloud storage) need a logged-in account whose email is
     * verified.
     */
    public boolean isCloudEnabled() {
        return isLogin() && isEmailVerified();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getAccountIcon() {
        return mAccountIcon;
    }

    public UserStoragePlanRequest.Bean getCloudStorageBean() {
        return mCloudBean;
    }

    public void setCloudBean(UserStoragePlanRequest.Bean bean) {
        mCloudBean = bean;
    }

    /**
     * A Facebook token the cloud accepted; it outlives a logout so that the next Facebook login
     * skips the Facebook dialog.
     */
    public String getFacebookToken() {
        return mFacebookToken;
    }

    public void setFacebookToken(String token) {
        mFacebookToken = token;
    }

    /**
     * Forgets the user and the devices bound to that account, and tells the screens through
     * ACCOUNT_LOGOUT. The email saved for the login screen is kept.
     */
    public void logout() {
        setToken(null);
        mAccountBean = null;
        mCloudBean = null;
        mDisplayName = "";
        mAccountIcon = "";
        save(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME, "");
        save(GlobalApplication.SHARE_FILE_KEY_ACCOUNT_ICON_URL, "");
        save(GlobalApplication.SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON, "[]");
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.ACCOUNT_LOGOUT.getValue());
    }

    private static Object load(String key, Object defaultValue) {
        return Utility.getShareFileData(GlobalApplication.getInstance(), key, defaultValue);
    }

    private static void save(String key, Object value) {
        Utility.setShareFileData(GlobalApplication.getInstance(), key, value);
    }
}
