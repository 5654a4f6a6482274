/*
 * Lists the user's cloud-capable cameras in a dialog and adds a chosen one to the account's cloud
 * storage plan, while counting the plan seats still free. refreshUi fetches the plan to get the
 * seat count, then getListItems queries the account's bound devices and fills mDevices and the
 * adapter rows in the same order, so one index addresses both lists. A camera already bound to the
 * account goes straight to addDeviceToPlan. Other cameras first fetch an authorization code, bind
 * through the device command queue and report through mBindDeviceCallback. Every asynchronous
 * result is ignored once mVisible is false.
 */
package com.android.bc.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.bc.CloudStorage.bean.CommonMessageBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.AddDeviceToCloudPlanRequest;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCloudDeviceDialog extends BaseBindDeviceDialog implements View.OnClickListener {

    /**
     * getListItems queries through this manager, and onStop calls removeCallback on it.
     */
    private BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();
    private DeviceAuthRequest deviceAuthRequest;
    /**
     * Set by the plan response in refreshUi and read by getListItems to skip cameras already in
     * the plan; it is null until the first plan response arrives.
     */
    private UserStoragePlanRequest.Bean mPlanBean;
    private AddDeviceToCloudPlanRequest mAddDeviceToCloudPlanRequest;

    public AddCloudDeviceDialog(Context context) {
        super(context);
    }

    /**
     * Asks for confirmation first; only the positive button goes on to goToUpgradeDevice with the
     * same row index.
     */
    @Override
    protected void doUpgrade(int index) {
        new BCDialogBuilder(getContext()).setMessage(R.string.cloud_store_settings_page_new_version_upgrade_tip)
                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToUpgradeDevice(index);
                    }
                }).setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Rebuilds the whole list each time the window regains focus, for example on returning from
     * the upgrade activity. Losing focus shows the loading view, which stays up until the reload
     * hides it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            refreshUi();
        } else {
            mLoadDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The index must be valid for mDevices; List.get throws otherwise.
     */
    @Override
    protected void doBindDevice(int index) {
        bindDevice(mDevices.get(index));
    }

    /**
     * An index past the end of mDevices is ignored. Otherwise the camera and its first unsorted
     * channel are stored as the global edit targets, and the global current channel is then read
     * back to check for low power.
     */
    private void goToUpgradeDevice(int index) {
        if (index < mDevices.size()) {
            Device device = mDevices.get(index);
            GlobalAppManager.getInstance().setEditDevice(device);
            GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
            Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            // On a low power channel, a dialog reminds users not to upgrade.
            if (channel != null && channel.mIsLowPower) {
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.update_config_page_low_battery_upgrade_dialog_title)
                        .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                        .setPositiveButton(R.string.common_dialog_ok_button, null)
                        .create()
                        .show();

            } else {
                // go to upgrade device page.
                Intent intent = new Intent(getContext(), CloudUpdateDeviceActivity.class);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Sends the add-to-plan request and marks the row as loading. On a successful response it
     * pushes a cloud config command to the camera, and only that command's success marks the row
     * as added. A rejected request, a response without success, or a failed or timed-out command
     * all end in bindFail with BIND_STATUS_FAIL.
     */
    private void addDeviceToPlan(Device device) {
        mAddDeviceToCloudPlanRequest = new AddDeviceToCloudPlanRequest(device.getDeviceUid(), new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String data) {
                if (!mVisible) {
                    return;
                }
                CommonMessageBean messageBean = new Gson().fromJson(data, CommonMessageBean.class);
                if (null != messageBean && messageBean.isSuccess()) {
                    changed = true;

                    // refreshUi can rebuild mDevices while the request is pending, so the camera
                    // is looked up again and the command is skipped if it is no longer listed.
                    int index = mDevices.indexOf(device);
                    if (index >= 0) {
                        device.postAsync(
                                new Device.DeviceCommand() {
                                    @Override
                                    public int sendCommand() {
                                        int[] type = {2};
                                        return device.setCloudCfgJni(type, true);
                                    }

                                    @Override
                                    public void onFail(BC_DEVICE_STATE_E state, int err) {
                                        Utility.showToast(R.string.common_setting_info_failed);
                                        if (!mVisible) {
                                            return;
                                        }
                                        bindFail(AddDeviceItem.BIND_STATUS_FAIL, mDevices.indexOf(device));
                                    }
                                },
                                BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG,
                                new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object param1, int param2) {
                                        // The index is resolved again at callback time for the
                                        // same reason, and a missing camera leaves the list
                                        // untouched.
                                        int currentIndex = mDevices.indexOf(device);
                                        if (currentIndex >= 0) {
                                            onBindSuccess(currentIndex);
                                        }
                                    }

                                    @Override
                                    public void failCallback(Object param1, int param2) {
                                        // Failure and timeout reuse the outer onReject, so they
                                        // share its mVisible check and mark the row failed.
                                        onReject(-1, "");
                                    }

                                    @Override
                                    public void timeoutCallback(Object param1, int param2) {
                                        onReject(-1, "");
                                    }
                                });
                    }
                } else {
                    onReject(-1, "");
                }
            }

            @Override
            public void onReject(int error, String errorStr) {
                if (!mVisible) {
                    return;
                }
                bindFail(AddDeviceItem.BIND_STATUS_FAIL, mDevices.indexOf(device));
            }
        });

        mAddDeviceToCloudPlanRequest.sendRequestAsync();
        // The loading state is set right after sending, using the camera's current position in
        // mDevices.
        bindLoading(mDevices.indexOf(device));
    }

    /**
     * Marks the row as added and uses up one seat. When the last seat goes, for example when
     * mSeatsLeft drops from 1 to 0, every other row is disabled and the full adapter refresh also
     * redraws this row. Otherwise only this row is updated.
     */
    private void onBindSuccess(int index) {
        // The cast holds because getListItems fills the adapter with AddDeviceItem1 rows only.
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(index);
        item.setAddStatus(AddDeviceItem1.ADD_STATUS_ADDED);
        mSeatsLeft--;
        // no seats left: disable the other items
        if (mSeatsLeft == 0) {
            disableOtherItems(index);
        } else {
            mRecyclerAdapter.setItem(index, item);
        }
    }

    /**
     * Takes one of three paths. A camera marked bound in the device record and found in the
     * account's bound list is added to the plan directly. A camera that lacks cloud support but
     * can gain it by upgrading is sent to doUpgrade. Any other camera goes through authorization
     * and binding.
     */
    private void bindDevice(final Device device) {

        // If the device is already bound to the account, add it to the plan directly without authorization.
        if (device.getIsBindToAccountDb() && BindDeviceListManager.isAccountBoundListContainDevice(device.getDeviceUidUpperCase())) {
            addDeviceToPlan(device);
        } else {
            if (!device.getIsSupportCloud() && device.getIsCanUpdateToSupportCloud()) {
                // If the device can support cloud after a firmware update, upgrade it first.
                int index = mDevices.indexOf(device);
                doUpgrade(index);
            } else {
                deviceAuthRequest = new DeviceAuthRequest(device.getDeviceUid(),
                        new BaseRequest.Delegate() {
                            @Override
                            public void onConfirm(String data) {
                                if (!mVisible) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(data);//obtain authorization code
                                    String code = jsonObject.getString("code");

                                    // Binding uses the code from the response. Its result goes to
                                    // the shared mBindDeviceCallback, which finds the row from the
                                    // callback's caller, and 30 is passed as the last postAsync
                                    // argument.
                                    device.postAsync(
                                            new Device.DeviceCommand() {
                                                @Override
                                                public int sendCommand() {
                                                    return device.bindAccountJni(code);
                                                }

                                                @Override
                                                public void onFail(BC_DEVICE_STATE_E state, int err) {
                                                    if (!mVisible) {
                                                        return;
                                                    }
                                                    bindFail(AddDeviceItem.BIND_STATUS_FAIL, mDevices.indexOf(device));
                                                }
                                            }, BC_CMD_E.E_BC_CMD_BIND_CLOUD, mBindDeviceCallback, 30);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onReject(int error, String errorStr) {
                                if (!mVisible) {
                                    return;
                                }
                                Log.d(getClass().getName(), "fortest (onReject) --- code = " + error + "" + device.getIsBindToAccountDb());
                                // Only this error code opens a dialog: the "bound by others" one
                                // when the camera is marked bound in its record, and the customer
                                // service one otherwise. Every rejection still marks the row
                                // BIND_STATUS_BINDED rather than BIND_STATUS_FAIL.
                                if (12306 == error) {
                                    if (device != null && device.getIsBindToAccountDb()) {
                                        showHasBeenBoundByOthersDialog();
                                    } else {
                                        showContactCustomerServiceDialog();
                                    }
                                }
                                bindFail(AddDeviceItem.BIND_STATUS_BINDED, mDevices.indexOf(device));
                            }
                        }
                );
                deviceAuthRequest.sendRequestAsync();
                bindLoading(mDevices.indexOf(device));
            }
        }
    }

    /**
     * One delegate serves every bind started by bindDevice, so it identifies the camera from the
     * caller argument, and only a Device caller counts as a success.
     */
    private ICallbackDelegate mBindDeviceCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object caller, int flag) {
            if (!mVisible) {
                return;
            }
            // The changed flag is set even when the caller is not a Device.
            changed = true;
            if (caller instanceof Device) {
                final Device device = (Device) caller;
                int index = mDevices.indexOf(caller);
                if (index >= 0) {
                    onBindSuccess(index);
                }

                // This sets one of the two conditions bindDevice checks before taking the direct
                // addDeviceToPlan path.
                device.setIsBindToAccountDb(true);
                BindDeviceListManager.updateStateOfBindOnSp(device, true);

                // The cloud account fetch is queued through the camera's own post rather than run
                // in this callback.
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        device.getCloudAccountJni();
                    }
                });
            }
        }

        @Override
        public void failCallback(Object caller, int error) {
            if (!mVisible) {
                return;
            }
            // A caller that is no longer in mDevices, for example after a reload, is ignored.
            int index = mDevices.indexOf(caller);
            if (index >= 0) {
                bindFail(AddDeviceItem.BIND_STATUS_FAIL, index);
            }
        }

        @Override
        public void timeoutCallback(Object caller, int error) {
            if (!mVisible) {
                return;
            }
            int index = mDevices.indexOf(caller);
            if (index >= 0) {
                bindFail(AddDeviceItem.BIND_STATUS_FAIL, index);
            }
        }
    };

    /**
     * show has been bound by others dialog
     */
    private void showHasBeenBoundByOthersDialog() {
        // The dialog is built and shown inside a Runnable posted through runOnUiThread, not
        // directly in the calling callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.cloud_store_settings_page_bind_by_others)
                        .setPositiveButton(R.string.common_dialog_ok_button, null)
                        .create();
                mDeleteDialog.show();
            }
        });
    }

    /**
     * run on UI thread
     */
    private void runOnUiThread(Runnable runnable) {
        // Posts to the shared UIHandler instance; this is not Activity.runOnUiThread.
        UIHandler.getInstance().post(runnable);
    }

    /**
     * show contact customer service dialog
     */
    private void showContactCustomerServiceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.cloud_store_settings_page_bind_error)
                        .setPositiveButton(R.string.common_dialog_ok_button, null)
                        .create();
                mDeleteDialog.show();
            }
        });
    }

    /**
     * Clears the adapter and mDevices before anything is fetched, so no stale index stays usable
     * during the reload. The list is requested only after the plan arrives, because filtering
     * needs mPlanBean. For example, a plan for 5 devices that already holds 2 leaves 3 seats.
     */
    @Override
    protected void refreshUi() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        mRecyclerAdapter.loadData(null);
        mDevices.clear();
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean data) {
                mPlanBean = data;
                mSeatsLeft = data.getDeviceQuantity() - data.getDevices().size();
                mTvSeats.setText(String.format("You can add %d devices at most.", mSeatsLeft));
                mTvSeats.setVisibility(View.VISIBLE);
                getListItems();
            }

            @Override
            public void onReject(int error, String errorStr) {
                // When the plan request fails, no device list is requested and the failed state
                // stays shown.
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }).sendRequestAsync();
    }

    @Override
    protected void setWillRefreshOnBack(boolean changed) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBindDeviceListManager != null) {
            mBindDeviceListManager.removeCallback();
        }
    }

    /**
     * Builds the rows from the global device list, keeping only cameras that support cloud or can
     * be upgraded to it. If the account's bound list is empty, every such camera is shown.
     */
    private void getListItems() {
        mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> listItemInfos) {
                List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
                ArrayList<Viewable> items = new ArrayList<>();
                mDevices.clear();
                for (Device device : devices) {
                    if (device.getIsSupportCloud() || device.getIsCanUpdateToSupportCloud()) {

                        if (listItemInfos.isEmpty()) {
                            mDevices.add(device);
                            items.add(convertDevice(device));
                            continue;
                        }
                        // A camera is dropped only when some record matches its upper-case UID,
                        // has status "associated", and the camera is also cloud-bound and listed
                        // in mPlanBean; that match breaks out of the loop. Otherwise it is added
                        // when the last record is reached. For example, with two records that do
                        // not match, the loop reaches i == 1 and adds the camera once.
                        for (int i = 0; i < listItemInfos.size(); i++) {
                            UserDeviceListItemInfo listItemInfo = listItemInfos.get(i);
                            if (listItemInfo.uid.equals(device.getDeviceUidUpperCase())
                                    && "associated".equals(listItemInfo.status)) {
                                if (device.getDBDeviceInfo().getIsCloudBind() &&
                                        mPlanBean != null &&
                                        mPlanBean.getDevices() != null &&
                                        mPlanBean.getDevices().contains(device.getDeviceUidUpperCase())) {
                                    break;
                                }
                            }
                            if (i == listItemInfos.size() - 1) {
                                mDevices.add(device);
                                items.add(convertDevice(device));
                            }
                        }


                    }
                }
                // When no camera qualifies, the adapter stays empty and the ll_container view is
                // shown instead.
                if (!items.isEmpty()) {
                    mRecyclerAdapter.loadData(items);
                } else {
                    findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                }
                mLoadDataView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int code, String message) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });

    }

    /**
     * Cameras that need firmware first get ADD_STATUS_UPGADE and the others get ADD_STATUS_ENABLE.
     * The row's listener is this dialog, so clicks arrive in onClick.
     */
    private Viewable convertDevice(Device device) {
        boolean needUpgrade = !device.getIsSupportCloud() && device.getIsCanUpdateToSupportCloud();

        AddDeviceItem1 item1 = new AddDeviceItem1(device.getDeviceName(), needUpgrade ? AddDeviceItem1.ADD_STATUS_UPGADE : AddDeviceItem1.ADD_STATUS_ENABLE);
        item1.setListener(this);
        return item1;
    }

    /**
     * Sets every row except the given index to disabled, then refreshes the whole adapter once.
     */
    private void disableOtherItems(int index) {
        int itemCount = mRecyclerAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (i != index) {
                AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(i);
                item.setAddStatus(AddDeviceItem1.ADD_STATUS_DISABLE);
            }
        }
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The row is found from the view's tag, and its position in the adapter data equals its
     * position in mDevices because both were filled together.
     */
    @Override
    public void onClick(View view) {
        AddDeviceItem1 item = (AddDeviceItem1) view.getTag();
        int index = mRecyclerAdapter.getData().indexOf(item);
        onItemClick(view, index);
    }
}
