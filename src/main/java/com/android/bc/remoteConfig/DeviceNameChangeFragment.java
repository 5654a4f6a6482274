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
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

/**
 * Renames the edit device (GlobalAppManager.getEditDevice) as the app lists it: the name is
 * stored and DEVICE_NAME_CHANGE is sent about the device, so lists showing it refresh.
 */
public class DeviceNameChangeFragment extends BCFragment {
    private EditText mNameEdit;
    private Device mDevice;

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

    private void save(String name) {
        if (TextUtils.isEmpty(name)) {
            Utility.showToast(R.string.common_view_string_cannot_be_blank);
            return;
        }
        if (!name.equals(mDevice.getDeviceName())) {
            mDevice.setDeviceName(name);
            GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
            UIHandler.getInstance().postMessage(mDevice, BC_CMD_E.DEVICE_NAME_CHANGE.getValue(), 0);
        }
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }
}
