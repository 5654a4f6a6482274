/*
 * Runs an urgent firmware upgrade for the selected device. On entry it reads the device's stored
 * urgent file path and then does one of three things: it shows a latest-version message when the
 * path is empty, a low-power message when the first sorted channel is low power and not charging,
 * or it opens the device and pushes the file through firmwareUpdateJni. Upload result and progress
 * come back through callbacks registered with UIHandler. Once the upload succeeds, the page closes
 * the device and polls once a second for up to three minutes, comparing the reported firmware
 * version with the target. setUiState is the single place that maps state codes to views. While
 * the page is up it holds a wake lock and suppresses the activity's urgent-update dialog, and
 * removeCallbacksOnDestroy restores both.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Calendar;

public class UrgentUploadUpgradeFragment extends BaseRemoteLoadFragment {
    /**
     * Poll interval of the post-upload loop, in milliseconds; together with TRY_TO_LOGIN_TIME it
     * gives 180000 / 1000 = 180 passes.
     */
    public static final int    LOOP_LOGIN_TIME = 1*1000;
    public static final int    TRY_TO_LOGIN_TIME = 3 * 60 * 1000;
    /**
     * UI state codes handled by setUiState and compared by value against mUiState.
     */
    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_FAILED = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOAD_FAILED = 3;
    public static final int UPGRADING = 4;
    public static final int UPGRADE_SUCCESS = 5;
    public static final int LATEST_VERSION = 6;
    public static final int LOW_POWER = 7;
    public static final int UPGRADE_FAILED = 8;

    /**
     * Number of passes the poll runnable has made; it drives both how often the device is reopened
     * and the progress bar during the reboot wait.
     */
    private int mLoopCount = 0;
    /**
     * Created lazily in onUploadSuccess and reused; it reposts itself on mUIHandler until it
     * reaches a result or runs out of passes.
     */
    Runnable mOpenDeviceRunnable;

    private TextView mStateTv;
    private TextView mProgressTv;
    private LoadingButton mRetryBtn;
    private ProgressBar mProgress;

    private ImageView mWarningImg;
    private ImageView mUpgradeStateImg;
    private TextView mStayForegroundTv;
    private ViewGroup mNotUpgradeLl;
    private TextView mNotUpgradeReasonTv;
    private ViewGroup mUpgradeCard;

    /**
     * Starts at -1, which matches no state, so the first setUiState call always applies its views.
     */
    private int mUiState = -1;

    private ICallbackDelegate mGetVerCallback;
    /**
     * Each callback is built once, on the first successful firmwareUpdateJni, and kept, so a retry
     * re-registers the same instances and removeCallbacksOnDestroy can remove them.
     */
    private ICallbackDelegate mUploadProgressCallback;
    private ICallbackDelegate mUploadResultCallback;
    private DownloadFileTask mDownloadUtil;
    private AlertDialog mExitDialog;
    /**
     * Captured on entry, before the upgrade changes the device's values; used for the server
     * report and as the version the rebooted device must report.
     */
    private String  mUrgentUpdateTargetVersion = "";
    private String  mOldFwVer = "";

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.firmware_upgrade_layout;
    }

    @Override
    protected void findContainerChildViews() {
        // Blocks the activity's own urgent-update dialog while this page is showing;
        // removeCallbacksOnDestroy turns it back on.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)(activity)).setAllowShowUrgentUpdateDialog(false);
        }

        View view = getView();
        mStateTv = (TextView) view.findViewById(R.id.current_state);
        mProgressTv = (TextView) view.findViewById(R.id.progress_tv);
        mRetryBtn = (LoadingButton) view.findViewById(R.id.btn_retry);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRetryBtn.setText(R.string.common_dialog_retry_button);

        mWarningImg = (ImageView) view.findViewById(R.id.warning_mg);
        mUpgradeStateImg = (ImageView) view.findViewById(R.id.upgrade_state_img);
        mStayForegroundTv = (TextView) view.findViewById(R.id.user_tip_tv);
        mNotUpgradeLl = (ViewGroup) view.findViewById(R.id.do_not_upgrade_ll);
        mNotUpgradeReasonTv = (TextView) view.findViewById(R.id.not_upgrade_reason_tv);
        mUpgradeCard = (ViewGroup) view.findViewById(R.id.upgrade_card);

        // Keeps the phone awake through the upload and the reboot wait; paired with
        // releaseWakeLock in removeCallbacksOnDestroy.
        GlobalApplication.getInstance().acquireWakeLock();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_upgrade_button;
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Routes the navigation-bar back button through onBackPressed, so it gets the same
        // busy-state check as the hardware back key.
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every branch, so the event is always consumed; during download, upload
        // or upgrade the press is ignored and the page stays.
        if (mUiState == DOWNLOADING || mUiState == UPLOADING || mUiState == UPGRADING) {
            return true;
        } else {
            backToLastFragment();
            return true;
        }
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // Closes the exit dialog, if it is showing, before the base class switches to the alarm
        // live player.
        if (null != mExitDialog && mExitDialog.isShowing())
        {
            mExitDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(1);
        // With no selected device nothing is started, and mUiState stays -1.
        if (mSelGlobalDevice != null) {
            mUrgentUpdateTargetVersion = mSelGlobalDevice.urgentUpdateTargetVersion;
            mOldFwVer = mSelGlobalDevice.getFirmwareVer();
            String fileName = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
            Log.d(getClass().getName(),"fortest (callGetDataOnEnterPage) --- urgentUploadUpdateFileName " + fileName
                    + "; mOldFwVer = " + mOldFwVer + "; mUrgentUpdateTargetVersion = " + mUrgentUpdateTargetVersion);
            // An empty path means no urgent file is pending for this device, so the page shows the
            // latest-version message instead of the upgrade card.
            if (TextUtils.isEmpty(fileName)) {
                setUiState(LATEST_VERSION);
            } else {
                // Only the first channel in sorted order is checked; a device with no channels is
                // never treated as low power.
                boolean isLowPower = mSelGlobalDevice.getChannelCount() > 0
                        && mSelGlobalDevice.getChannelAtIndexSorted(0).isLowPowerNotCharging();
                if (isLowPower) {
                    setUiState(LOW_POWER);
                    return;
                }
                uploadFileToBoard(fileName);
            }
        }
    }

    /**
     * Calling it with the current state returns at once, so progress updates can call it on every
     * tick without redrawing the images or texts.
     */
    private void setUiState(int uiState) {
        if (mUiState == uiState) {
            return;
        } else {
            mUiState = uiState;
        }
        // LATEST_VERSION and LOW_POWER only set the reason text and hide the retry button; the
        // block after the switch hides the upgrade card for them.
        switch (mUiState) {
            case DOWNLOADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_downloading);
                mStateTv.setVisibility(View.VISIBLE);
                mProgressTv.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.INVISIBLE);
                mWarningImg.setVisibility(View.INVISIBLE);
                mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_downloads);
                mStayForegroundTv.setVisibility(View.GONE);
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
                mStayForegroundTv.setVisibility(View.GONE);

                // The failure states swap in the fail-styled progress drawable and fill the bar to
                // 100%; uploadFileToBoard swaps the normal drawable back on retry.
                Drawable progressFailDrawable = getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar_fail);
                mProgress.setProgressDrawable(progressFailDrawable);
                setProgressUi(100);
                break;
            case UPGRADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_upgrading);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.INVISIBLE);
                mProgressTv.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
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

                progressFailDrawable = getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar_fail);
                mProgress.setProgressDrawable(progressFailDrawable);
                setProgressUi(100);
                break;
            default:
                break;
        }
        // Decided from the argument, which at this point equals mUiState; every state except the
        // two not-upgrade states shows the upgrade card.
        if (uiState == LATEST_VERSION || uiState == LOW_POWER) {
            mUpgradeCard.setVisibility(View.GONE);
            mNotUpgradeLl.setVisibility(View.VISIBLE);
        } else {
            mNotUpgradeLl.setVisibility(View.GONE);
            mUpgradeCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When going back is not allowed, the back button is disabled and marked selected; it is
     * enabled and unselected when going back is allowed.
     */
    private void setIsCanBack(boolean isCanBack) {
        mBCNavigationBar.getLeftButton().setSelected(!isCanBack);
        mBCNavigationBar.getLeftButton().setEnabled(isCanBack);
    }

    /**
     * Resets progress to 0 and enters UPLOADING before opening the device, so a retry after
     * UPLOAD_FAILED starts from an empty bar.
     */
    private void uploadFileToBoard(final String fileName) {
        setProgressUi(0);
        setUiState(UPLOADING);
        // Restores the normal drawable, which a failure state may have replaced.
        Drawable progressFailDrawable = getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar);
        mProgress.setProgressDrawable(progressFailDrawable);
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // The open completes asynchronously; if the fragment has been detached in the
                // meantime, the upload is skipped.
                if (!isAdded()) {
                    return;
                }
                File file = new File(fileName);
                // The file's length is passed along with its path. A failing return code here
                // means no result callback will come, so the failure is reported directly.
                int ret = mSelGlobalDevice.firmwareUpdateJni(fileName, file.length());
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onUploadFailed();
                } else {
                    // Result callback: success means the device accepted the file and moves the
                    // page to the reboot wait; a failure or a timeout both lead to UPLOAD_FAILED.
                    if (mUploadResultCallback == null) {
                        mUploadResultCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object arg1, int arg2) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- mUploadResultCallback");
                                onUploadSuccess();
                            }

                            @Override
                            public void failCallback(Object arg1, int arg2) {
                                Log.d(getClass().getName(), "fortest (failCallback) ---mUploadResultCallback ");
                                onUploadFailed();
                            }

                            @Override
                            public void timeoutCallback(Object arg1, int arg2) {
                                Log.d(getClass().getName(), "fortest (timeoutCallback) --- mUploadResultCallback");
                                onUploadFailed();
                            }
                        };
                    }
                    // Registered only after firmwareUpdateJni reported no immediate failure, so no
                    // result is awaited for a rejected start.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE, mSelGlobalDevice, mUploadResultCallback, true, -1);
                    if (mUploadProgressCallback == null) {
                        mUploadProgressCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object arg1, int arg2) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- mUploadProgressCallback");
                                // Progress events are filtered to this device, and the values are
                                // read from the device's firmwareUpgradeProgress field rather than
                                // from the callback arguments.
                                if (arg1 == mSelGlobalDevice && mSelGlobalDevice.firmwareUpgradeProgress != null) {
                                    onUploadProgressUpdated(mSelGlobalDevice.firmwareUpgradeProgress);
                                }
                            }

                            @Override
                            public void failCallback(Object arg1, int arg2) {
                            }

                            @Override
                            public void timeoutCallback(Object arg1, int arg2) {
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, mSelGlobalDevice, mUploadProgressCallback, false, -1);
                }
            }

            @Override
            public void onError(int code) {
                // Any open error ends the attempt in UPLOAD_FAILED, where the retry button can
                // start it again.
                onUploadFailed();
            }

            @Override
            public void onWrongPassword() {
                // A wrong password also ends in UPLOAD_FAILED, and a password error message is
                // shown on top.
                onUploadFailed();
                showFailed(R.string.common_password_error);
            }
        });
    }

    /**
     * The state change is posted to mUIHandler because this method is reached from device
     * callbacks. The retry button reads the file path from the device again at click time.
     */
    private void onUploadFailed() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                setUiState(UPLOAD_FAILED);
                mRetryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadFileToBoard(mSelGlobalDevice.getUrgentUploadUpdateFilePath());
                    }
                });
            }
        });
    }
    /**
     * Shows the failure state, then turns part of the state text into a link that opens a help
     * article in WebViewActivity.
     */
    private void onUpgradeFailed() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                setUiState(UPGRADE_FAILED);
                String linkStr = Utility.getResString(R.string.update_config_page_upgrade_failed_detail);
                // The link text is embedded in the formatted message and also passed on its own,
                // so buildLinkTextView can locate that span and style it.
                String qrFailedStateString = String.format(Utility.getResString(R.string.update_config_page_upgrade_failed_check_detail),linkStr);
                Utility.buildLinkTextView(mStateTv, qrFailedStateString, linkStr,
                        R.color.common_blue_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("WebViewActivity_URL_KEY", "https://support.vendor.example/hc/en-us/articles/360024986193");
                                intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
                                startActivity(intent);
                            }
                        });
            }
        });
    }

    private void onUploadProgressUpdated(FirmwareUpgradeProgress firmwareUpgradeProgress) {
        // A totalSize of zero or less would divide by zero, and a currentSize above totalSize
        // would go past 100%, so both are dropped. For example, currentSize 512 and totalSize 2048
        // give 512 * 100 / 2048.0 = 25.
        if (firmwareUpgradeProgress == null) {
            Log.e(getClass().getName(), "(onUploadProgressUpdated) ---firmwareUpgradeProgress is null");
            return;
        }
        if (firmwareUpgradeProgress.totalSize <= 0 || firmwareUpgradeProgress.currentSize > firmwareUpgradeProgress.totalSize) {
            return;
        }
        int percent = (int) (firmwareUpgradeProgress.currentSize * 100 / (firmwareUpgradeProgress.totalSize * 1.0f));
        Log.d(getClass().getName(),"fortest (onUploadProgressUpdated) --- percent = " + percent
                + "; firmwareUpgradeProgress.currentSize = " + firmwareUpgradeProgress.currentSize
                + ";  firmwareUpgradeProgress.totalSize = "+ firmwareUpgradeProgress.totalSize);
        // This is a no-op while already UPLOADING; otherwise it switches the views back to the
        // uploading state before the percentage is drawn.
        setUiState(UPLOADING);
        setProgressUi(percent);
    }

    /**
     * Sets the text and the bar together so they always show the same value; callers pass 0 to
     * 100.
     */
    private void setProgressUi(int percent) {
        mProgressTv.setText(percent + "%");
        mProgress.setProgress(percent);
    }

    /**
     * Reached when the device accepts the file. From here the page waits for the device to come
     * back with a firmware version.
     */
    private void onUploadSuccess() {
        setProgressUi(0);
        setUiState(UPGRADING);
        // Suppresses the activity's generic upgrade-failed dialog during the reboot wait;
        // removeCallbacksOnDestroy allows it again.
        setIsAllowShowUpgradeFailedDialog(false);
        mSelGlobalDevice.saveFwVersionBeforeUpgradeForCompare(mSelGlobalDevice.getFirmwareVer());

        // The upgrade is reported to the server only if both the old and the target version were
        // known on entry.
        if (!TextUtils.isEmpty(mOldFwVer) && !TextUtils.isEmpty(mUrgentUpdateTargetVersion)) {
            CheckUpgradeBoardManager.getInstance().reportToServerUpgradeSuccess(
                    mSelGlobalDevice.getDeviceUid(),
                    mOldFwVer,
                    mUrgentUpdateTargetVersion,
                    Calendar.getInstance().getTimeInMillis()
            );
        }
        // Clears the cached firmware version, so the poll below cannot match the pre-upgrade
        // value; it stays empty until a fresh version query fills it.
        if (mSelGlobalDevice.getDeviceRemoteManager() != null && mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo() != null) {
            mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo().setFwVer("");
        }
        // Closes the connection; the poll below reopens it while the device reboots.
        mSelGlobalDevice.closeDeviceAsync();

        if (mOpenDeviceRunnable == null) {
            mOpenDeviceRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mSelGlobalDevice == null) {
                        Log.e(getClass().getName(),"(run) --- mSelGlobalDevice is null");
                        return;
                    }
                    // A version query is posted only once the device reports as open. Its answer
                    // is read on a later pass, because this pass reads the cache right after
                    // posting.
                    if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                        mSelGlobalDevice.post(new Runnable() {
                            @Override
                            public void run() {
                                mSelGlobalDevice.remoteGetSystemVersionJni();
                            }
                        });


                        String newFw = "";
                        if (mSelGlobalDevice.getDeviceRemoteManager() != null && mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo() != null) {
                            newFw = mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo().getFwVer();
                            Log.d(getClass().getName(), "fortest11 (uploadFileToBoard) --- mUrgentUpdateTargetVersion = " + mUrgentUpdateTargetVersion
                                    + "; newFw = " + newFw);
                        }
                        // A version equal to the target ends in success, and any other non-empty
                        // version ends in failure; in either case the loop stops without
                        // reposting.
                        if (!TextUtils.isEmpty(newFw) && !TextUtils.isEmpty(mUrgentUpdateTargetVersion)) {
                            if (newFw.equals(mUrgentUpdateTargetVersion)) {
                                onUpgradeSuccess();
                            } else {
                                onUpgradeFailed();
                            }
                            return;
                        }
                    }
                    //每10次循环（约10秒）重新打开一次设备
                    if (mLoopCount % 10 == 0) {
                        // The check runs before the increment, so the first pass (count 0) reopens
                        // the device at once, then passes 10, 20 and so on.
                        mSelGlobalDevice.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(getClass().getName(),"fortest (run) ---openDevice " + (mLoopCount % 10));
                                mSelGlobalDevice.openDevice();
                            }
                        });
                    }

                    mLoopCount++;
                    // 180000 / 1000 = 180 passes. The bar shows count * 100 / 180; for example,
                    // after 90 passes it reads 50%.
                    int tryToLoginTime = TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME;

                    setProgressUi(mLoopCount * 100 / tryToLoginTime);
                    // Reaching 180 passes without a matching or mismatching version is treated as
                    // success.
                    if (mLoopCount >= tryToLoginTime)
                    {
                        onUpgradeSuccess();
                    }
                    else
                    {
                        mUIHandler.postDelayed(this, LOOP_LOGIN_TIME);
                    }
                }
            };
        }
        mUIHandler.post(mOpenDeviceRunnable);
    }

    /**
     * Marks the urgent update as done on the device. It clears the saved path and the availability
     * flag, adds the file to the ignore list, and lets the manager delete the file if nothing else
     * needs it. After 3000 ms it returns to the bottom fragment.
     */
    private void onUpgradeSuccess() {
        setUiState(UPGRADE_SUCCESS);
        if (mSelGlobalDevice != null) {
            // The path is read before saveUrgentUploadUpdateFilePath clears it, because the ignore
            // list and the deletion below still need it.
            String fileName = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
            mSelGlobalDevice.saveUrgentUploadUpdateFilePath("", true);
            mSelGlobalDevice.isUrgentUpdateAvailable = false;
            Log.d(getClass().getName(),"fortestupgrade (onUpgradeSuccess) --- mSelGlobalDevice.saveIgnoreUrgentUploadUpdateFilePathDb(fileName); check fileName repeat");
            mSelGlobalDevice.saveIgnoreUrgentUploadUpdateFilePathDb(fileName);
            CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(fileName);
        }
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backToBottomFragment();
            }
        }, 3000);
    }

    @Override
    protected void refreshDataAndItems() {}

    @Override
    protected void onTitleRightButtonClick() {}

    /**
     * Undoes what this page turned on: it allows the failed and urgent dialogs again, unregisters
     * both upload callbacks, cancels any download and releases the wake lock taken in
     * findContainerChildViews.
     */
    @Override
    protected void removeCallbacksOnDestroy() {
        setIsAllowShowUpgradeFailedDialog(true);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)(activity)).setAllowShowUrgentUpdateDialog(true);
        }
        // Removal uses the same callback instances that uploadFileToBoard registered; if the
        // upload never reached registration, they are still null.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadProgressCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadResultCallback);
        cancelDownloadTask();

        GlobalApplication.getInstance().releaseWakeLock();
    }

    private void cancelDownloadTask() {
        // Nothing is cancelled when no download task exists.
        if (mDownloadUtil != null) {
            mDownloadUtil.cancelTask();
        }
    }

    /**
     * This has an effect only when the host activity is a BaseActivity; otherwise the flag is left
     * as it was.
     */
    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }

}
