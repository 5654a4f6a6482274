/*
 * Runs the setup step that sets a new device password from two matching entries, then keeps the
 * stored credentials in line with the device. The Next button is enabled only while both fields
 * are non-empty. Pressing it checks that the entries match and are at least 6 characters, opens
 * the device, sends the modify-password command, and waits for the result on
 * mChangePasswordListener. On success the new password is saved and the wizard advances. On
 * timeout the code finds out which password the device now accepts by logging in with the new one
 * and then the old one.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

public class InitPasswordFragment extends InitStepBaseFragment {

    private TextView mStepTv;
    private CommonEditPasswordItem mEditPwItem;
    private BCLoadButton mNextBtn;
    private CommonEditPasswordItem mConfirmPwItem;
    /**
     * Holds the submitted password so the posted device task and later callbacks read the same
     * value.
     */
    private String newPassword = "";
    /**
     * Holds the password the device last opened with, used to restore the stored credentials when
     * the change cannot be confirmed.
     */
    private String oldPassword = "";

    @Override
    protected void init(){

        View v = getView();

        mEditPwItem = (CommonEditPasswordItem)v.findViewById(R.id.edit_pw_item);
        // The hint is the minimum-length message formatted with 6, the same limit enforced in
        // changePasswordAction.
        mEditPwItem.init(31,
                        String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit),
                        6));
        mEditPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable s) {
                updateLoadBtnState();
                // Editing the first field clears any mismatch tip on the confirm field, since that
                // tip no longer applies.
                mConfirmPwItem.hideErrorTip();
            }
        });
        mNextBtn = (BCLoadButton)v.findViewById(R.id.next_btn);

        // Exceptions are swallowed here, so mSelDevice can stay null; changePasswordAction checks
        // for that before doing anything.
        try {
            mSelDevice = getArguments().getParcelable("DEVICE_OBJ");
            oldPassword = mSelDevice.getPassword();
        } catch (Exception e){
        }

        mStepTv = (TextView)v.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordAction();
            }
        });

        mConfirmPwItem = (CommonEditPasswordItem)v.findViewById(R.id.confirm_pw_item);
        mConfirmPwItem.init(31,
                String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit),
                        6));
        // Only the first field reports length errors; the confirm field only reports a mismatch.
        mConfirmPwItem.disableLengthErrorTip();
        mConfirmPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable s) {
                updateLoadBtnState();
            }
        });

        updateLoadBtnState();
    }

    /**
     * Compares the entries with equals, so case and spaces count: "Abc123" against "abc123" shows
     * the mismatch tip and returns false.
     */
    private boolean checkPasswordMatch() {

        boolean isPwMatch = false;
        String pw1 = mEditPwItem.getContent();
        String confirmPw = mConfirmPwItem.getContent();

        //  If pw and confirm password is not same.
        if (!pw1.equals(confirmPw)) {
            mConfirmPwItem.showErrorTip(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
        } else {
            isPwMatch = true;
            mConfirmPwItem.hideErrorTip();
        }

        return isPwMatch;
    }

    private void updateLoadBtnState() {
        String title = mEditPwItem.getContent();
        String password = mConfirmPwItem.getContent();
        // Only emptiness is checked here; matching and the 6-character minimum are checked on
        // click.
        if (title.length() > 0 && password.length() > 0) {
            mNextBtn.setEnabled(true);
        } else {
            mNextBtn.setEnabled(false);
        }
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_pw_layout;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so a late command result cannot reach a destroyed fragment.
        UIHandler.getInstance().removeCallback(mSelDevice, mChangePasswordListener);
        super.onDestroy();
    }

    @Override
    protected void onWillGoToSubFragment() {
        hideSoftInput();
        super.onWillGoToSubFragment();
    }

    private void changePasswordAction(){
        hideSoftInput();
        if (mSelDevice == null) {
            Log.e(getClass().getName(), "(modifyPassword) --- is null");
            return;
        }
        newPassword = mEditPwItem.getContent();
        boolean isPwMatch = checkPasswordMatch();
        if (isPwMatch){
            // Entries "12345" and "12345" match but are 5 long, so the tip appears on the first
            // field and the device is never contacted.
            if (newPassword.length() < 6){
                mEditPwItem.showErrorTip(Utility.getResString(R.string.device_password_dialog_err_at_least_6));
            } else {
                // Besides the button spinner, loading blocks touch events until a result arrives.
                setIsLoading(true);
                mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Refreshes oldPassword with the password the device just accepted, so any
                        // rollback restores a working value.
                        oldPassword = mSelDevice.getPassword();
                        mSelDevice.post(new Runnable() {
                            @Override
                            public void run() {
                                int result = mSelDevice.remoteModifyDevicePassword(newPassword);
                                // An immediate failure code ends the attempt here; otherwise the
                                // final result arrives through the registered listener.
                                if (BC_RSP_CODE.isFailedNoCallback(result)) {
                                    showFailed();
                                } else {
                                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD,
                                            InitStepRootFragment.mSelDevice, mChangePasswordListener);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int openError) {
                        showFailed();
                    }

                    @Override
                    public void onWrongPassword() {
                        showFailed();
                    }
                });
            }
        }
    }

    private void setIsLoading(boolean isLoading){
        if (isLoading){
            mNextBtn.showLoading();
        } else {
            mNextBtn.stopLoading();
        }
        setIsBlockTouchEvent(isLoading);
    }

    private void showFailed() {
        // Runs through runOnUiThread so it can be called from device callbacks and posted device
        // tasks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setIsLoading(false);
                showSetupFailed();
            }
        });
    }

    /**
     * Closes the device, saves the new password to the database and SDK, reopens without a
     * callback, stops loading and moves to the next step.
     */
    private void onChangeSuccess() {
        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(newPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);

        mSelDevice.openDeviceAsync();
        setIsLoading(false);
        goNextPage();
    }

    /**
     * Reached after a timeout, when it is unknown whether the device applied the change. A
     * successful login with the new password confirms the change.
     */
    private void loginWithNewPwAgain() {

        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(newPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);

        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(getClass().getName(), "fortest (onSuccess) --- loginWithNewPwAgain");
                onChangeSuccess();
            }

            @Override
            public void onError(int openError) {
                // An error other than a rejected password settles nothing, so the old password is
                // tried next.
                loginWithOldPw();
            }

            @Override
            public void onWrongPassword() {
                // The device rejected the new password, so the stored password goes back to the
                // old one and the step fails.
                mSelDevice.closeDeviceAsync();
                mSelDevice.setPassword(oldPassword);
                GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
                showFailed();
            }
        });
    }

    /**
     * Applies the opposite logic. If the old password still opens the device, the change was not
     * applied and the step fails. If the old password is rejected, the device must hold the new
     * one and the change counts as a success.
     */
    private void loginWithOldPw() {
        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(oldPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);

        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                showFailed();
            }

            @Override
            public void onError(int openError) {
                showFailed();
            }

            @Override
            public void onWrongPassword() {
                onChangeSuccess();
            }
        });
    }

    /**
     * Receives the result of the force-password command. Each branch acts only when callbackObj is
     * the same object as mSelDevice.
     */
    ICallbackDelegate mChangePasswordListener = new ICallbackDelegate() {

        @Override
        public void successCallback(Object callbackObj, int msg) {
            if (callbackObj == mSelDevice) {
                if (null == mSelDevice) {
                    Log.e(getClass().getName(), "(initChannelViews) --- null == editDevice || null == glDevice");
                    return;
                }
                onChangeSuccess();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int msg) {
            if (callbackObj == mSelDevice) {
                showFailed();
            }
        }

        @Override
        public void timeoutCallback(Object callbackObj, int msg) {
            if (callbackObj == mSelDevice) {
                // A timeout leaves the outcome unknown, so it starts the login checks instead of
                // reporting failure.
                loginWithNewPwAgain();
            }
        }
    };
}
