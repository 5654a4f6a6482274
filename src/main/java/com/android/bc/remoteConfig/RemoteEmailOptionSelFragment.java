package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

/**
 * Single-choice list for one field of the e-mail config (attachment, interval). Opened from the
 * first-time setup page (FIRST_TIME_SETTING_TYPE) the choice only goes into the EmailInfo that page
 * saves later; opened from the settings page it is written to the device at once and kept only
 * after the device confirms.
 */
public abstract class RemoteEmailOptionSelFragment extends RemotePositionSelBaseFragment {

    private static final String TAG = "RemoteEmailOptionSel";

    /**
     * Same value as RemoteEmailServerFragment.RemoteEmailFirstTimeSettingFragmentType.
     */
    public static final int FIRST_TIME_SETTING_TYPE = 0;

    protected EmailInfo mEmailInfo;
    private int mParentFragmentType;
    private int mPendingPosition;
    private EmailInfo mPendingInfo;

    /**
     * One command for every save, so it is never registered twice; it applies mPendingPosition.
     */
    private final SaveCommand mSaveCallback = new SaveCommand() {
        @Override
        public int sendCommand() {
            return remoteSetEmailCfg(getGlobalSelDevice(), mPendingInfo);
        }

        @Override
        protected void onSaved() {
            applyOption(mEmailInfo, mPendingPosition);
        }
    };

    /**
     * Fills list and selection from info.
     */
    protected abstract void fillOptions(EmailInfo info);

    /**
     * Writes the option at position into info.
     */
    protected abstract void applyOption(EmailInfo info, int position);

    protected void setEmailInfo(EmailInfo emailInfo, int parentFragmentType) {
        mEmailInfo = emailInfo;
        mParentFragmentType = parentFragmentType;
    }

    @Override
    public void iniData() {
        if (null == mStringList || null == mEmailInfo) {
            Log.e(TAG, "(iniData) --- list or email info is null");
            return;
        }
        mStringList.clear();
        fillOptions(mEmailInfo);
        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void listItemClick(View view, int position) {
        mPage.refreshSel(position);
        if (mParentFragmentType == FIRST_TIME_SETTING_TYPE) {
            applyOption(mEmailInfo, position);
            backToLastFragment();
            return;
        }

        final Device device = getGlobalSelDevice();
        if (device == null || !device.getHasAdminPermission()) {
            showFailed();
            return;
        }
        mPendingInfo = (EmailInfo) mEmailInfo.clone();
        applyOption(mPendingInfo, position);
        mPendingPosition = position;
        saveToDevice(device, BC_CMD_E.E_BC_CMD_SET_EMAIL, device, mSaveCallback);
    }

    /**
     * Sends the whole e-mail config as a plain (not test) write. The port is kept as text; one that
     * is not a number fails at once, like a failed send.
     */
    static int remoteSetEmailCfg(Device device, EmailInfo info) {
        int port;
        try {
            port = Integer.parseInt(info.getSMTPPort());
        } catch (NumberFormatException e) {
            Log.e(TAG, "(remoteSetEmailCfg) --- bad port " + info.getSMTPPort());
            return BC_RSP_CODE.E_BC_RSP_FAILED;
        }
        return device.remoteSetEmailCfgJni(info.getIsEnableSSl(), info.getSMTPServer(), port,
                info.getSenderAddress(), info.getPassword(), info.getRecAdd1(), info.getRecAdd2(),
                info.getRecAdd3(), info.getAttachType(), info.getInterval(), false,
                info.getPictureAttachType(), info.getSenderNickname());
    }
}
