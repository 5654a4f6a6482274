/*
 * Adds a user account to the current device through a form with a username field and two password
 * fields. The navigation bar's save button, or the Yes button of the dialog shown on back, runs
 * saveData. saveData checks the input, rejects names already in the device's cached user list,
 * then posts an asynchronous set-user-config command. The result comes back through a callback
 * delegate, which either closes the page and asks the listener to reload or shows a failure toast.
 * The level set through setUserLevel is sent as the new user's level.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class AddUserFragment extends BaseRemoteLoadFragment {
    /**
     * Static, so it is shared by every instance. getTitleTextRes returns it, so whoever opens the
     * page sets it first.
     */
    public static int TITLE_RES = 0;

    /**
     * Called after the device accepts the new user, once this page has gone back, so the previous
     * page can refresh its list.
     */
    interface OnReLoadDataListener {
        void onReload();
    }

    private CommonEditPasswordItem mConfirmPwItem;
    private CommonEditPasswordItem mNewPwItem;
    private OnReLoadDataListener mOnReLoadDataListener;
    /**
     * The delegate for the save in progress. Each save replaces it after removing the old one from
     * UIHandler, and it is removed again on destroy.
     */
    private ICallbackDelegate mCallback;
    private RemoteEditLayout mUsernameItem;
    /**
     * Starts at 0 and is read when the command runs, not when saveData is called.
     */
    private int userLevel = 0;

    @Override protected void findContainerChildViews() {
        View view = getView();
        mUsernameItem = view.findViewById(R.id.username_item);
        mNewPwItem = view.findViewById(R.id.new_pw_et);
        mConfirmPwItem = view.findViewById(R.id.confirm_pw_et);
        // Empty starting text, a placeholder hint, a 31 limit and plain-text input. saveData also
        // rejects names longer than 31.
        mUsernameItem.setData("", "",
                Utility.getResString(R.string.common_username_placeholder), false, false,
                31, InputType.TYPE_CLASS_TEXT);
        mUsernameItem.setIsGravityLeft(true);
        // The tip shows a minimum of 6, which saveData enforces against the same 31 limit.
        mNewPwItem.init(31,
                String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6));
        // Any edit to the new password clears the confirm field's mismatch tip, because the
        // earlier mismatch may no longer hold.
        mNewPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override public void onTextChanged(Editable s) {
                mConfirmPwItem.hideErrorTip();
            }
        });
        mConfirmPwItem.init(31,
                Utility.getResString(R.string.remote_config_password_page_confirm_password_tip));
        // The confirm field only ever reports a mismatch, never a length error.
        mConfirmPwItem.disableLengthErrorTip();
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override public void onClick(View v) {
                saveData();
            }
        });
    }
    public void setOnReLoadDataListener(OnReLoadDataListener onReLoadDataListener) {
        mOnReLoadDataListener = onReLoadDataListener;
    }

    /**
     * Goes back at once if the username or password is empty. Otherwise it asks whether to save
     * first and returns true, so the press counts as handled while the dialog is open. Choosing
     * Yes leaves the page only if the save succeeds.
     */
    @Override public boolean onBackPressed(){
        boolean isBack = false;
        String passwordContent = mNewPwItem.getContent();
        if (TextUtils.isEmpty(getUsername()) || TextUtils.isEmpty(passwordContent)) {
            isBack = super.onBackPressed();
        } else {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            saveData();
                        }
                    }).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // The qualified super call reaches the base back handling from inside
                            // the anonymous listener, skipping this override's check so the dialog
                            // does not open again.
                            AddUserFragment.super.onBackPressed();
                        }
                    })
                    .create();
            mSafeInfoDialog.show();
            isBack = true;
        }
        return isBack;
    }
    private String getUsername(){
        return mUsernameItem.getContent();
    }

    @Override protected int getContainerLayoutRes() {
        return R.layout.user_add_page;
    }

    @Override protected int getTitleTextRes() {
        return TITLE_RES;
    }

    @Override protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override protected void onTitleRightButtonClick() {

    }

    @Override protected void removeCallbacksOnDestroy() {
        // Unregisters the last save callback for the current device when the fragment is
        // destroyed.
        UIHandler.getInstance().removeCallback(getDevice(), mCallback);
    }

    /**
     * refreshDataAndItems is empty, so entering the page loads nothing and the form starts blank.
     */
    @Override protected void callGetDataOnEnterPage() {
        refreshDataAndItems();
    }

    @Override protected void refreshDataAndItems() {

    }

    /**
     * May return null; saveData logs and stops in that case.
     */
    private Device getDevice(){
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }
    /**
     * Checks run in this order: passwords match, name not empty, name at most 31, name at least 3,
     * user list present, name unused, password at least 6. The first failure shows its error and
     * returns. For example, name "ab" with matching passwords "123456" stops at the minimum-3
     * error.
     */
    private void saveData() {
        hideSoftInput();
        final Device device = getDevice();
        if (device == null) {
            Log.e(getClass().getName(), "(modifyPassword) --- device is null");
            return;
        }

        String name = mUsernameItem.getContent();
        final String newPassword = mNewPwItem.getContent();
        String confirmPassword = mConfirmPwItem.getContent();
        // On a mismatch nothing else is checked, so username errors never appear together with the
        // mismatch tip.
        boolean isPasswordMatch = checkPasswordMatch();
        if(isPasswordMatch){
            //判断用户名
            if(TextUtils.isEmpty(name)){
                mUsernameItem.showError(R.string.common_view_string_cannot_be_blank);
                return;
            }
            // Returns without showing any error.
            if (name.length() > 31) {
                return;
            }
            if (name.length() < 3) {
                mUsernameItem.showError(String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 3));
                return;
            }
            ArrayList<BCUser> mUserList = device.getUserList();
            if (mUserList == null) {
                Log.e(getClass().getName(), "(saveData) --- userList is null");
                return;
            }
            //检测用户名是否存在
            for (final BCUser user : mUserList) {
                if (user.getUserName() == null) {
                    continue;
                }
                if (user.getUserName().equals(name)) {
                    mUsernameItem.showError(R.string.common_username_exist);
                    return;
                }
            }
            if (newPassword.length() < 6) {
                mNewPwItem.showErrorTip(Utility.getResString(R.string.device_password_dialog_err_at_least_6));
                return;
            }

            //判断密码是否一致
            if (!newPassword.equals(confirmPassword)) {
                mConfirmPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
                return;
            }

            // Progress stays on until the success path or onModifyFailed turns it off.
            setNavProgress(true);
            if (mCallback != null) {
                UIHandler.getInstance().removeCallback(mSelGlobalDevice, mCallback);
            }
            mCallback = new ICallbackDelegate() {
                // The page goes back before the listener is told to reload.
                @Override public void successCallback(Object o, int cmd) {
                    setNavProgress(false);
                    backToLastFragment();
                    if (mOnReLoadDataListener != null) {
                        mOnReLoadDataListener.onReload();
                    }
                }

                @Override public void failCallback(Object o, int cmd) {
                    Log.d(getClass().getName(), "fortest (failCallback) --- " + cmd);
                    onModifyFailed();
                }

                @Override public void timeoutCallback(Object o, int cmd) {
                    Log.d(getClass().getName(), "fortest (timeoutCallback) --- " + cmd);
                    onModifyFailed();
                }
            };
            // Runs sendCommand for E_BC_CMD_SET_USERCFG. Its outcome reaches mCallback, and onFail
            // is called when the device state prevents sending.
            device.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    int cmdRet;
                    // The user list is read again here because the command runs later. A null list
                    // gives -1 as the result.
                    ArrayList<BCUser> userList = device.getUserList();
                    if (userList == null) {
                        Log.e(getClass().getName(), "(sendCommand) --- userList is null");
                        cmdRet = -1;
                    } else {
                        // The native call takes parallel arrays, one slot per user. Only index 0
                        // is filled: name, password, operate 1, and the current userLevel.
                        int i = 0;
                        String[] name = new String[1];
                        String[] password = new String[1];
                        int[] operate = new int[1];
                        int[] userLevels =new int[1];
                        // The name and password come from the fields at send time rather than from
                        // the locals checked above.
                        name[i] = getUsername();
                        password[i] = getPassword();
                        // operation 1: add
                        operate[i] = 1;
                        userLevels[i] = userLevel;
                        cmdRet = device.setUserCfgJni(name, password, operate, userLevels);
                    }
                    return cmdRet;
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int rep) {
                    Log.d(getClass().getName(), "fortest (onFail) --- rep = " + rep);
                    onModifyFailed();
                }
            }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mCallback);
        }
    }
    private String getPassword(){
        return mNewPwItem.getContent();
    }

    /**
     * Shared by the callback's fail and timeout paths and by onFail. The toast is posted with
     * runOnUiThread.
     */
    private void onModifyFailed() {
        setNavProgress(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), R.string.common_setting_info_failed);
            }
        });
    }

    /**
     * Must be called before the save command runs for the level to be sent.
     */
    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Compares the two passwords with equals. It shows the mismatch tip and returns false when
     * they differ, and hides it otherwise. Two empty fields count as a match.
     */
    private boolean checkPasswordMatch() {
        boolean isPasswordMatch = true;
        String newPassword = mNewPwItem.getContent();
        String passwordConfirm = mConfirmPwItem.getContent();
        // 校验两次输入的密码是否相等
        if (!newPassword.equals(passwordConfirm)) {
            mConfirmPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
            isPasswordMatch = false;
        } else {
            mConfirmPwItem.hideErrorTip();
        }
        return isPasswordMatch;
    }

}
