/*
 * Loads the FTP config of the edit channel's device, fills five edit fields from it, and shows
 * edit-mode buttons: cancel closes the page and confirm runs save. save checks the server and
 * port, copies the five values into the pending fields and starts the set command, which sends
 * those values. onSaved then copies them into the device's FTP config bean and marks the
 * arguments. The pending fields are the only link between save and the command, so they must be
 * filled before saveToDevice.
 */
package com.android.bc.remoteConfig;

import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

/**
 * The device's FTP server: address, port, user, password and upload directory, read from and
 * written to the device's FTP config. After a confirmed save the arguments Bundle, which the FTP
 * page keeps, gets INPUT_FINISHED so that page can test the new server.
 */
public class FTPSettingFragment extends BaseRemoteLoadFragment {

    /**
     * Highest TCP port number; 0 and negative values are rejected by the same check.
     */
    private static final int MAX_PORT = 65535;

    private Device mDevice;
    private RemoteEditLayout mServerEdit;
    private RemoteEditLayout mPortEdit;
    private RemoteEditLayout mUserEdit;
    private RemoteEditLayout mPasswordEdit;
    private RemoteEditLayout mDirEdit;

    /**
     * The values being sent; the device's config takes them once confirmed.
     */
    private String mPendingServer;
    private int mPendingPort;
    private String mPendingUser;
    private String mPendingPassword;
    private String mPendingDir;

    private final LoadCommand mGetCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            return mDevice.remoteGetFtpCfgJni();
        }
    };

    private final SaveCommand mSetCallback = new SaveCommand(true) {
        @Override
        public int sendCommand() {
            return mDevice.remoteSetFtpCfgJni(mPendingServer, mPendingPort, mPendingUser, mPendingPassword, mPendingDir);
        }

        @Override
        protected void onSaved() {
            mDevice.getFtpConfigBean().cServer = mPendingServer;
            mDevice.getFtpConfigBean().iPort = mPendingPort;
            mDevice.getFtpConfigBean().cUsername = mPendingUser;
            mDevice.getFtpConfigBean().cPassword = mPendingPassword;
            mDevice.getFtpConfigBean().cRemoteDir = mPendingDir;
            // When the page was opened without arguments, nothing is marked.
            if (getArguments() != null) {
                getArguments().putBoolean(FTPHomeFragment.INPUT_FINISHED, true);
            }
        }
    };

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.ftp_setting_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.ftp_upload_settings_page_ftp_settings;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mServerEdit = (RemoteEditLayout) view.findViewById(R.id.ftp_setting_server);
        mPortEdit = (RemoteEditLayout) view.findViewById(R.id.ftp_setting_port);
        mUserEdit = (RemoteEditLayout) view.findViewById(R.id.ftp_setting_user);
        mPasswordEdit = (RemoteEditLayout) view.findViewById(R.id.ftp_setting_password);
        mDirEdit = (RemoteEditLayout) view.findViewById(R.id.ftp_setting_dir);
        // The first listener cancels, the second saves.
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        setHideKeyboardListener(view);
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // The device comes from the edit channel, not from the selected device.
        mDevice = getGlobalEditChannel().getDevice();
        loadFromDevice(mDevice, BC_CMD_E.E_BC_CMD_GET_FTP, mDevice, mGetCallback);
    }

    /**
     * Fills the fields from the device's config. The watchers that setData adds stay, so this runs
     * once per load.
     */
    @Override
    protected void refreshDataAndItems() {
        // The fields stay unfilled until the config is loaded.
        if (mDevice.getFtpConfigBean() == null) {
            return;
        }
        // Maximum lengths are 127 for server and directory, 31 for user and password, and 5 for
        // the port, which fits 65535. The last number is the filter type passed to setData.
        setField(mServerEdit, R.string.ftp_settings_page_server, mDevice.getFtpConfigBean().cServer, 127, 2);
        setField(mPortEdit, R.string.ftp_settings_page_port, String.valueOf(mDevice.getFtpConfigBean().iPort), 5, 3);
        setField(mUserEdit, R.string.ftp_settings_page_user, mDevice.getFtpConfigBean().cUsername, 31, 2);
        setField(mPasswordEdit, R.string.ftp_settings_page_password, mDevice.getFtpConfigBean().cPassword, 31, 5);
        // Set after setData so the password field shows masked text.
        mPasswordEdit.getRightEt().setTransformationMethod(new PasswordTransformationMethod());
        setField(mDirEdit, R.string.ftp_settings_page_dir, mDevice.getFtpConfigBean().cRemoteDir, 127, 4);
    }

    private void setField(RemoteEditLayout edit, int labelRes, String value, int maxLength, int filterType) {
        // A null config value shows as an empty field.
        edit.setData(Utility.getResString(labelRes), value == null ? "" : value, "", false, false, maxLength, filterType);
        edit.getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    private void save() {
        // The server is trimmed, so a value of only spaces counts as empty.
        String server = mServerEdit.getContent().trim();
        if (server.isEmpty()) {
            mServerEdit.showError(R.string.common_view_string_enter_error);
            return;
        }
        int port;
        try {
            // Empty or non-numeric text becomes -1, which the range check rejects, as it does 0
            // and 65536; "21" passes.
            port = Integer.parseInt(mPortEdit.getContent());
        } catch (NumberFormatException e) {
            port = -1;
        }
        if (port <= 0 || port > MAX_PORT) {
            mPortEdit.showError(R.string.common_view_string_enter_error);
            return;
        }
        // Field errors are shown before the permission check.
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }
        mPendingServer = server;
        mPendingPort = port;
        // User, password and directory are sent as typed, without trimming, and may be empty.
        mPendingUser = mUserEdit.getContent();
        mPendingPassword = mPasswordEdit.getContent();
        mPendingDir = mDirEdit.getContent();
        hideSoftInput();
        saveToDevice(mDevice, BC_CMD_E.E_BC_CMD_SET_FTP, mDevice, mSetCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
