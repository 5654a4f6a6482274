/*
 * Shows the firmware version the device reported; the page needs no load command, so it switches
 * straight to its loaded state. Pressing the button with admin rights registers a listener on the
 * device's upgrade-progress events, then posts the upgrade command with its own answer listener
 * and a long timeout. Progress events update a percentage. The answer removes the progress
 * listener either way: success shows completion and re-reads the version, failure shows an error
 * and re-enables the button. Both listeners are held in fields so that a new attempt or the page's
 * destruction can remove them.
 */
package com.android.bc.remoteConfig;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;

/**
 * Online upgrade of a recorder: shows its firmware version and has the device fetch and install
 * its newest firmware itself, following the progress it reports until it answers the upgrade.
 */
public class NasAutoUpgradeFragment extends BaseRemoteLoadFragment {
    /** The device fetches, writes and reboots before it answers. */
    private static final int UPGRADE_TIMEOUT_SECONDS = 600;

    private TextView mVersionTv;
    private TextView mStateTv;
    private View mUpgradeButton;
    private ICallbackDelegate mUpgradeCallback;
    private ICallbackDelegate mProgressCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_nas_auto_upgrade_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        mVersionTv = (TextView) getView().findViewById(R.id.nas_upgrade_version);
        mStateTv = (TextView) getView().findViewById(R.id.nas_upgrade_state);
        mUpgradeButton = getView().findViewById(R.id.nas_upgrade_button);
        mBCNavigationBar.hideSaveButton();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_system_section_upgrade_item_title;
    }

    @Override
    protected void setListener() {
        super.setListener();
        mUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteOnlineUpgrade");
                startUpgrade();
            }
        });
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Nothing is read from the device here; the version is already known, so it is shown at
        // once.
        refreshDataAndItems();
        setLoadMode(1);
    }

    @Override
    protected void refreshDataAndItems() {
        mVersionTv.setText(mSelGlobalDevice.getFirmwareVer());
    }

    private void startUpgrade() {
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }
        // Disabled while the attempt runs and re-enabled only on failure, so it stays disabled
        // after a success.
        mUpgradeButton.setEnabled(false);
        mStateTv.setText(R.string.common_view_upgrading);
        // Drops any earlier attempt's listener before adding a new one, so progress is not handled
        // twice.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mProgressCallback);
        mProgressCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                FirmwareUpgradeProgress progress = mSelGlobalDevice.firmwareUpgradeProgress;
                // Skips reports without a total, which would divide by zero.
                if (progress != null && progress.totalSize > 0) {
                    // Example: a current size of 3000 out of a total of 12000 shows 25%.
                    mStateTv.setText(getString(R.string.common_view_upgrading) + " "
                            + (int) (progress.currentSize * 100 / progress.totalSize) + "%");
                }
            }

            // Failures and timeouts of progress reports are ignored; the upgrade's own answer
            // decides the outcome.
            @Override
            public void failCallback(Object callbackObj, int ret) {
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
            }
        };
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, mSelGlobalDevice, mProgressCallback,
                false, -1);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUpgradeCallback);
        mUpgradeCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // Progress reports no longer matter once the device has answered.
                UIHandler.getInstance().removeCallback(mSelGlobalDevice, mProgressCallback);
                mStateTv.setText(R.string.common_view_upgrade_complete);
                // Re-reads the device's firmware version into the text.
                refreshDataAndItems();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                onUpgradeFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                onUpgradeFailed();
            }
        };
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteOnlineUpdateJni(false);
            }

            // A send that fails before getting an answer ends the attempt in the same way as a
            // failed answer.
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                onUpgradeFailed();
            }
        }, BC_CMD_E.E_BC_CMD_UPGRADE, mUpgradeCallback, UPGRADE_TIMEOUT_SECONDS);
    }

    private void onUpgradeFailed() {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mProgressCallback);
        mStateTv.setText(R.string.common_operate_failed);
        mUpgradeButton.setEnabled(true);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUpgradeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mProgressCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
