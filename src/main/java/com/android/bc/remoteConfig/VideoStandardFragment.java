package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

/**
 * Video standard of the device, PAL or NTSC. Picking one sends it at once with the other general
 * settings unchanged; the page closes once the device took it and shows the stored one again if
 * not.
 */
public class VideoStandardFragment extends RemotePositionSelBaseFragment {
    private static final String TAG = "VideoStandardFragment";

    /** List order; each position's standard. */
    private static final BCSYSGeneral.BC_TVSYSTEM_E[] STANDARDS = {
            BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL, BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC};

    /** The settings being sent; the device's copy once confirmed. */
    private BCSYSGeneral mPendingGeneral;

    private final SaveCommand mSetCallback = new SaveCommand() {
        @Override
        public int sendCommand() {
            return getGlobalSelDevice().remoteSetSysGeneralCfgJni(mPendingGeneral);
        }

        @Override
        protected void onSaved() {
            getGlobalSelDevice().getDeviceRemoteManager().setSysGeneral(mPendingGeneral);
        }
    };

    @Override
    public void iniData() {
        mPage.getNavigationBar().setTitle(R.string.remote_config_page_system_section_video_standard_item_label);
        mStringList.clear();
        mStringList.add(Utility.getResString(R.string.video_standard_page_pal_label));
        mStringList.add(Utility.getResString(R.string.video_standard_page_ntsc_label));
        BCSYSGeneral general = getGlobalSelDevice().getDeviceRemoteManager().getSysGeneral();
        if (general == null) {
            Log.e(TAG, "(iniData) --- general settings not loaded");
        } else {
            mSelIndex = general.mVideStandard == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC ? 1 : 0;
        }
        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void listItemClick(View view, int position) {
        final Device device = getGlobalSelDevice();
        final BCSYSGeneral general = DateAndTimeFragment.copyGeneral(device.getDeviceRemoteManager().getSysGeneral());
        if (general == null || position == mSelIndex) {
            return;
        }
        if (!device.getHasAdminPermission()) {
            showFailed();
            return;
        }
        mPage.refreshSel(position);
        reportEvent("remoteVideoStandard");
        general.mVideStandard = STANDARDS[position];
        mPendingGeneral = general;
        saveToDevice(device, BC_CMD_E.E_BC_CMD_SET_SYS, device, mSetCallback);
    }
}
