/*
 * Builds the device's "more settings" screen as a recycler list of tappable rows and buttons,
 * chosen from the current device's capability flags and admin permission. After the view is
 * created it builds the list, then posts two async device queries (system general config and
 * storage list). Their shared success delegate rebuilds the list so the right-hand labels show
 * fetched values, and the list is also rebuilt whenever the fragment becomes visible. Taps arrive
 * in onItemEvent as string tags. Most tags open a sub-fragment; reboot and restore ask for
 * confirmation, show a shared loading dialog and post a device command whose delegate finishes the
 * flow.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteButtonItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's item listener and as the click listener for the navigation bar's left
 * button.
 */
public class AdvancedSettingFragment extends BCFragment implements BCRemoteRecyclerAdapter.OnItemEventListener, View.OnClickListener {

    /**
     * Row tags: onItemEvent compares them with equals to decide what a tap does.
     */
    private static final String USER_MANAGEMENT = "USER_MANAGEMENT";
    private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    private static final String DATE_TIME = "DATE_TIME";
    private static final String STORAGE = "STORAGE";
    private static final String VIDEO_STANDARD = "VIDEO_STANDARD";
    private static final String FTP = "FTP";
    private static final String UPGRADE = "UPGRADE";
    /**
     * RESTORE and REBOOT are the localized labels themselves, read once when the class is
     * initialized. RemoteButtonItem gets only this one string, so the label text doubles as the
     * tag matched in onItemEvent.
     */
    private static final String RESTORE = Utility.getResString(R.string.remote_config_page_system_section_restore_item_label);
    private static final String REBOOT = Utility.getResString(R.string.remote_config_page_system_section_reboot_item_label);

    private BCNavigationBar mNav;
    private RecyclerView mRecycler;

    private BCRemoteRecyclerAdapter mRecyclerAdapter;

    /**
     * Taken from the global current device in onViewCreated; getItems and the command methods
     * dereference it without a null check.
     */
    private Device mDevice;

    /**
     * Shared by the reboot and restore flows and replaced on each confirmation; the delegates
     * dismiss whichever dialog was created last.
     */
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advanced_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDevice =  GlobalAppManager.getInstance().getCurrentGlDevice();

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        // The left button routes through onClick to onBackPressed.
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setTitle(R.string.common_view_more_settings);
        mNav.getLeftButton().setOnClickListener(this);

        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must run after mDevice is set, because getItems reads its flags.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(getItems());
        mRecyclerAdapter.setOnItemEventListener(this);

        mRecycler.setAdapter(mRecyclerAdapter);

