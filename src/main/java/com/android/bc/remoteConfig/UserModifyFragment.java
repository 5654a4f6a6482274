/*
 * Lets the user change one account's password, or delete that account, on the current device. The
 * caller sets the account with setSelUser before the views are found; findContainerChildViews then
 * decides which fields and buttons to show. The navigation bar's save button calls
 * saveData(false), and confirming the delete dialog calls saveData(true). saveData checks the
 * input, registers a result callback and posts a set-user-config command that carries only that
 * one account. On success, the page returns to the previous page and calls the listener set by
 * setOnPwModifySuccessListener.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class UserModifyFragment extends BaseRemoteLoadFragment {
    /**********
     * view
     **********/
    private CommonEditPasswordItem mOldPwItem;
    private CommonEditPasswordItem mNewPwItem;
    private CommonEditPasswordItem mConfirmPwItem;
    private View mDeleteTv;
    /**
     * Kept as a field so it can be dismissed before a new one is shown and before leaving for
     * alarm live view.
     */
    private AlertDialog mDeleteDialog;

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_modify_page;
    }

    public void setSelUser(BCUser selUser) {
        // Must be called before the view is built, because findContainerChildViews reads mSelUser
        // to set up the fields.
        this.mSelUser = selUser;
    }

    interface OnPwModifySuccessListener {
        void onPwModifySuccess();
    }

    /**
     * Called only after a successful change or delete, after the page has already gone back.
     */
    private OnPwModifySuccessListener mPwModifySuccessListener;

    @Override
    protected void findContainerChildViews() {
        final View view = getView();

        mOldPwItem = (CommonEditPasswordItem) view.findViewById(R.id.old_pw_et);
        mNewPwItem = (CommonEditPasswordItem) view.findViewById(R.id.new_pw_et);
        mConfirmPwItem = (CommonEditPasswordItem) view.findViewById(R.id.confirm_pw_et);
        mDeleteTv = view.findViewById(R.id.delete_user_btn);

        if (mSelUser == null || getDevice() == null) {
            Log.e(this.getClass().getName(), "(findContainerChildViews) --- null == mSelUser || null == getDevice()");
        } else {
            // The old-password field is shown only when the chosen account is the one logged in on
            // the device. Otherwise it is hidden and its content is not checked in saveData.
            if (mSelUser.getUserName().equals(getDevice().getUserName())) {
                mOldPwItem.init(31, Utility.getResString(R.string.remote_config_modify_password_page_old_password_placeholder));
            } else {
                mOldPwItem.setVisibility(View.GONE);
            }

            // The account named exactly "admin" can never be deleted from this page, even when the
            // device supports deleting users.
            boolean isShowDeleteBtn = !"admin".equals(mSelUser.getUserName()) &&
                    getDevice().isSupportUserAddDel();
            mDeleteTv.setVisibility(isShowDeleteBtn ? View.VISIBLE : View.GONE);

            mNewPwItem.init(
                    31,
                    String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6)
            );
            mNewPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
                @Override
                public void onTextChanged(Editable s) {
                    // Clears a stale mismatch message on the confirm field as soon as the new
                    // password is edited.
                    mConfirmPwItem.hideErrorTip();
                }
            });
            mConfirmPwItem.init(
                    31,
                    Utility.getResString(R.string.remote_config_password_page_confirm_password_tip));
            mConfirmPwItem.disableLengthErrorTip();

            mBCNavigationBar.showEditMode(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveData(false);
                }
            });

            mDeleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses any open delete dialog first, so repeated taps never stack two
                    // dialogs.
                    dismissDeleteDialog();
                    mDeleteDialog = new BCDialogBuilder(getContext())
                            .setMessage(R.string.remote_config_user_manager_page_delete_user_dialog_msg)
                            .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveData(true);
                                }
                            })
                            .setNegativeButton(R.string.common_dialog_no_button, null)
                            .create();
                    mDeleteDialog.show();
                }
            });
        }
    }

    public void setOnPwModifySuccessListener(OnPwModifySuccessListener pwModifySuccessListener) {
        mPwModifySuccessListener = pwModifySuccessListener;
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        dismissDeleteDialog();
        super.onWillGoToPlayerForAlarmLive();
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handle;

        // ask whether to save when a new password has been entered
        final String newPw = mNewPwItem.getContent();
        if (!TextUtils.isEmpty(newPw)) {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_schedule_page_title)
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveData(false);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserModifyFragment.super.onBackPressed();
                        }
                    }).create();
            mSafeInfoDialog.show();
            handle = true;
        } else {
            handle = super.onBackPressed();
        }
        return handle;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_edit_button;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // No device request is made on entry; the page works only from the user passed to
        // setSelUser.
        refreshDataAndItems();
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Callback for the current save; it is replaced on every save and removed when the page is
     * destroyed.
     */
    private ICallbackDelegate mCallback;
    private BCUser mSelUser;

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getDevice(), mCallback);
    }

    private Device getDevice() {
        // Returns the device currently selected in the app, which may be null; every caller checks
        // for that.
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    /**
     * Input is checked only for a password change, in this order: confirm matches, length of at
     * least 6, old password, then confirm matches again. Example: the logged-in account is chosen,
     * its stored password "abc123" is not the device default, and "xyz" is typed as the old
     * password; the old-password error is shown and nothing is sent. A delete skips all checks.
     */
    private void saveData(final boolean isDelete) {
        hideSoftInput();

        if (mSelUser == null || mSelUser.getUserName() == null) {
            Log.e(this.getClass().getName(), "(saveData) --- is null");
            return;
        }
        final Device device = getDevice();
        if (device == null) {
            Log.e(this.getClass().getName(), "(modifyPassword) --- device is null");
            return;
        }

        final String oldPw = mOldPwItem.getContent();
        final String newPassword = mNewPwItem.getContent();
        final String confirmPw = mConfirmPwItem.getContent();

        if (!isDelete) {//修改密码 需 检查
            if (!checkPasswordMatch()) {
                return;
            }
            if (newPassword.length() < 6) {
                mNewPwItem.showErrorTip(Utility.getResString(R.string.device_password_dialog_err_at_least_6));
                return;
            }

            // the old password is only checked for the logged-in user when the device is not on its default password
            if (mSelUser.getUserName().equals(device.getUserName()) &&
                    !device.getDefaultPassword().equals(device.getPassword()) &&
                    !oldPw.equals(device.getPassword())) {
                mOldPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_old_password_error));
                return;
            }

            if (!newPassword.equals(confirmPw)) {
                mConfirmPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
                return;
            }
        }

        setNavProgress(true);

        // The previous save's callback is removed before a new one is made, so a late reply to an
        // earlier attempt cannot run this page's success or failure code twice.
        if (mCallback != null) {
            UIHandler.getInstance().removeCallback(mSelGlobalDevice, mCallback);
        }
        mCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int rep) {
                setNavProgress(false);
                // The page goes back before the listener runs, so the listener's reload happens on
                // the previous page.
                backToLastFragment();
                if (!isDelete) {
                    BCToast.makeText(getContext(), R.string.common_password_change_password_succeed, Toast.LENGTH_SHORT).show();
                }

                if (mPwModifySuccessListener != null) {
                    mPwModifySuccessListener.onPwModifySuccess();
                }
            }

            @Override
            public void failCallback(Object callbackObj, int rep) {
                Log.d(getClass().getName(), "fortest (failCallback) --- " + rep);
                onModifyFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int rep) {
                Log.d(getClass().getName(), "fortest (timeoutCallback) --- " + rep);
                onModifyFailed();
            }
        };

        // The command is posted with the callback, and success or failure arrives later through
        // it. onFail covers the case where the command could not be sent at all.
        device.postAsync(new Device.DeviceCommand() {

            @Override
            public int sendCommand() {
                // Stays -1 when the device has no user list, so nothing is sent in that case.
                int rep = -1;
                ArrayList<BCUser> userList = device.getUserList();

                if (userList == null) {
                    Log.e(this.getClass().getName(), "(sendCommand) --- userList is null");
                } else {
                    // only the selected user is sent
                    String[] usernameArray = new String[1];
                    String[] pwArray = new String[1];
                    int[] operationArray = new int[1];
                    int[] userLevelArray = new int[1];

                    // The chosen user is found by equality in the device's current list, and only
                    // that entry is copied into the one-element arrays.
                    int selIndex = userList.indexOf(mSelUser);

                    for (int i = 0; i < userList.size(); i++) {
                        if (selIndex == i) {
                            usernameArray[0] = userList.get(i).getUserName();
                            // For a delete, the account's existing password is sent with operation
                            // code 2. For a change, it is replaced by the new password and the
                            // code becomes 3.
                            pwArray[0] = userList.get(i).getPassword();
                            userLevelArray[0] = userList.get(i).getPriority();
                            if (isDelete) {
                                operationArray[0] = 2;
                            } else {
                                pwArray[0] = mNewPwItem.getContent();
                                operationArray[0] = 3;
                            }
                        }
                    }

                    rep = device.setUserCfgJni(usernameArray, pwArray, operationArray, userLevelArray);
                }
                return rep;
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int rep) {
                Log.d(this.getClass().getName(), "fortest (onFail) --- rep = " + rep);
                onModifyFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mCallback);
    }

    /**
     * Shared by the fail, timeout and send-failure paths. It stops the progress indicator and
     * shows the generic setting-failed message.
     */
    private void onModifyFailed() {
        setNavProgress(false);
        showFailed(R.string.common_setting_info_failed);
    }

    /**
     * Shows the confirm-field error on a mismatch and clears it on a match. Two empty fields count
     * as a match, so the length check in saveData is what rejects them.
     */
    private boolean checkPasswordMatch() {
        boolean isMatch;

        final String newPw = mNewPwItem.getContent();
        final String confirmPw = mConfirmPwItem.getContent();

        if (!newPw.equals(confirmPw)) {
            mConfirmPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
            isMatch = false;
        } else {
            mConfirmPwItem.hideErrorTip();
            isMatch = true;
        }

        return isMatch;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }
}
