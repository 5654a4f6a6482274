package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

/**
 * Renames the edit device (GlobalAppManager.getEditDevice). The name is one of the device's general
 * settings, so they are read and sent back with the new name; once the device took it the app
 * keeps it too and sends DEVICE_NAME_CHANGE about the device, so lists showing it refresh.
 */
public class DeviceNameChangeFragment extends BCFragment {
    private EditText mNameEdit;
    private Device mDevice;
    private ICallbackDelegate mCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_name_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDevice = getGlobalSelDevice();
        mNameEdit = (EditText) view.findViewById(R.id.edit_name_edit_text);
        mNameEdit.setText(mDevice.getDeviceName());
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.edit_name_nav);
        mBCNavigationBar.setTitle(R.string.settings_device_info_name);
        mBCNavigationBar.showEditPageBarMode();
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBCNavigationBar.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(mNameEdit.getText().toString().trim());
            }
        });
    }

    private void save(final String name) {
        if (TextUtils.isEmpty(name)) {
            Utility.showToast(R.string.common_view_string_cannot_be_blank);
            return;
        }
        if (name.equals(mDevice.getDeviceName())) {
            onBackPressed();
            return;
        }
        setNavProgress(true);
        send(BC_CMD_E.E_BC_CMD_GET_SYS, new FailShownCallback() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                final BCSYSGeneral general = DateAndTimeFragment.copyGeneral(mDevice.getDeviceRemoteManager().getSysGeneral());
                general.mDeviceName = name;
                send(BC_CMD_E.E_BC_CMD_SET_SYS, new FailShownCallback() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        mDevice.getDeviceRemoteManager().setSysGeneral(general);
                        mDevice.setDeviceName(name);
                        GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                        UIHandler.getInstance().postMessage(mDevice, BC_CMD_E.DEVICE_NAME_CHANGE.getValue(), 0);
                        setNavProgress(false);
                        onBackPressed();
                    }
                }, general);
            }
        }, null);
    }

    /**
     * Sends the general settings (null to read them) and hands the answer to callback.
     */
    private void send(final BC_CMD_E cmd, ICallbackDelegate callback, final BCSYSGeneral general) {
        mCallback = callback;
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return general == null ? mDevice.remoteGetSysGeneralCfgJni() : mDevice.remoteSetSysGeneralCfgJni(general);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                showFailed();
            }
        }, cmd, callback);
    }

    private void showFailed() {
        setNavProgress(false);
        Utility.showToast(R.string.common_operate_failed);
    }

    /** A failure or timeout of either step is shown the same way. */
    private abstract class FailShownCallback implements ICallbackDelegate {
        @Override
        public void failCallback(Object callbackObj, int ret) {
            showFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            showFailed();
        }
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallback(mDevice, mCallback);
        super.onDestroy();
    }
}
