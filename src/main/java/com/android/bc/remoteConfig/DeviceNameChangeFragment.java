package com.android.bc.remoteConfig;

import android.text.TextUtils;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

/**
 * Renames the edit device (GlobalAppManager.getEditDevice). The name is one of the device's general
 * settings, so they are read and sent back with the new name; once the device took it the app
 * keeps it too and sends DEVICE_NAME_CHANGE about the device, so lists showing it refresh.
 */
public class DeviceNameChangeFragment extends BaseEditNameFragment {
    private Device mDevice;
    private ICallbackDelegate mCallback;

    @Override
    protected int getTitleRes() {
        return R.string.settings_device_info_name;
    }

    @Override
    protected String initTarget() {
        mDevice = getGlobalSelDevice();
        return mDevice.getDeviceName();
    }

    @Override
    protected void save(final String name) {
        if (TextUtils.isEmpty(name)) {
            Utility.showToast(R.string.common_view_string_cannot_be_blank);
            return;
        }
        if (name.equals(mDevice.getDeviceName())) {
            onBackPressed();
            return;
        }
        setNavProgress(true);
        send(BC_CMD_E.E_BC_CMD_GET_SYS, new NameCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetSysGeneralCfgJni();
            }

            @Override
            public void successCallback(Object callbackObj, int ret) {
                final BCSYSGeneral general = DateAndTimeFragment.copyGeneral(mDevice.getDeviceRemoteManager().getSysGeneral());
                general.mDeviceName = name;
                send(BC_CMD_E.E_BC_CMD_SET_SYS, new NameCommand() {
                    @Override
                    public int sendCommand() {
                        return mDevice.remoteSetSysGeneralCfgJni(general);
                    }

                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        mDevice.getDeviceRemoteManager().setSysGeneral(general);
                        mDevice.setDeviceName(name);
                        GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                        UIHandler.getInstance().postMessage(mDevice, BC_CMD_E.DEVICE_NAME_CHANGE.getValue(), 0);
                        setNavProgress(false);
                        onBackPressed();
                    }
                });
            }
        });
    }

    /** Sends a step of the rename and hands its answer to command. */
    private void send(BC_CMD_E cmd, NameCommand command) {
        mCallback = command;
        mDevice.postAsync(command, cmd, command);
    }

    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallback(mDevice, mCallback);
        super.onDestroy();
    }
}
