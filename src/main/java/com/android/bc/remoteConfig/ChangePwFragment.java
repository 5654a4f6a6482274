/*
 * Reads the device's user list on entry, and the load mode set afterwards depends on whether an
 * entry named like the app's login account is found. The save button checks the three fields in
 * order, stops at the first problem with an error tip, and sends the new password for that entry.
 * onSaved then stores the password on the device object and persists it through
 * modifyDeviceInDBAndSDK.
 */
package com.android.bc.remoteConfig;

import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Changes the password of the account the app is logged in with, for users who can't manage the
 * device's users. The user list is read first, since the change is sent for that account's entry.
 * Once the device took it, the app logs in with the new password from then on.
 */
public class ChangePwFragment extends BaseRemoteLoadFragment {

    private CommonEditPasswordItem mOldPwItem;
    private CommonEditPasswordItem mNewPwItem;
    private CommonEditPasswordItem mConfirmPwItem;
    /** The user entry and password being sent. */
    private BCUser mPendingUser;
    private String mPendingPw;

    private final LoadCommand mGetUserCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            return mSelGlobalDevice.getUserCfgJni();
        }

        @Override
        public void successCallback(Object callbackObj, int ret) {
            // The mode depends only on whether the logged-in account has an entry in the list just
            // read.
            setLoadMode(getOwnUser() == null ? -1 : 1);
        }
    };

    private final SaveCommand mSaveCallback = new SaveCommand(true, R.string.common_setting_info_failed) {
        @Override
        public int sendCommand() {
            // Operation 3 changes the password of the one user sent.
            return mSelGlobalDevice.setUserCfgJni(new String[]{mPendingUser.getUserName()}, new String[]{mPendingPw},
                    new int[]{3}, new int[]{mPendingUser.getPriority()});
        }

        @Override
        protected void onSaved() {
            // Stored on the device object before being persisted, so the persisted device carries
            // the new password.
            mSelGlobalDevice.setPassword(mPendingPw);
            GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);
            BCToast.showToast(getContext(), R.string.common_password_change_password_succeed);
        }
    };

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_modify_page;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mOldPwItem = (CommonEditPasswordItem) view.findViewById(R.id.old_pw_et);
        mNewPwItem = (CommonEditPasswordItem) view.findViewById(R.id.new_pw_et);
        mConfirmPwItem = (CommonEditPasswordItem) view.findViewById(R.id.confirm_pw_et);
        view.findViewById(R.id.delete_user_btn).setVisibility(View.GONE);
        mOldPwItem.init(31, Utility.getResString(R.string.remote_config_modify_password_page_old_password_placeholder));
        mNewPwItem.init(31, String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6));
        mConfirmPwItem.init(31, Utility.getResString(R.string.remote_config_password_page_confirm_password_tip));
        mConfirmPwItem.disableLengthErrorTip();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_modify_password_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        loadFromDevice(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_GET_USERCFG, mSelGlobalDevice, mGetUserCallback);
    }

    /** The device's entry for the account the app logs in with. */
    private BCUser getOwnUser() {
        // A list that has not been read yet gives null, and the save button then does nothing.
        ArrayList<BCUser> users = mSelGlobalDevice.getUserList();
        if (users == null) {
            return null;
        }
        for (BCUser user : users) {
            // Names must match exactly, including case, and the first match is returned.
            if (user.getUserName().equals(mSelGlobalDevice.getUserName())) {
                return user;
            }
        }
        return null;
    }

    /**
     * Nothing to redraw; the fields keep what was typed.
     */
    @Override
    protected void refreshDataAndItems() {
    }

    /** Same checks as the user page: match, at least 6 characters, and the current password. */
    @Override
    protected void onTitleRightButtonClick() {
        hideSoftInput();
        final BCUser user = getOwnUser();
        final String newPw = mNewPwItem.getContent();
        if (user == null) {
            // With no entry for this account, nothing is sent and no tip is shown.
            return;
        }
        if (!newPw.equals(mConfirmPwItem.getContent())) {
            mConfirmPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
            return;
        }
        // The mismatch tip is cleared once the two fields match, even if a later check fails.
        mConfirmPwItem.hideErrorTip();
        // Counts the characters of the new password, so "abc12" (5) is rejected and "abc123" (6)
        // passes.
        if (newPw.length() < 6) {
            mNewPwItem.showErrorTip(Utility.getResString(R.string.device_password_dialog_err_at_least_6));
            return;
        }
        // The old password is checked locally against the one the app logs in with, so a wrong one
        // never reaches the device.
        if (!mOldPwItem.getContent().equals(mSelGlobalDevice.getPassword())) {
            mOldPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_old_password_error));
            return;
        }
        // Kept in fields because the command is built later, in sendCommand.
        mPendingUser = user;
        mPendingPw = newPw;
        saveToDevice(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_SET_USERCFG, mSelGlobalDevice, mSaveCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
