/*
 * Logs in the device held as the edit device in GlobalAppManager right after it has been added.
 * processInner registers it with the SDK and the device list and database, and sets the login to
 * "admin" with the device's default password. It then posts to the device's own queue to close,
 * save and reopen it, and doLogin reads the resulting state. Every outcome that touches dialogs or
 * fragments is posted through mUIHandler: success, a password error, or a failure that
 * onConnectFail either retries or turns into a choice dialog. mRetryCount is static, so all logins
 * share it.
 */
package com.android.bc.deviceconfig;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ConnectingDialog;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * 添加设备后的登录流程，KEEN_2 类型设备失败时最多重试 2 次。
 * */
public class LoginDeviceProcessor {
    /**
     * Handler from the UIHandler singleton. Work started inside the device's queued Runnable
     * reaches dialogs, fragments and the callback only by being posted here.
     */
    private static Handler mUIHandler = UIHandler.getInstance();
    /**
     * Counts automatic retries for KEEN_2 devices. onConnectFail retries while it is below 2, so
     * there are at most three attempts. It is set to zero only in the KEEN_2 branch of
     * processAfterConfigWifi.
     */
    public static int mRetryCount = 0;

    /**
     * Shortcut with no callback and fromConfigWifiWorkflow false.
     */
    public static void process(final BCFragment fragment) {
        process(fragment, null, false);
    }

