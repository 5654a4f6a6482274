package com.android.bc.passwordmanager;

import android.content.Context;
import android.text.TextUtils;

import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

/**
 * The app's own lock password. Only its MD5 is kept, in the shared preferences, so it lasts
 * across restarts; the lock page compares the MD5 of what is typed with getLocalPassword.
 */
public class LocalPasswordManager {

    private Context getContext() {
        return GlobalApplication.getInstance().getApplicationContext();
    }

    public boolean getIsSetPassword() {
        return (Boolean) Utility.getShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD, false);
    }

    /**
     * The MD5 of the password, or "" when none is set.
     */
    public String getLocalPassword() {
        return (String) Utility.getShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_LOCAL_PASSWORD, "");
    }

    public void setPassword(String password) {
        Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_LOCAL_PASSWORD, Utility.getMD5(password));
        Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD, true);
    }

    public boolean checkPassword(String password) {
        return getIsSetPassword() && !TextUtils.isEmpty(password)
                && Utility.getMD5(password).equals(getLocalPassword());
    }

    /**
     * Changes the password only when oldPassword is the current one.
     */
    public boolean modifyPassword(String oldPassword, String newPassword) {
        if (!checkPassword(oldPassword)) {
            return false;
        }
        setPassword(newPassword);
        return true;
    }

    /**
     * Removes the password only when the current one is given.
     */
    public boolean deletePassword(String password) {
        if (!checkPassword(password)) {
            return false;
        }
        Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_LOCAL_PASSWORD, null);
        Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD, false);
        return true;
    }
}
