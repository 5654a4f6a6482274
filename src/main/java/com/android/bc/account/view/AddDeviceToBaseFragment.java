/*
 * Lists the IPC devices that support NAS binding and are not yet bound to the current base, then
 * binds the rows the user selects. refreshUi clears the adapter and mDevices and fetches the
 * base's bind info. filterDevices then refills both in the same order, so an adapter row index
 * equals its device's index in mDevices. doBindDevices walks those indexes and calls bindDevice
 * for each selected row; bindDevice posts one bind command and updates that row and the button as
 * its callbacks arrive.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.deviceList.bean.BindItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceToBaseFragment extends BaseBindDeviceFragment {
    /**
     * Null until onActivityCreated reads the current device; the bind-info query and every bind
     * command are posted through it.
     */
    private Device mBase;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSeatsLeft = Integer.MAX_VALUE;
    }

    @Override
    protected void setWillRefreshOnBack(boolean isWillRefresh) {

    }

    @Override
    protected void refreshUi() {
        // Both the adapter and mDevices are emptied before the query, so stale rows cannot fall
        // out of step with the devices that filterDevices adds back.
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        mRecyclerAdapter.loadData(null);
        mDevices.clear();

        getListItems();
    }

    private void getListItems() {
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mBase.remoteGetBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int ret) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mLoadDataView.setVisibility(View.GONE);
                BaseBindInfoList baseBindInfo = mBase.getBasebindInfo();
                filterDevices(baseBindInfo.getBindInfoList());
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * Keeps each device that is an IPC, supports NAS binding, and matches no entry with status 1
     * and the same UID. Example with two entries: if entry 1 has status 1 and the device's UID, j
     * reaches 1 and the loop breaks before the j == size - 1 check, so the device is skipped. With
     * no match, j reaches 1 without a break and the device is added. A null or empty list keeps
     * every such device.
     */
    private void filterDevices(ArrayList<BaseBindInfo> baseBindInfoList) {
        ArrayList<Viewable> items = new ArrayList<>();
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device.getIsIPCDevice() && device.isSupportNasBind()) {
                if (baseBindInfoList != null && baseBindInfoList.size() > 0) {
                    int j;
                    for (j = 0; j < baseBindInfoList.size(); j++) {
                        BaseBindInfo bindInfo = baseBindInfoList.get(j);
                        if (bindInfo.getiBindStatus() == 1) {
                            if (bindInfo.getcUID().equals(device.getDeviceUid())) break;
                        }
                        // Adding only at the last index means a device is added at most once, and
                        // only after every entry failed to match.
                        if (j == baseBindInfoList.size() - 1) {
                            mDevices.add(device);
                            items.add(convertDevice(device));
                        }
                    }
                } else {
                    mDevices.add(device);
                    items.add(convertDevice(device));
                }
            }
        }

        // A trailing BindItem follows the device rows, so the adapter holds mDevices.size() + 1
        // items. When no device qualifies, the adapter stays empty and ll_container is shown
        // instead.
        if (!items.isEmpty()) {
            items.add(new BindItem(0));
            mRecyclerAdapter.loadData(items);
            refreshCountText();
        } else {
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
            }
        }
    }

    private Viewable convertDevice(Device device) {
        return new AddDeviceItem(AddDeviceItem.BIND_STATUS_NONE, AddDeviceItem.BG_STATUS_NORMAL, device.getDeviceName());
    }

    @Override
    protected void doUpgrade(final int version) {

    }

    @Override
    protected void doBindDevices() {
        AddDeviceItem item;
        // Reset here, then raised once per selected row, so it counts the bind requests sent in
        // this pass.
        unhandledRequestCount = 0;
        // The loop stops at mDevices.size(), before the trailing BindItem, so each cast reaches a
        // device row whose index matches its device.
        for (int i = 0; i < mDevices.size(); ++i) {
            item = (AddDeviceItem) mRecyclerAdapter.getData().get(i);
            if (item.getBgStatus() == AddDeviceItem.BG_STATUS_SELECTED) {
                bindDevice(mDevices.get(i));
                unhandledRequestCount++;
            }
        }
    }

    private void bindDevice(final Device device) {
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.bindToBaseNasJni(mBase.getDeviceHandle());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int ret) {
                setButtonItem(0);
                bindFail(AddDeviceItem.BIND_STATUS_FAIL, mDevices.indexOf(device));
            }
        }, BC_CMD_E.E_BC_CMD_NAS_BIND, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // changed is set on any success reply, but the row and the button are updated only
                // when the reply's object is the base itself.
                changed = true;
                if (callbackObj == mBase) {
                    AddDeviceItem item;

                    int index = mDevices.indexOf(device);
                    if (index >= 0) {
                        item = (AddDeviceItem) mRecyclerAdapter.getData().get(index);
                        item.setBgStatus(AddDeviceItem.BG_STATUS_SUCCESS);
                        mRecyclerAdapter.setItem(index, item);
                        refreshCountText();
                    }

                    if (isAllSuccess()) {
                        setButtonItem(1);
                    } else {
                        setButtonItem(0);
                    }
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                setButtonItem(0);
                // indexOf gives -1 when device is no longer in mDevices, and then no row is marked
                // failed.
                int index = mDevices.indexOf(device);
                if (index >= 0) {
                    bindFail(AddDeviceItem.BIND_STATUS_FAIL, index);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                setButtonItem(0);
                int index = mDevices.indexOf(device);
                if (index >= 0) {
                    bindFail(AddDeviceItem.BIND_STATUS_FAIL, index);
                }
            }
        });

        // These run right after posting, so the row shows loading and the button shows state 2
        // until a callback replaces it. A failure sets 0; a success sets 1 only when isAllSuccess
        // holds, and 0 otherwise.
        bindLoading(mDevices.indexOf(device));
        setButtonItem(2);
    }

}