        // The query results arrive in mGetCallback, which rebuilds the list with the fetched
        // values.
        configVideoStandard();
    }

    /**
     * A non-admin gets only [Blank, password row, Blank]. An admin device that supports everything
     * gets Blank, user management, Blank, date/time, storage, Blank, video standard, FTP, Blank,
     * upgrade, Blank, restore, Blank, reboot and three Blanks.
     */
    private List<Viewable> getItems() {
        ArrayList<Viewable> list = new ArrayList<>();

        list.add(new BlankItem());
        // The user-management row needs both add/delete support and admin permission; otherwise
        // the plain change-password row is shown.
        if (mDevice.isSupportUserAddDel() && mDevice.getHasAdminPermission()) {
            list.add(new RemoteSubItem(true, USER_MANAGEMENT,
                    Utility.getResString(R.string.remote_config_page_account_section_user_manager_item_label),""));
        } else {
            list.add(new RemoteSubItem(true, CHANGE_PASSWORD,
                    Utility.getResString(R.string.remote_config_page_account_section_password_item_label),""));
        }

        addDivider(list);

        if (mDevice.getHasAdminPermission()) {
            list.add(new RemoteSubItem(true, DATE_TIME,
                    Utility.getResString(R.string.remote_config_page_system_section_date_and_time_item_label),""));

            if (mDevice.getIsSupportSDCard() || mDevice.getIsSupportHDD()) {
                // Groups the date/time row with the storage row that follows it.
                adaptBottomLine(list);
                list.add(new RemoteSubItem(true , STORAGE,
                        Utility.getResString(R.string.common_view_storage), getHddRightText()));
            }

            addDivider(list);

            // The right label stays empty until the system general config has been fetched; once
            // it has, the label reads NTSC for E_BC_TS_NTSC and PAL for any other value.
            if (mDevice.getIsSupportVideoStandard() && !mDevice.getIsBaseStationDevice()) {
                String right="";
                BCSYSGeneral bCSYSGeneral = mDevice.getDeviceRemoteManager().getSysGeneral();
                if (bCSYSGeneral != null) {
                    right = Utility.getResString(bCSYSGeneral.mVideStandard == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC ? R.string.video_standard_page_ntsc_label : R.string.video_standard_page_pal_label);
                }
                list.add(new RemoteSubItem(true, VIDEO_STANDARD,
                        Utility.getResString(R.string.remote_config_page_system_section_video_standard_item_label), right));
            }
            if (mDevice.isDeviceSupportFTPFromSDK()) {
                // When no video-standard row was added, the last item is the Blank from
                // addDivider, so adaptBottomLine changes nothing here.
                adaptBottomLine(list);
                list.add(new RemoteSubItem(true, FTP,
                        Utility.getResString(R.string.remote_config_page_system_section_ftp_item_label),""));
            }

            addDivider(list);

            if (mDevice.getIsSupportAutoUpdate()) {
                list.add(new RemoteSubItem(true, UPGRADE,
                        Utility.getResString(R.string.remote_config_page_system_section_upgrade_item_title),""));
            }

            addDivider(list);

            if (mDevice.getHasAdminPermission()) {
                list.add(new RemoteButtonItem(RESTORE));
                list.add(new BlankItem());
            }

            if (mDevice.getHasAdminPermission() && mDevice.getIsSupportReboot()) {
                list.add(new RemoteButtonItem(REBOOT));
            }

            // Three trailing Blanks pad the end of the admin list.
            list.add(new BlankItem());
            list.add(new BlankItem());
            list.add(new BlankItem());
        }

        return list;
    }

    /**
     * Appends a Blank only when the list is non-empty and does not already end in one, so empty
     * sections do not stack spacers. For example, without auto-update support the call after the
     * upgrade block adds nothing.
     */
    private void addDivider(ArrayList<Viewable> list) {
        if (!list.isEmpty() && !(list.get(list.size() - 1) instanceof BlankItem)) {
            list.add(new BlankItem());
        }
    }

    /**
     * Rebuilds from current device state each time the fragment is shown again, e.g. after
     * returning from a sub-fragment.
     */
    @Override
    protected void onFragmentVisible() {
        /*
         * Reload the items in the adapter so that varying values are refreshed.
         * */
        mRecyclerAdapter.loadData(getItems());
        super.onFragmentVisible();
    }

    /**
     * Calls setBottomLineFill(false) on the last item when it is a RemoteSubItem, joining it
     * visually to the row added next. The list must be non-empty; every caller's list starts with
     * a BlankItem.
     */
    private void adaptBottomLine(ArrayList<Viewable> items) {
        if (items.get(items.size() - 1) instanceof RemoteSubItem) {
            ((RemoteSubItem) items.get(items.size() - 1)).setBottomLineFill(false);
        }
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * switchValue and data are not read, and a tag that matches none of the branches is ignored.
     */
    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data) {

        if (VIDEO_STANDARD.equals(tag)) {
            goToSubFragment(new VideoStandardFragment());
        }
        else if (FTP.equals(tag)) {
            reportEvent("remoteFtp");
            goToSubFragment(new FTPHomeFragment());
        }
        else if (DATE_TIME.equals(tag)) {
            reportEvent("remoteEnterDayAndTime");
            goToSubFragment(new DateAndTimeFragment());
        }
        else if (CHANGE_PASSWORD.equals(tag)) {
            reportEvent("remoteEnterChangePassword");
            goToSubFragment(new ChangePwFragment());
        }
        else if (USER_MANAGEMENT.equals(tag)) {
            reportEvent("remoteEnterUserManage");
            goToSubFragment(new UserManagementFragment());
        }
        else if (UPGRADE.equals(tag)) {
            reportEvent("remoteUpgrade");
            goToSubFragment(new NasAutoUpgradeFragment());
        }
        else if (STORAGE.equals(tag)) {
            reportEvent("remoteStorage");
            goToSubFragment(new HDDFragment());
        }
        else if (REBOOT.equals(tag)) {
            reportEvent("remoteReboot");
            rebootDevice();
        }
        else if (RESTORE.equals(tag)) {
            reportEvent("remoteRestore");
            restoreDevice();
        }
    }

    /**
     * Returns an empty string when there is no context or no HDD list, the "no storage" text for
     * an empty list, and the "not formatted" text if any disk needs formatting. Otherwise it sums
     * the free space of every disk and formats that sum into the storage label.
     */
    private String getHddRightText() {
        String rightText = "";
        if (getContext() != null) {
            ArrayList<HDDInfo> hddInfoArrayList = mDevice.getHDDList();
            if (hddInfoArrayList != null) {
                if (hddInfoArrayList.size() <= 0) {
                    rightText = getContext().getResources().getString(R.string.remote_config_page_storage_section_sdcard_item_right_label_no_storage_detected);
                } else {
                    boolean isAnyNeedFormat = mDevice.isHasAnyNeedFormatHDD();
                    // Summed for every disk, even when the result is later replaced by the "not
                    // formatted" text.
                    float freeSize = 0f;
                    for (int i=0; i<hddInfoArrayList.size(); i++) {
                        freeSize += hddInfoArrayList.get(i).getHDDFreeSpace();
                    }

                    if (isAnyNeedFormat) {
                        rightText = Utility.getResString(R.string.remote_config_page_storage_section_sdcard_item_right_label_not_formated);
                    } else {
                        String halfString = getContext().getResources().getString(R.string.remote_config_page_storage_section_sdcard_item_right_label);
                        // Free space is scaled by 1024 and truncated to long before
                        // convertCapacity. For example, disks reporting 1.5 and 2.0 give 3.5, then
                        // 3584.
                        rightText = String.format(halfString, Utility.convertCapacity((long)(freeSize * 1024)));
                    }
                }
            }
        }

        return rightText;
    }

    /**
     * Every outcome leaves this screen through backToBottomFragment: a send failure via onFail,
     * and success, failure or timeout via rebootDelegate.
     */
    private void rebootDevice() {
        if (!mDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
        } else {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    // Assigned to the field before posting, so the delegate dismisses this exact
                    // dialog.
                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.show();
                    mDevice.postAsync(new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            return mDevice.remoteRebootDeviceJni();
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E dsRet, int sdkRet) {
                            // onFail covers the case where the command could not be sent, so the
                            // delegate will not close the dialog.
                            loadingDialog.dismiss();
                            AdvancedSettingFragment.this.backToBottomFragment();
                        }
                    }, BC_CMD_E.E_BC_CMD_REBOOT, rebootDelegate);
                }
            })
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setTitle(R.string.remote_config_reboot_dialog_title)
                    .setMessage(R.string.remote_config_reboot_dialog_message)
                    .show();
        }
    }

    /**
     * Same flow as rebootDevice, but the result goes to restoreCallback, which also resets the
     * stored credentials on success.
     */
    private void restoreDevice() {
        if (!mDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
        } else {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.show();
                    mDevice.postAsync(new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            return mDevice.remoteRestoreDeviceJni();
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                            // Navigation happens before dismissal here, the reverse of the reboot
                            // path.
                            backToBottomFragment();
                            loadingDialog.dismiss();
                        }
                    }, BC_CMD_E.E_BC_CMD_RESTORE, restoreCallback);
                }
            })
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setTitle(R.string.remote_config_restore_dialog_title)
                    .setMessage(R.string.remote_config_restore_dialog_message)
                    .show();
        }
    }

    /**
     * Asks UIHandler to drop all three delegates registered for mDevice, so replies arriving after
     * destruction do not reach the adapter or the loading dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHandler.getInstance().removeCallback(mDevice, rebootDelegate);
        UIHandler.getInstance().removeCallback(mDevice, restoreCallback);
        UIHandler.getInstance().removeCallback(mDevice, mGetCallback);
    }

    /**
     * Shared by both queries in configVideoStandard. Each success rebuilds the whole list, so it
     * can rebuild twice; failures and timeouts leave the labels as they were.
     */
    ICallbackDelegate mGetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object sender, int msgId) {
            mRecyclerAdapter.loadData(getItems());
        }

        @Override
        public void failCallback(Object sender, int msgId) {
        }

        @Override
        public void timeoutCallback(Object sender, int msgId) {
        }
    };

    /* Reboot module */
    ICallbackDelegate rebootDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object sender, int msgId) {
            loadingDialog.dismiss();
            AdvancedSettingFragment.this.backToBottomFragment();
        }

        @Override
        public void failCallback(Object sender, int msgId) {
            loadingDialog.dismiss();
            AdvancedSettingFragment.this.backToBottomFragment();
        }

        @Override
        public void timeoutCallback(Object sender, int msgId) {
            loadingDialog.dismiss();
            AdvancedSettingFragment.this.backToBottomFragment();
        }
    };

    /* Restore module */
    ICallbackDelegate restoreCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(final Object sender, int msgId) {
            // Replies for any other device are ignored, and the loading dialog stays open.
            if (sender != mDevice) {
                return;
            }
            if (mDevice != null) {
                // Waits 4000 ms before closing the device and rewriting its credentials.
                mDevice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDevice.closeDevice();
                        mDevice.setUserName("admin");
                        mDevice.setPassword(mDevice.getDefaultPassword());
                        // Posted through mUIHandler for the database/SDK update, dialog dismissal
                        // and navigation.
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mDevice);
                                loadingDialog.dismiss();
                                AdvancedSettingFragment.this.backToBottomFragment();
                            }
                        });
                    }
                }, 4000);
            }
        }
        @Override
        public void failCallback(Object sender, int msgId) {
            loadingDialog.dismiss();
            AdvancedSettingFragment.this.backToBottomFragment();
        }
        @Override
        public void timeoutCallback(Object sender, int msgId) {
            // A timeout takes the success path, including the sender check and the credential
            // reset.
            successCallback(sender, msgId);
        }
    };

    @Override
    public boolean onBackPressed() {
        // Navigates to the previous fragment, then returns whatever the base class reports.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the nav bar's left button registers this listener, so any click here means back.
        onBackPressed();
    }

    /**
     * Posts two independent queries, GET_SYS for the video standard and GET_HDD_CFG for storage.
     * Send failures are ignored, leaving the labels from the cached device data.
     */
    private void configVideoStandard() {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetSysGeneralCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int sdkRet) {

            }
        }, BC_CMD_E.E_BC_CMD_GET_SYS, mGetCallback);

        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetHddJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int sdkRet) {

            }
        }, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mGetCallback);

    }

}
