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
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.util.Utility;

import java.nio.charset.StandardCharsets;

/**
 * Renames the edit channel (GlobalAppManager.getEditChannel) on its device: the camera's name is
 * part of its OSD, so the OSD is read first and sent back with only the name changed; the app
 * keeps the new name too.
 */
public class EditCameraNameFragment extends BCFragment {
    private EditText mNameEdit;
    private Channel mChannel;
    private ICallbackDelegate mGetCallback;
    private ICallbackDelegate mSetCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_name_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChannel = getGlobalEditChannel();
        mNameEdit = (EditText) view.findViewById(R.id.edit_name_edit_text);
        mNameEdit.setText(mChannel.getChannelName());
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.edit_name_nav);
        mBCNavigationBar.setTitle(R.string.display_page_camera_name_item_label);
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
        loadOsd();
    }

    private void loadOsd() {
        setNavProgress(true);
        mGetCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                setNavProgress(false);
                mNameEdit.setText(mChannel.getChannelRemoteManager().getOSDData().getChannelName());
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                showFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                showFailed();
            }
        };
        mChannel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetOSDJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                showFailed();
            }
        }, BC_CMD_E.E_BC_CMD_GET_OSD, mChannel, mGetCallback);
    }

    private void save(final String name) {
        final OSDData current = mChannel.getChannelRemoteManager().getOSDData();
        if (TextUtils.isEmpty(name)) {
            Utility.showToast(R.string.common_view_string_cannot_be_blank);
            return;
        }
        if (current == null) {
            showFailed();
            return;
        }
        final OSDData osd = new OSDData(name, current.getIsDisplayName(), current.getNamePos(), current.getIsDisPlayDate(),
                current.getDatePosition(), current.isUseBackground(), current.isWaterMask());
        setNavProgress(true);
        mSetCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mChannel.getChannelRemoteManager().setOSDData(osd);
                mChannel.getDBChannelInfo().setChannelName(name);
                GlobalAppManager.getInstance().updateChannelInfoInDB(mChannel.getDBChannelInfo());
                setNavProgress(false);
                onBackPressed();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                showFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                showFailed();
            }
        };
        mChannel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteSetOSDJni(name.getBytes(StandardCharsets.UTF_8), osd.getIsDisplayName(),
                        osd.getNamePos(), osd.getIsDisPlayDate(), osd.getDatePosition(), osd.isUseBackground(),
                        osd.isWaterMask());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                showFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_OSD, mChannel, mSetCallback);
    }

    private void showFailed() {
        setNavProgress(false);
        Utility.showToast(R.string.common_operate_failed);
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallback(mChannel, mGetCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetCallback);
        super.onDestroy();
    }
}
