/*
 * Lists the IPC cameras that support NAS binding and are not yet bound to the current base device,
 * and binds a chosen one to it. onCreate captures the base from the global current device.
 * refreshUi asks the base for its bind info, then filterDevices fills mDevices and the adapter
 * rows in parallel and adds one trailing BindItem. Binding is queued on the base and calls the
 * camera's bindToBaseNasJni with the base's handle.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.deviceList.bean.AddDeviceItem1;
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

public class AddDeviceToBaseDialog extends BaseBindDeviceDialog {
    private Device mBase;

    public AddDeviceToBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
        // This dialog fetches no seat count, so seats start at the largest int.
        mSeatsLeft = Integer.MAX_VALUE;
    }

    @Override
    protected void refreshUi() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        mRecyclerAdapter.loadData(null);
        mDevices.clear();
        getListItems();
    }

    /**
     * Asks the base for its bind records and reads them back through getBasebindInfo once the
     * command succeeds. A failed send, failed reply or timeout shows the failed state.
     */
    private void getListItems() {
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mBase.remoteGetBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int err) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int i) {
                mLoadDataView.setVisibility(View.GONE);
                BaseBindInfoList list = mBase.getBasebindInfo();
                filterDevices(list.getBindInfoList());
            }

            @Override
            public void failCallback(Object o, int i) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object o, int i) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * A camera is left out only when some record has bind status 1 and a UID equal to the
     * camera's, compared with getDeviceUid and case-sensitive. Otherwise it is added when the last
     * record is reached. A null or empty record list admits every qualifying camera. For example,
     * with one record for another UID, j == 0 is the last index and the camera is added.
     */
    private void filterDevices(ArrayList<BaseBindInfo> infoList) {
        ArrayList<Viewable> items = new ArrayList<>();
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);

            if (device.getIsIPCDevice() && device.isSupportNasBind()) {
                if (infoList != null && infoList.size() > 0) {
                    for (int j = 0; j < infoList.size(); j++) {
                        BaseBindInfo info = infoList.get(j);
                        if (info.getiBindStatus() == 1 && info.getcUID().equals(device.getDeviceUid())) {
                            break;
                        }
                        if (j == infoList.size() - 1) {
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
        if (!items.isEmpty()) {
            // The BindItem goes after all camera rows, so adapter positions 0..n-1 still match
            // mDevices.
            items.add(new BindItem(3));
            mRecyclerAdapter.loadData(items);
        } else {
            findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
        }
    }

    private Viewable convertDevice(Device device) {
        return new AddDeviceItem(AddDeviceItem.BIND_STATUS_NONE, AddDeviceItem.BG_STATUS_NORMAL, device.getDeviceName());
    }

    @Override
    protected void setWillRefreshOnBack(boolean changed) {

    }

    @Override
    protected void doUpgrade(int index) {

    }

    @Override
    protected void doBindDevice(int index) {
        bindDevice(mDevices.get(index));
    }

    /**
     * The command runs on the base's queue. A success callback updates the row only when its
     * caller is the base, while failure and timeout mark the row failed whenever the camera is
     * still listed.
     */
    private void bindDevice(final Device device) {
        mBase.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return device.bindToBaseNasJni(mBase.getDeviceHandle());
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E state, int err) {
                        bindFail(AddDeviceItem.BIND_STATUS_FAIL, mDevices.indexOf(device));
                    }
                }, BC_CMD_E.E_BC_CMD_NAS_BIND, new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object param1, int param2) {
                        changed = true;
                        if (param1 == mBase) {
                            int i = mDevices.indexOf(device);
                            if (i >= 0) {
                                AddDeviceItem item = (AddDeviceItem) mRecyclerAdapter.getData().get(i);
                                item.setBgStatus(AddDeviceItem.BG_STATUS_SUCCESS);
                                mRecyclerAdapter.setItem(i, item);
                            }
                        }
                    }

                    @Override
                    public void failCallback(Object param1, int param2) {
                        int i = mDevices.indexOf(device);
                        if (i >= 0) {
                            bindFail(AddDeviceItem.BIND_STATUS_FAIL, i);
                        }
                    }

                    @Override
                    public void timeoutCallback(Object param1, int param2) {
                        int i = mDevices.indexOf(device);
                        if (i >= 0) {
                            bindFail(AddDeviceItem.BIND_STATUS_FAIL, i);
                        }
                    }
                });
        // The loading state is set after queuing, using the camera's current index.
        bindLoading(mDevices.indexOf(device));
    }
}
