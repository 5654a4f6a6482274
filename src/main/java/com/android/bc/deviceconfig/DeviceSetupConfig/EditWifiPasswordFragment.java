/*
 * Lets the user type a Wi-Fi password, and optionally an SSID, for a device. When asked to, it
 * tests those credentials on the device before writing them to it. setData must supply the device,
 * the Wi-Fi info object that saving edits in place, the test flag and the runnable that leaves the
 * page. Saving shows a waiting dialog and runs device work through Device.post and UIHandler
 * callbacks. Every step checks isWaitingResult, so once the dialog is dismissed, any late result
 * is ignored. A test failure opens a dialog offering to go on, and a save failure shows a snackbar
 * offering to exit the activity.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class EditWifiPasswordFragment extends TempBaseLoadingFragment {
    /**
     * Argument key: when true, the SSID row is hidden and only the password is edited, against the
     * SSID already in mWifiUiData.
     */
    public static final String EDIT_PW_ONLY = "EDIT_PW_ONLY";

    private CommonEditPasswordItem mPwEdit;
    private BCClearEditView mSSidEdit;
    private View mDivider;
    private TextView mTip;
    private Device mDevice;
    /**
     * Set by setData and edited in place by onSaveClick, so the caller's object receives the typed
     * SSID and password even if saving later fails.
     */
    private BCWifiInfo mWifiUiData;
    /**
     * When false, the device test is skipped and the configuration is written as soon as the
     * device opens.
     */
    private boolean mIsNeedWifiTest;
    private Runnable mGoNextPageRunnable;
    private AlertDialog mWifiConfigFailedDialog;
    /**
     * Whether this dialog is showing is the only progress flag; isWaitingResult reads it.
     */
    private WaitingWifiConfigDialog mWaitingWifiConfigDialog;
    private View.OnClickListener mSaveAndSkipListener;

    /**
     * Both delegates are created lazily on first use and reused for later attempts;
     * removeCallbacksOnDestroy unregisters them.
     */
    private ICallbackDelegate mWifiTestCallback;
    private ICallbackDelegate mSetWifiCallback;

    private boolean mIsEditPwOnly;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_edit_wifi_pw_page;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        mPwEdit = (CommonEditPasswordItem) getView().findViewById(R.id.password_edit);
        mSSidEdit = (BCClearEditView) getView().findViewById(R.id.ssid_edit);
        // Caps the SSID at 64 characters, the same limit passed to the password field's init
        // below.
        mSSidEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(64)});
        mDivider = getView().findViewById(R.id.ssid_divider);
        mTip = (TextView) getView().findViewById(R.id.enter_tip);

        mSSidEdit.setHint(R.string.common_view_wifi_placeholder);
        mPwEdit.init(64,
                Utility.getResString(R.string.common_password_password_placeholder));

        mBCNavigationBar.showConfirmTv(Utility.getResString(R.string.common_dialog_save_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
        mBCNavigationBar.showLeftTv(Utility.getResString(R.string.common_dialog_cancel_button));

        // getArguments() returns null when no bundle was set, and the catch then leaves
        // mIsEditPwOnly false, giving the full SSID-and-password form.
        try {
            mIsEditPwOnly = getArguments().getBoolean(EDIT_PW_ONLY, false);
        } catch (Exception e) {
        }

        if (mIsEditPwOnly) {
            mBCNavigationBar.setTitle(R.string.device_init_setup_wizard_wifi_settings_input_password);
        } else {
            mBCNavigationBar.setTitle(R.string.common_view_manual_input);
        }

        // The password-only mode hides the SSID field and its divider and shows the tip naming the
        // target SSID. The full form hides that tip instead.
        if (mIsEditPwOnly) {
            mSSidEdit.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            mTip.setVisibility(View.GONE);
        }
    }

    /**
     * Validates input, writes it into mWifiUiData and shows the waiting dialog. It then opens the
     * device on the device thread and either tests the credentials or saves them directly.
     */
    private void onSaveClick() {
        if (null == mWifiUiData || null == mDevice) {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- "
                    + "null == mWifiUiData || null == mDevice");
            return;
        }
        // Without admin permission nothing is sent, and only a failure message is shown.
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        if (null == mWifiUiData) {
            Log.e(getClass().getName(), "(onSaveClick) --- mWifiUiData is null");
            return;
        }
        // In the full form, the trimmed SSID is stored, and one that is only spaces, such as "
        // ", trims to empty and is rejected.
        if (!mIsEditPwOnly) {
            String ssid = mSSidEdit.getText().toString().trim();
            if (TextUtils.isEmpty(ssid)) {
                showFailed(R.string.wifi_config_other_dialog_ssid_empty);
                return;
            }
            mWifiUiData.setSSid(ssid);
        }
        mWifiUiData.setPassword(mPwEdit.getContent());

        // The listener and waiting dialog are built once and reused on later save attempts.
        if (null == mSaveAndSkipListener) {
            mSaveAndSkipListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveAndSkip();
                }
            };
        }
        if (null == mWaitingWifiConfigDialog) {
            mWaitingWifiConfigDialog
                    = new WaitingWifiConfigDialog(getContext(), mSaveAndSkipListener);
        }
        // The dialog must be showing before the task is posted, because the task checks
        // isWaitingResult right after openDevice. Dismissing it first, as save-and-skip does,
        // stops the task there. Any failure dialog left from an earlier attempt is closed.
        mWaitingWifiConfigDialog.show();
        dismissFailedDialog();

        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_WIFI_TEST;
        mDevice.post(new Runnable() {
            @Override
            public void run() {
                // openDevice runs synchronously on the device thread, so the state check below
                // sees its outcome.
                mDevice.openDevice();
                if (!isWaitingResult()) {
                    return;
                }
                if (mDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    Log.d(getClass().getName(), "fortest (run) --- openDevice failed ");
                    onWifiTestFailed();
                    return;
                }

                if (!mIsNeedWifiTest) {
                    saveWifiConfig();
                    return;
                }

                BCWifiInfo bcWifiInfo = mWifiUiData;
                //OpenDevice成功
                int ret = mDevice.remoteTestWifiInfoJni(bcWifiInfo.getSSid(),
                        bcWifiInfo.getPassword(), bcWifiInfo.getMode(), bcWifiInfo.getChannelIndex(),
                        bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());
                Log.d(getClass().getName(), "fortest (run) --- ret = " + ret);
                // A code that isFailedNoCallback accepts means no callback will follow, so the
                // failure is handled here. Otherwise the result arrives through the delegate
                // registered below.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onWifiTestFailed();
                } else {
                    if (null == mWifiTestCallback) {
                        mWifiTestCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int i) {
                                Log.d(getClass().getName(),
                                        "fortest (successCallback) --- mWifiTestCallback");
                                // Results for any other device are ignored, since the delegate is
                                // keyed by the callback object.
                                if (callbackObj != mDevice) {
                                    return;
                                }
                                if (null == mDevice) {
                                    Log.e(getClass().getName(), "(initChannelViews) ---null == glDevice");
                                    return;
                                }
                                if (isWaitingResult()) {
                                    saveWifiConfig();
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int i) {
                                Log.d(getClass().getName(),
                                        "fortest (failCallback) --- mWifiTestCallback");
                                if (callbackObj != mDevice) {
                                    return;
                                }
                                if (isWaitingResult()) {
                                    onWifiTestFailed();
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int i) {
                                Log.d(getClass().getName(),
                                        "fortest (timeoutCallback) --- mWifiTestCallback");
                                if (callbackObj != mDevice) {
                                    return;
                                }
                                if (isWaitingResult()) {
                                    onWifiTestFailed();
                                }
                            }
                        };
                    }
                    // Registers for the test command on mDevice. Success continues into
                    // saveWifiConfig, while failure or timeout opens the failure dialog.
                    UIHandler.getInstance().addCallback(cmd, mDevice,
                            mWifiTestCallback, true, 30);
                }
            }
        });
    }

    /**
     * Callers run on device or callback threads, so the dialog work is posted to the UI thread.
     * The dialog's positive button only calls goNextPage, and the close button just dismisses it.
     */
    private void onWifiTestFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                if (null == mWifiConfigFailedDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setMessage(R.string.common_view_wifi_connection_failed)
                            .setPositiveButton(R.string.device_init_setup_wizard_wifi_settings_save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goNextPage();
                                }
                            })
                            .setNegativeButton(R.string.common_view_close, null);
                    mWifiConfigFailedDialog = builder.create();
                }
                // Guards against showing the same dialog twice when more than one failure path
                // fires.
                if (!mWifiConfigFailedDialog.isShowing()) {
                    mWifiConfigFailedDialog.show();
                }
            }
        });
    }

    /**
     * Opens the device asynchronously and then sends the set-Wi-Fi command. On success it stores a
     * copy of the info on the device and leaves the page. Every error route, including an open
     * error, a wrong device password, a failure or a timeout, ends in onSaveWifiFailed while the
     * dialog is still showing.
     */
    private void saveWifiConfig() {
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (!isWaitingResult()) {
                    return;
                }
                //OpenDevice成功
                BCWifiInfo bcWifiInfo = mWifiUiData;
                final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_WIFI_INFO;
                int ret = mDevice.remoteSetWifiInfoJni(bcWifiInfo.getSSid(),
                        bcWifiInfo.getPassword(), bcWifiInfo.getMode(), bcWifiInfo.getChannelIndex(),
                        bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());
                Log.d(getClass().getName(), "fortest (remoteSetWifiInfoJni) --- ret = " + ret);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onSaveWifiFailed();
                } else {
                    if (null == mSetWifiCallback) {
                        mSetWifiCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int i) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- "
                                        + "mSetWifiCallback");
                                if (callbackObj != mDevice) {
                                    return;
                                }
                                if (null == mDevice) {
                                    Log.e(getClass().getName(), "(initChannelViews) --- "
                                            + "null == editDevice || null == glDevice");
                                    return;
                                }
                                if (!isWaitingResult()) {
                                    return;
                                }
                                // A clone is stored, so the device's remote manager does not share
                                // the object this page edits.
                                BCWifiInfo wifiInfo = (BCWifiInfo) mWifiUiData.clone();
                                mDevice.getDeviceRemoteManager().setWifiInfo(wifiInfo);
                                dismissWaitingDialog();
                                goNextPage();
                            }

                            @Override
                            public void failCallback(Object callbackObj, int i) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- "
                                        + "mSetWifiCallback");
                                if (callbackObj != mDevice) {
                                    return;
                                }
                                if (isWaitingResult()) {
                                    onSaveWifiFailed();
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int i) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- "
                                        + "mSetWifiCallback");
                                if (callbackObj != mDevice) {
                                    return;
                                }
                                if (isWaitingResult()) {
                                    onSaveWifiFailed();
                                }
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(cmd, mDevice, mSetWifiCallback, true, 30);
                }
            }

            @Override
            public void onError(int errorReason) {
                Log.d(getClass().getName(), "fortest (onError) --- mSetWifiCallback");
                if (isWaitingResult()) {
                    onSaveWifiFailed();
                }
            }

            @Override
            public void onWrongPassword() {
                Log.d(getClass().getName(), "fortest (onWrongPassword) --- mSetWifiCallback");
                if (isWaitingResult()) {
                    onSaveWifiFailed();
                }
            }
        });
    }

    /**
     * Posted to the UI thread; it returns early once the fragment has no view, since the Snackbar
     * needs one. The snackbar action finishes the whole activity.
     */
    private void onSaveWifiFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (null == view) {
                    Log.e(getClass().getName(), "(run) --- view is null");
                    return;
                }
                dismissWaitingDialog();
                Snackbar.make(view, R.string.common_operate_failed, Snackbar.LENGTH_LONG)
                        .setAction(R.string.device_init_setup_wizard_exit_init, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != getActivity()) {
                                    getActivity().finish();
                                }
                            }
                        }).setActionTextColor(Utility.getResColor(R.color.common_blue_text)).show();
            }
        });
    }

    private void dismissWaitingDialog() {
        if (null != mWaitingWifiConfigDialog && mWaitingWifiConfigDialog.isShowing()) {
            mWaitingWifiConfigDialog.dismiss();
        }
    }

    private void dismissFailedDialog() {
        if (null != mWifiConfigFailedDialog && mWifiConfigFailedDialog.isShowing()) {
            mWifiConfigFailedDialog.dismiss();
        }
    }

    /**
     * True only while the waiting dialog is visible. Success, failure and save-and-skip all
     * dismiss it, which is how pending callbacks learn to stop.
     */
    private boolean isWaitingResult() {
        return null != mWaitingWifiConfigDialog && mWaitingWifiConfigDialog.isShowing();
    }

    /**
     * Sends the set-Wi-Fi request with no callback and no check of its return code, then leaves
     * the page at once. Dismissing the dialog also makes any running test or save stop at its next
     * isWaitingResult check.
     */
    private void onSaveAndSkip() {
        mDevice.post(new Runnable() {
            @Override
            public void run() {
                mDevice.openDevice();
                mDevice.remoteSetWifiInfoJni(mWifiUiData.getSSid(), mWifiUiData.getPassword(),
                        mWifiUiData.getMode(), mWifiUiData.getChannelIndex(),
                        mWifiUiData.getAuthmod(), mWifiUiData.getEncryptType());
            }
        });
        dismissWaitingDialog();
        goNextPage();
    }

    /**
     * The runnable comes from setData, and it is posted rather than run directly so it runs on the
     * UI handler.
     */
    private void goNextPage() {
        mUIHandler.post(mGoNextPageRunnable);
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Either delegate may still be null if that step was never reached.
        UIHandler.getInstance().removeCallback(mDevice, mWifiTestCallback);
        UIHandler.getInstance().removeCallback(mDevice, mSetWifiCallback);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    /**
     * Fills the password-only tip with the target SSID, so setData must already have run.
     */
    @Override
    protected void callGetDataOnEnterPage() {
        if (null == mWifiUiData) {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- mWifiUiData is null");
            return;
        }
        mTip.setText(String.format(Utility.getResString(R.string.device_init_setup_wizard_wifi_settings_input_password_tip),
                mWifiUiData.getSSid()));
    }

    /**
     * Must be called before the page is used: onSaveClick and callGetDataOnEnterPage return early
     * while mDevice or mWifiUiData is null. uiWifiInfo is kept by reference and edited in place.
     */
    public void setData(Device device, final BCWifiInfo uiWifiInfo,
                        boolean isNeedWifiTest, final Runnable goNextPageRunnable) {
        mDevice = device;
        mWifiUiData = uiWifiInfo;
        mIsNeedWifiTest = isNeedWifiTest;
        mGoNextPageRunnable = goNextPageRunnable;
    }
}