    /**
     * Reads the edit device directly, so it must already be set. A KEEN_2 device gets a connecting
     * dialog at once, and its first attempt starts 12 * 1000 = 12000 ms later. Any other type logs
     * in immediately through process with fromConfigWifiWorkflow true.
     */
    public static void processAfterConfigWifi(final BCFragment fragment, final Callback callback) {
        Device newDevice = GlobalAppManager.getInstance().getEditDevice();
        if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_KEEN_2 == newDevice.getSongP2PType()) {
            final ConnectingDialog connectingDialog = new ConnectingDialog(fragment.getContext());
            connectingDialog.show();
            UIHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Resets the shared counter so this login gets both of its automatic retries.
                    mRetryCount = 0;
                    processInner(fragment, callback, true, connectingDialog);
                }
            }, 12 * 1000L);
        } else {
            process(fragment, callback, true);
        }
    }

    /**
     * Creates and shows a new connecting dialog and hands it down. doLogin or onConnectFail
     * dismisses it, and a KEEN_2 retry reuses it while it stays showing.
     */
    public static void process(final BCFragment fragment, final Callback callback, boolean fromConfigWifiWorkflow) {
        final ConnectingDialog connectingDialog = new ConnectingDialog(fragment.getContext());
        connectingDialog.show();
        processInner(fragment, callback, fromConfigWifiWorkflow, connectingDialog);
    }

    /**
     * Also the retry entry point. It adds the edit device to the SDK and the database again, so
     * each retry path first removes the copy added by the previous attempt.
     */
    public static void processInner(final BCFragment fragment, final Callback callback, final boolean fromConfigWifiWorkflow, final Dialog connectingDialog) {
        final Device newDevice = GlobalAppManager.getInstance().getEditDevice();
        DeviceManager.getInstance().addDeviceToSdk(newDevice);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(newDevice);
        // The credentials are set on the object before the queued save, so modifyDeviceInDBAndSDK
        // stores "admin" and the default password.
        newDevice.setUserName("admin");
        String defaultPassword = newDevice.getDefaultPassword();
        newDevice.setPassword(defaultPassword);
        // The close, save and open steps run on the device's post queue, not on the caller's
        // thread.
        newDevice.post(new Runnable() {
            @Override
            public void run() {
                // The device is closed before the save, so the openDevice in doLogin starts a new
                // login with the stored credentials.
                newDevice.closeDevice();
                Boolean isSuccess = GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(newDevice);
                // A failed save is reported as BC_DEVICE_STATE_OPEN_FAILED, so it goes through the
                // same retry and dialog path as a failed login.
                if (!isSuccess) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectFail(fragment, connectingDialog, fromConfigWifiWorkflow, newDevice, callback, BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED);
                        }
                    });
                } else {
                    doLogin(newDevice, fragment, connectingDialog, callback, fromConfigWifiWorkflow);
                }
            }

        });
    }


    /**
     * Runs on the device's queue. It reads getDeviceState right after openDevice and then takes
     * one of three branches: open succeeded, password error, or anything else.
     */
    private static void doLogin(final Device newDevice, final BCFragment fragment, final Dialog dialog, final Callback callback, final boolean fromConfigWifiWorkflow) {
        newDevice.openDevice();
        final BC_DEVICE_STATE_E deviceState = newDevice.getDeviceState();
        if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            // The device is added to the cloud before any UI step is posted.
            CloudDeviceManager.addLocalDeviceToCloud(newDevice);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback hears of success before the dialog closes and before
                    // navigation.
                    if (callback != null) {
                        callback.onFinish(true);
                    }

                    dialog.dismiss();

                    // With the setup wizard flag set, the init activity opens. Otherwise the
                    // screen returns to the bottom fragment, and the player opens for every type
                    // except BC_SONG_P2P_TYPE_BASE.
                    Boolean isGoInit = newDevice.getIsShowSetupWizard();
                    if (isGoInit) {
                        LoginDeviceProcessor.goInitProcess(newDevice, fragment);
                    } else {
                        fragment.backToBottomFragment();
                        if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE != newDevice.getSongP2PType()) {
                            ((MainActivity) fragment.getActivity()).gotoPlayerActivity(newDevice);
                        }
                    }
                }
            });
        } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            // A password error gets no retry. The device is not removed and the callback is not
            // called; the user is sent to re-login with the workflow flag.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    fragment.backToBottomFragment();
                    // The cast assumes the host is MainActivity. The null check covers a fragment
                    // that has been detached by the time this runs.
                    MainActivity context = (MainActivity) fragment.getContext();
                    if (context != null) {
                        context.showReloginAfterAdd(fromConfigWifiWorkflow);
                    }
                }
            });
        } else {
            // Any other state, for example BC_DEVICE_STATE_OPEN_FAILED, is passed to
            // onConnectFail.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectFail(fragment, dialog, fromConfigWifiWorkflow, newDevice, callback, deviceState);
                }
            });
        }
    }

    /**
     * Passes the device to InitDeviceActivity under the "DEVICE_OBJ" extra, then returns this
     * fragment's stack to its bottom.
     */
    private static void goInitProcess(Device newDevice, BCFragment fragment) {
        Intent i = new Intent(fragment.getActivity(), InitDeviceActivity.class);
        i.putExtra("DEVICE_OBJ", newDevice);
        fragment.startActivity(i);
        fragment.backToBottomFragment();
    }

    /**
     * Covers types whose value lies in [KEEN, OTHERS). Within that range a KEEN_2 device retries
     * after 2000 ms: mRetryCount goes 0→1 on the first failure and 1→2 on the second, and the
     * third failure shows the dialog. Every device in the range is removed before the retry or the
     * dialog. Removal uses the edit device's id, not the device parameter.
     */
    private static void onConnectFail(final BCFragment fragment, final Dialog dialog, final boolean fromConfigWifiWorkflow, final Device device, final Callback callback, BC_DEVICE_STATE_E deviceState) {
        BC_SONG_P2P_TYPE_E songP2PType = device.getSongP2PType();
        if (songP2PType.getValue() >= BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_KEEN.getValue() &&
                songP2PType.getValue() < BC_SONG_P2P_TYPE_E.OTHERS.getValue()) {
            if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_KEEN_2 == device.getSongP2PType() && mRetryCount < 2) {
                mRetryCount++;
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(GlobalAppManager.getInstance().getEditDevice().getDeviceId());
                UIHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the still-showing connecting dialog, so no new one appears
                        // between attempts.
                        processInner(fragment, callback, fromConfigWifiWorkflow, dialog);
                    }
                }, 2 * 1000L);
            } else {
                dialog.dismiss();
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(GlobalAppManager.getInstance().getEditDevice().getDeviceId());
                showTwoOptionDialog(fragment, dialog, fromConfigWifiWorkflow, device, callback);
            }
        } else {
            // A device outside the range stays in the database and the list. showThreeOptionDialog
            // removes it only on retry or on cancel.
            dialog.dismiss();
            showThreeOptionDialog(fragment, fromConfigWifiWorkflow, callback);
        }
    }

    /**
     * Does nothing when the fragment has no context, and then the callback is never called. The
     * dialog cannot be cancelled, so the user must choose retry or cancel. The device was already
     * removed by onConnectFail.
     */
    private static void showTwoOptionDialog(final BCFragment fragment, Dialog dialog, final boolean fromConfigWifiWorkflow, Device device, final Callback callback) {
        if (fragment.getContext() != null) {
            BCDialogBuilder builder = new BCDialogBuilder(fragment.getContext());
            builder.setMessage(R.string.common_login_failed_dialog_detail_message)
                    .setTitle(R.string.common_login_failed_dialog_title)
                    .setPositiveButton(R.string.common_dialog_retry_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This dialog is the alert that was clicked, not the
                                    // connecting dialog parameter it shadows.
                                    dialog.dismiss();
                                    // process shows a new connecting dialog and adds the device
                                    // again. mRetryCount is not reset here.
                                    process(fragment, callback, fromConfigWifiWorkflow);
                                }
                            })
                    .setNegativeButton(R.string.common_dialog_cancel_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only reports failure, because the device was already
                                    // removed.
                                    dialog.dismiss();
                                    if (callback != null) {
                                        callback.onFinish(false);
                                    }
                                }
                            }).setCancelable(false).show();
        }
    }

    /**
     * Shown with the device still stored. Retry and cancel remove it, while the password button
     * keeps it for re-login.
     */
    private static void showThreeOptionDialog(final BCFragment fragment, final boolean fromConfigWifiWorkflow, final Callback callback) {
        if (fragment.getContext() != null) {
            BCDialogBuilder builder = new BCDialogBuilder(fragment.getContext());
            builder.setMessage(R.string.common_login_failed_dialog_detail_message)
                    .setTitle(R.string.common_login_failed_dialog_title)
                    .setPositiveButton(R.string.common_dialog_retry_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Removed first because process → processInner adds the edit
                                    // device again.
                                    GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(GlobalAppManager.getInstance().getEditDevice().getDeviceId());
                                    process(fragment, callback, fromConfigWifiWorkflow);
                                }
                            })
                    .setNegativeButton(R.string.common_password_enter_password_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Keeps the device and calls no callback. The re-login screen
                                    // is always opened with false, whatever fromConfigWifiWorkflow
                                    // is.
                                    fragment.backToBottomFragment();
                                    MainActivity context = (MainActivity) fragment.getContext();
                                    if (context != null) {
                                        context.showReloginAfterAdd(false);
                                    }
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(GlobalAppManager.getInstance().getEditDevice().getDeviceId());
                            if (callback != null) {
                                callback.onFinish(false);
                            }
                        }
                    }).show();
        }
    }

    /**
     * onFinish(true) after a successful login, before navigation. onFinish(false) when the user
     * cancels a failure dialog. The password-error path does not call it.
     */
    public interface Callback {
        void onFinish(boolean isSuccess);
    }
}
