package com.android.bc.remoteConfig;

import android.app.AlertDialog;

import com.android.bc.R;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;

/**
 * Base of the device settings screens that load on entry. It holds the device being configured
 * (mSelGlobalDevice) and the edit device that keeps the copies a screen changes before saving
 * (mEditDevice); loading, retry and the navigation bar come from TempBaseLoadingFragment.
 */
public abstract class BaseRemoteLoadFragment extends TempBaseLoadingFragment {

    protected Device mSelGlobalDevice = getGlobalSelDevice();
    protected Device mEditDevice = GlobalAppManager.getInstance().getEditDevice();

    /** The "save before leaving?" question some screens ask on back. */
    protected AlertDialog mSafeInfoDialog;

    /** The screen shows its layout at once; screens that need their data first say so. */
    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    /** Most screens do nothing on hide/show. */
    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    /** Most screens have no action on the bar's right button. */
    @Override
    protected void onTitleRightButtonClick() {
    }

    /** The commands sent by loadFromDevice and saveToDevice are dropped by the base. */
    @Override
    protected void removeCallbacksOnDestroy() {
    }

    /** The load view fills the content area. */
    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    /** A failed or timed-out save: the spinner stops and the user is told. */
    protected void showFailed() {
        showFailed(R.string.common_operate_failed);
    }

    /** A finished save: the spinner stops and the given message is shown, as after a failure. */
    protected void showSuccessful(int messageRes) {
        showFailed(messageRes);
    }

    /** The save question is not left open over the player. */
    @Override
    public void onWillGoToPlayerForAlarmLive() {
        if (mSafeInfoDialog != null && mSafeInfoDialog.isShowing()) {
            mSafeInfoDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }
}
