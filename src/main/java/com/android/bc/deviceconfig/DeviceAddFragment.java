package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

/**
 * Adds a device by hand, by UID or by address (IP or host name) and port, under a name. It fills
 * the edit device and leaves the rest to LoginDeviceProcessor, which adds it to the SDK, the
 * database and the list and logs in with the default credentials; a device whose password was
 * changed then asks for user and password on ReLoginFragment.
 */
public class DeviceAddFragment extends BCFragment {
    /**
     * The devices' media port, used when an address is given without another.
     */
    private static final int DEFAULT_PORT = 9000;

    private EditText mUidEdit;
    private EditText mPortEdit;
    private EditText mNameEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_add_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setTitle(R.string.add_device_page_title);
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mUidEdit = (EditText) view.findViewById(R.id.uid_edit);
        mPortEdit = (EditText) view.findViewById(R.id.port_edit);
        mNameEdit = (EditText) view.findViewById(R.id.name_edit);
        mPortEdit.setText(String.valueOf(DEFAULT_PORT));
        mNameEdit.setText(Device.getDefaultDeviceName());

        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                addDevice();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * An entry with a dot or colon is an address, which needs a port; anything else is a UID.
     * Each missing field is refused with a tip and nothing is added.
     */
    private void addDevice() {
        String uidOrAddress = mUidEdit.getText().toString().trim();
        String portString = mPortEdit.getText().toString().trim();
        String name = mNameEdit.getText().toString().trim();
        boolean isAddress = uidOrAddress.contains(".") || uidOrAddress.contains(":");
        int port = 0;

        if (TextUtils.isEmpty(uidOrAddress)) {
            BCToast.showToast(getContext(), R.string.add_device_page_uid_empty);
            return;
        }
        if (isAddress) {
            try {
                port = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                port = 0;
            }
            if (port <= 0 || port > 65535) {
                BCToast.showToast(getContext(), R.string.add_device_page_port_invalid);
                return;
            }
        }
        if (TextUtils.isEmpty(name)) {
            BCToast.showToast(getContext(), R.string.add_device_page_name_empty);
            return;
        }
        if (isAdded(uidOrAddress, port, isAddress)) {
            BCToast.showToast(getContext(), R.string.res_device_exists);
            return;
        }

        Device device = GlobalAppManager.getInstance().getEditDevice();
        if (device == null) {
            device = new Device();
            GlobalAppManager.getInstance().setEditDevice(device);
        }
        device.setDeviceName(name);
        if (isAddress) {
            device.setDeviceUid("");
            device.setDeviceIp(uidOrAddress);
            device.setDevicePort(port);
        } else {
            device.setDeviceUid(uidOrAddress);
        }
        // On success or a wrong password the processor leaves this page itself; a cancelled
        // failure keeps it, with the entries, for another try.
        LoginDeviceProcessor.process(this, null, false);
    }

    private boolean isAdded(String uidOrAddress, int port, boolean isAddress) {
        if (!isAddress) {
            return GlobalAppManager.getInstance().getDeviceByUID(uidOrAddress) != null;
        }
        for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
            if (uidOrAddress.equalsIgnoreCase(device.getDeviceIp()) && port == device.getDevicePort()) {
                return true;
            }
        }
        return false;
    }
}
