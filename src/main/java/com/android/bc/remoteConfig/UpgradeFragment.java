package com.android.bc.remoteConfig;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.URLRequest.account.GetSupportCloudFwVerRequest;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Firmware upgrade of the edited device from the cloud: the server is asked whether a newer
 * firmware file exists for the device's version; if so it is downloaded, uploaded to the device,
 * and the page waits for the device to come back with another version.
 */
public class UpgradeFragment extends UploadUpgradeFragment {
    private static final String TAG = "UpgradeFragment";

    /** Where firmware files are served; the app's HTTP client sends it to the configured cloud. */
    private static final String FIRMWARE_DOWNLOAD_URL = "https://downloads.example/";

    private String mFileName = "";
    private String mOldFwVer = "";
    private GetSupportCloudFwVerRequest mVerRequest;

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_upgrade_button;
    }

    /** The file is known only once the server answered; then the base page starts its work. */
    @Override
    protected void callGetDataOnEnterPage() {
        if (mSelGlobalDevice == null) {
            super.callGetDataOnEnterPage();
            return;
        }
        setLoadMode(0);
        mOldFwVer = mSelGlobalDevice.getFirmwareVer();
        mVerRequest = new GetSupportCloudFwVerRequest(mOldFwVer, mSelGlobalDevice.getDeviceUid(),
                new GetSupportCloudFwVerRequest.GetVerCallback() {
                    @Override
                    public void onSuccess(boolean isNeedUpdate, String fileName, int size) {
                        if (!isAdded()) {
                            return;
                        }
                        mFileName = isNeedUpdate && fileName != null ? fileName : "";
                        UpgradeFragment.super.callGetDataOnEnterPage();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e(TAG, "(onFailed) --- version check failed: " + code + " " + msg);
                        setLoadMode(-1);
                    }
                });
        mVerRequest.sendRequestAsync();
    }

    @Override
    protected String getFileNameOnly(Device device) {
        return mFileName;
    }

    @Override
    protected String getUrlToDownload(Device device) {
        return TextUtils.isEmpty(mFileName) ? "" : FIRMWARE_DOWNLOAD_URL + mFileName;
    }

    @Override
    protected String getFileDir(Device device) {
        return getContext().getCacheDir().getAbsolutePath();
    }

    /** The version read after the reboot is compared with the one from before. */
    @Override
    protected void updateDataOnUploadSuccess(Device device) {
        device.saveFwVersionBeforeUpgradeForCompare(mOldFwVer);
        if (device.getDeviceRemoteManager() != null && device.getDeviceRemoteManager().getSystemInfo() != null) {
            device.getDeviceRemoteManager().getSystemInfo().setFwVer("");
        }
    }

    /** Asks the logged-in device for its version; done once it reports a different one. */
    @Override
    protected boolean isDeviceUpgradeSuccess(final Device device) {
        if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return false;
        }
        device.post(new Runnable() {
            @Override
            public void run() {
                device.remoteGetSystemVersionJni();
            }
        });
        String newFw = device.getDeviceRemoteManager() == null || device.getDeviceRemoteManager().getSystemInfo() == null
                ? "" : device.getDeviceRemoteManager().getSystemInfo().getFwVer();
        return !TextUtils.isEmpty(newFw) && !newFw.equals(mOldFwVer);
    }

    /** Opened as its own page (CloudUpdateDeviceActivity) it closes that page, else goes back. */
    @Override
    protected void onExitPage(Device device) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudUpdateDeviceActivity) {
            activity.finish();
        } else {
            backToLastFragment();
        }
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        if (mVerRequest != null) {
            mVerRequest.cancelTask();
        }
        super.removeCallbacksOnDestroy();
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
