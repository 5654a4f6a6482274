/*
 * Takes a firmware file through download, upload to the device and a wait for the device to come
 * back, showing each phase on one screen, with subclasses giving the file name, URL, directory,
 * success check and exit action. callGetDataOnEnterPage picks the start: the latest-version panel
 * when there is no device or URL, the low-power panel when the first channel is low power and not
 * charging, otherwise a download. A finished download hands its path to uploadFileToBoard, which
 * opens the device, starts the transfer through firmwareUpdateJni and registers UIHandler
 * callbacks for the result and for progress. Upload success closes the device and posts
 * OpenDeviceRunnable, which polls once a second, reopening the device every tenth tick, until a
 * success check passes or 180 ticks pass, then shows completion and exits after three seconds.
 * mUiState is shared by setUiState and onBackPressed, so back handling always follows the current
 * phase.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.util.DownloadFileTask;

import java.io.File;

public abstract class UploadUpgradeFragment extends BaseRemoteLoadFragment {

    /**
     * UI state codes passed to setUiState; the switch there and onBackPressed compare against
     * them, so each value must stay distinct.
     */
    public static final int UPGRADE_SUCCESS = 5;

    /**
     * Total milliseconds OpenDeviceRunnable keeps polling after the upload; divided by
     * LOOP_LOGIN_TIME it gives 180 ticks.
     */
    public static final int TRY_TO_LOGIN_TIME = 180_000;

    /**
     * Delay in milliseconds between two runs of OpenDeviceRunnable.
     */
    public static final int LOOP_LOGIN_TIME = 1_000;

    // ---------- UI item
    private ImageView mUpgradeStateImg;

    // keep current UI state
    private int mUiState = -1;

    public static final int DOWNLOADING = 0;

    public static final int DOWNLOAD_FAILED = 1;

    public static final int UPLOADING = 2;

    public static final int UPLOAD_FAILED = 3;

    public static final int UPGRADING = 4;

    public static final int LATEST_VERSION = 6;

    /**
     * This state and LATEST_VERSION show the not-upgrade panel instead of the upgrade card.
     */
    public static final int LOW_POWER = 7;
    public static final int UPGRADE_FAILED = 8;

    private TextView mProgressTv;
    private TextView mStayForegroundTv;
    private LoadingButton mRetryBtn;
    private ImageView mWarningImg;
    private ProgressBar mProgress;
    private ViewGroup mNotUpgradeLl;
    private ViewGroup mUpgradeCard;
    private TextView mNotUpgradeReasonTv;

    // number of reconnect loop iterations after the upload
    private int mLoopCount = 0;

    /**
     * Created lazily by getDownloadUtil and cancelled in removeCallbacksOnDestroy.
     */
    private DownloadFileTask mDownloadUtil;

    /**
     * Built once and reused on every retry, so the removeCallback call on destroy unregisters the
     * same instance that was added.
     */
    private ICallbackDelegate mUploadProgressCallback;

    private ICallbackDelegate mUploadResultCallback;
    /**
     * Created on the first upload success; it reposts itself until isStop is set.
     */
    OpenDeviceRunnable mOpenDeviceRunnable;

    /**
     * Kept so onWillGoToPlayerForAlarmLive can close a still-open exit confirmation.
     */
    private AlertDialog mExitDialog;
    protected TextView mStateTv;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.firmware_upgrade_layout;
    }

    @Override
    protected void findContainerChildViews() {
        // Turns off the urgent update dialog while this page is open; removeCallbacksOnDestroy
        // turns it back on.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).setAllowShowUrgentUpdateDialog(false);
        }
        View rootView = getView();
        mStateTv = rootView.findViewById(R.id.current_state);
        mProgressTv = rootView.findViewById(R.id.progress_tv);
        mRetryBtn = rootView.findViewById(R.id.btn_retry);
        mProgress = rootView.findViewById(R.id.progress_bar);
        mRetryBtn.setText(R.string.common_dialog_retry_button);

        mWarningImg = rootView.findViewById(R.id.warning_mg);
        mUpgradeStateImg = rootView.findViewById(R.id.upgrade_state_img);
        mStayForegroundTv = rootView.findViewById(R.id.user_tip_tv);

        // The not-upgrade panel and the upgrade card are shown one at a time by the end of
        // setUiState.
        mNotUpgradeLl = rootView.findViewById(R.id.do_not_upgrade_ll);
        mUpgradeCard = rootView.findViewById(R.id.upgrade_card);
        mNotUpgradeReasonTv = rootView.findViewById(R.id.not_upgrade_reason_tv);

        // keep the device awake while the upgrade runs
        GlobalApplication.getInstance().acquireWakeLock();
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Routes the bar's back button through onBackPressed so it follows the same state rules as
        // the system back key.
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // While downloading, uploading or upgrading, back is ignored but still returns true, so
        // the event is consumed. After a download or upload failure the user must confirm; any
        // other state, including the initial -1, exits at once.
        if (mUiState != DOWNLOADING && mUiState != UPLOADING && mUiState != UPGRADING) {
            if (mUiState == DOWNLOAD_FAILED || mUiState == UPLOAD_FAILED) {
                mExitDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.cloud_store_settings_page_upgrade_exit_dialog_title)
                        .setMessage(R.string.cloud_store_settings_page_upgrade_exit_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onExitPage(mSelGlobalDevice);
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, null)
                        .create();
                mExitDialog.show();
            } else {
                onExitPage(mSelGlobalDevice);
            }
        }
        return true;
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // Closes a pending exit confirmation before the parent moves to the player.
        if(mExitDialog != null && mExitDialog.isShowing()){
            mExitDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(1);
        // The download-failure retry comes back here, so the version and power checks run again on
        // each retry.
        String url = getUrlToDownload(mSelGlobalDevice);
        // getUrlToDownload is called before this null check, so subclasses receive null when there
        // is no selected device.
        if (mSelGlobalDevice == null || TextUtils.isEmpty(url)){
            setUiState(LATEST_VERSION);
        }else {
            // Only the first sorted channel is checked; a device with zero channels counts as not
            // low power.
            boolean isLowPower = mSelGlobalDevice.getChannelCount() > 0 && mSelGlobalDevice.getChannelAtIndexSorted(0).isLowPowerNotCharging();
            if (isLowPower){
                setUiState(LOW_POWER);
            }else {
                startDownloading();
            }
        }
    }

    private void startDownloading() {
        showStartDownloadingUi();
        final String fileName = getFileNameOnly(mSelGlobalDevice);

        final String downloadUrl = getUrlToDownload(mSelGlobalDevice);
        String dirString = getFileDir(mSelGlobalDevice);

        // A leftover file from an earlier attempt is deleted so the download writes a fresh copy
        // under the same name.
        File file = new File(dirString, fileName);
        if (file.exists()) {
            file.delete();
        }

        // Success chains straight into the upload with the saved path; progress drives the bar;
        // failure switches to the retry state.
        getDownloadUtil().download(downloadUrl, dirString, fileName, new DownloadFileTask.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                Log.d(getClass().getName(), "fortest (onDownloadSuccess) --- path = " + path);
                uploadFileToBoard(path);
            }

            @Override
            public void onDownloading(int progress) {
                setProgressUi(progress);
            }

            @Override
            public void onDownloadFailed(String errMsg) {
                handleDownloadFailed();
            }
        });
    }

    protected abstract String getFileNameOnly(Device channelOrDevice);

    protected abstract String getUrlToDownload(Device channelOrDevice);

    protected abstract String getFileDir(Device channelOrDevice);

    /**
     * One task is reused across retries, so cancelDownloadTask always cancels the latest download.
     */
    private DownloadFileTask getDownloadUtil() {
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadFileTask();
        }
        return mDownloadUtil;
    }

    private void handleDownloadFailed() {
        setUiState(DOWNLOAD_FAILED);
        // Retry restarts from callGetDataOnEnterPage instead of startDownloading, so the device
        // and battery checks run again first.
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callGetDataOnEnterPage();
            }
        });
    }

    private void showStartDownloadingUi() {
        setUiState(DOWNLOADING);
        setProgressUi(0);
    }

    protected void setUiState(int uiState) {
        // Setting the current state again does nothing, so onUploadProgressUpdated can reassert
        // UPLOADING on every update without redrawing.
        if (mUiState != uiState) {
            mUiState = uiState;
            switch (mUiState) {
                case DOWNLOADING:// 下载中
                    setIsCanBack(false);
                    mStateTv.setText(R.string.common_view_downloading);
                    mStateTv.setVisibility(View.VISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mWarningImg.setVisibility(View.INVISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_downloads);
                    mStayForegroundTv.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_FAILED:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.common_view_download_failed);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mWarningImg.setVisibility(View.VISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_fail);
                    mStayForegroundTv.setVisibility(View.GONE);
                    break;
                case UPLOADING:
                    setIsCanBack(false);
                    mStateTv.setText(R.string.common_view_uploading);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mWarningImg.setVisibility(View.INVISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_upload);
                    mStayForegroundTv.setVisibility(View.VISIBLE);
                    break;
                case UPLOAD_FAILED:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.common_view_upload_failed);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mWarningImg.setVisibility(View.VISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_fail);
                    mStayForegroundTv.setVisibility(View.VISIBLE);
                    break;
                case UPGRADING:// 正在升级
                    setIsCanBack(false);
                    mStateTv.setText(R.string.common_view_upgrading);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    // The tip text is replaced once OpenDeviceRunnable calls setProgressUi with
                    // its percentage.
                    mProgressTv.setText(R.string.common_view_upgrade_tip);
                    mWarningImg.setVisibility(View.INVISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade);
                    mStayForegroundTv.setVisibility(View.GONE);
                    break;
                case UPGRADE_SUCCESS:
                    setIsCanBack(false);
                    mStateTv.setText(R.string.common_view_upgrade_complete);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);
                    setProgressUi(100);
                    mWarningImg.setVisibility(View.INVISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.fw_upgrade_img);
                    mStayForegroundTv.setVisibility(View.GONE);
                    break;
                // These two states only set the reason text and hide retry; the block below swaps
                // the card for the panel.
                case LATEST_VERSION:
                    setIsCanBack(true);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mNotUpgradeReasonTv.setText(R.string.update_config_page_newest_version);
                    break;
                case LOW_POWER:
                    setIsCanBack(true);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mNotUpgradeReasonTv.setText(R.string.update_config_page_low_battery_upgrade_dialog_message);
                    break;
                case UPGRADE_FAILED:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.common_operate_failed);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mProgressTv.setVisibility(View.GONE);
                    mProgress.setVisibility(View.GONE);
                    mWarningImg.setVisibility(View.VISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_fail);
                    mStayForegroundTv.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            if (uiState == LATEST_VERSION || uiState == LOW_POWER){
                mUpgradeCard.setVisibility(View.GONE);
                mNotUpgradeLl.setVisibility(View.VISIBLE);
            }else {
                mNotUpgradeLl.setVisibility(View.GONE);
                mUpgradeCard.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setIsCanBack(boolean isCanBack) {
        // When back is blocked the left button is marked selected and disabled; when allowed,
        // unselected and enabled.
        mBCNavigationBar.getLeftButton().setSelected(!isCanBack);
        mBCNavigationBar.getLeftButton().setEnabled(isCanBack);
    }

    private void uploadFileToBoard(final String fileName) {

        // The bar is reset before switching state so it restarts from 0 after the download reached
        // 100.
        setProgressUi(0);
        setUiState(UPLOADING);

        // The open result arrives later through this callback; isAdded stops work once the
        // fragment is detached.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (!UploadUpgradeFragment.this.isAdded()) {
                    return;
                }

                int rspCode;
                File file = new File(fileName);
                // The device receives the local path and the file size in bytes. A code that fails
                // without a callback means no result event will come, so failure is handled here.
                rspCode = mSelGlobalDevice.firmwareUpdateJni(fileName, file.length());
                if (BC_RSP_CODE.isFailedNoCallback(rspCode)) {
                    onUploadFailed();
                } else {

                    // Both delegates are created once and reused across upload retries.
                    if (mUploadResultCallback == null) {
                        mUploadResultCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int msgId) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- mUploadResultCallback");
                                onUploadSuccess();
                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId) {
                                Log.d(getClass().getName(), "fortest (failCallback) ---mUploadResultCallback ");
                                onUploadFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId) {
                                Log.d(getClass().getName(), "fortest (timeoutCallback) --- mUploadResultCallback");
                                onUploadFailed();
                            }
                        };
                    }

                    // Listens for the upgrade result of this device; success moves to the
                    // reconnect phase, failure or timeout to the retry state.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE, mSelGlobalDevice,
                            mUploadResultCallback, true, -1);

                    if (mUploadProgressCallback == null) {
                        mUploadProgressCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int msgId) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- mUploadProgressCallback");

                                // Only events for the selected device that carry progress data
                                // update the bar.
                                if (callbackObj == mSelGlobalDevice && mSelGlobalDevice.firmwareUpgradeProgress != null) {

                                    onUploadProgressUpdated(mSelGlobalDevice.firmwareUpgradeProgress);
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId) {

                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId) {

                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, mSelGlobalDevice,
                            mUploadProgressCallback, false, -1);
                }
            }

            @Override
            public void onError(int errno) {
                onUploadFailed();
            }

            // A wrong password gives the failure state plus a password error message.
            @Override
            public void onWrongPassword() {
                onUploadFailed();
                showFailed(R.string.common_password_error);
            }

            // State and retry changes are posted through mUIHandler, not applied inside the
            // callback. Retry uploads the same downloaded file again without downloading it.
            private void onUploadFailed() {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUiState(UPLOAD_FAILED);

                        mRetryBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                uploadFileToBoard(fileName);
                            }
                        });
                    }
                });
            }
        });
    }

    private void onUploadProgressUpdated(FirmwareUpgradeProgress firmwareUpgradeProgress) {
        if (firmwareUpgradeProgress == null) {
            Log.e(getClass().getName(), "(onUploadProgressUpdated) ---firmwareUpgradeProgress is null");
        } else if (firmwareUpgradeProgress.totalSize > 0 && firmwareUpgradeProgress.currentSize <= firmwareUpgradeProgress.totalSize) {
            int percent = (int) (firmwareUpgradeProgress.currentSize * 100 / (firmwareUpgradeProgress.totalSize * 1.0f));
            Log.d(getClass().getName(), "fortest (onUploadProgressUpdated) --- percent = " + percent + "; firmwareUpgradeProgress.currentSize = " + firmwareUpgradeProgress.currentSize + ";  firmwareUpgradeProgress.totalSize = " + firmwareUpgradeProgress.totalSize);
            // Reasserts UPLOADING; this is a no-op when already in that state.
            setUiState(UPLOADING);
            setProgressUi(percent);
        }
    }

    private void setProgressUi(int progress) {
        // Expects a value from 0 to 100; the text shows it as, for example, "25%".
        mProgressTv.setText(progress + "%");
        mProgress.setProgress(progress);
    }

    private void onUploadSuccess() {
        // Resets the bar so the reconnect wait fills it from empty.
        setProgressUi(0);
        setUiState(UPGRADING);
        updateDataOnUploadSuccess(mSelGlobalDevice);
        // Device data is updated, the connection is closed, and then the poll loop reopens the
        // device to check the new firmware.
        mSelGlobalDevice.closeDeviceAsync();
        if (mOpenDeviceRunnable == null) {
            mOpenDeviceRunnable = new OpenDeviceRunnable();
        }
        mUIHandler.post(mOpenDeviceRunnable);
    }

    protected abstract void updateDataOnUploadSuccess(Device device);

    protected abstract boolean isDeviceUpgradeSuccess(Device device);

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).setAllowShowUrgentUpdateDialog(true);
        }
        // Unregisters both delegates; either may still be null if the upload never got past
        // opening the device.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadProgressCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadResultCallback);

        cancelDownloadTask();

        // release WakeLock to go sleep mode when upgrade procedure is the end
        GlobalApplication.getInstance().releaseWakeLock();
    }

    /**
     * Only a task that was created can be cancelled; without a download nothing happens.
     */
    private void cancelDownloadTask() {
        if (mDownloadUtil != null) {
            mDownloadUtil.cancelTask();
        }
    }

    protected abstract void onExitPage(Device device);

    /**
     * Runs on mUIHandler once per LOOP_LOGIN_TIME after the upload. It asks isDeviceUpgradeSuccess
     * on each tick and moves the progress bar over the 180-tick window.
     */
    class OpenDeviceRunnable implements Runnable {

        /**
         * Set when the loop finishes or by onUpgradeFailed; a run already posted then returns
         * without rescheduling.
         */
        private boolean isStop;

        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {

            if (mSelGlobalDevice == null) {
                Log.e(getClass().getName(), "(run) --- mSelGlobalDevice is null");
            } else if (!isStop) {

                if (isDeviceUpgradeSuccess(mSelGlobalDevice)) {
                    onUpgradeSuccess();
                    isStop = true;
                } else {

                    // The device is reopened on ticks 0, 10, 20 and so on, about every ten
                    // seconds, through the device's own post rather than mUIHandler.
                    if (mLoopCount % 10 == 0) {
                        mSelGlobalDevice.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(getClass().getName(), "fortest (run) ---openDevice " + mLoopCount % 10);

                                mSelGlobalDevice.openDevice();
                            }
                        });
                    }

                    mLoopCount++;

                    // 180000 / 1000 = 180 ticks, so tick 90 shows 90*100/180 = 50 percent.
                    int maxLoopCount = TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME;
                    setProgressUi(mLoopCount * 100 / maxLoopCount);
                    // At the last tick the loop stops and goes to the success state, just as when
                    // the check passes.
                    if (mLoopCount >= maxLoopCount) {
                        onUpgradeSuccess();
                        isStop = true;
                    } else {
                        mUIHandler.postDelayed(this, LOOP_LOGIN_TIME);
                    }
                }
            }
        }
    }

    /**
     * Shows the completed state, then calls onExitPage after 3000 milliseconds.
     */
    private void onUpgradeSuccess() {
        setUiState(UPGRADE_SUCCESS);
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onExitPage(mSelGlobalDevice);
            }
        }, 3000);

    }

    /**
     * Stops the poll loop before showing failure so a queued tick cannot switch the screen to
     * success; retry stays hidden in this state.
     */
    protected void onUpgradeFailed() {
        if (mOpenDeviceRunnable != null){
            mOpenDeviceRunnable.setStop(true);
        }
        setUiState(UPGRADE_FAILED);
    }

}
