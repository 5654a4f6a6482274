/*
 * Shows a toggle for each device that supports smart home and is bound to the account (by its own
 * flag or the account's bound list), rebuilt each time the page shows. mDevices and the adapter
 * rows are filled together, so index i is the same device in both, and each toggle's tag is the
 * device uid. Turning a toggle on first enables signature login on the device through postAsync,
 * then sends SetSmartHomeRequest; turning it off only sends the request. Every failure path flips
 * the toggle back and clears its busy state.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart home per device: a switch for each device of this phone that is bound to the account and
 * supports it. Turning it on first opens signature login on the device, then tells the cloud with
 * the device's smart home values; turning it off only tells the cloud.
 */
public class SmartHomeFragment extends BCFragment {
    private BCRemoteRecyclerAdapter mAdapter;
    private final List<Device> mDevices = new ArrayList<>();
    private View mEmptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.smart_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setTitle(R.string.res_smart_home);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEmptyView = view.findViewById(R.id.ll_container);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BCRemoteRecyclerAdapter(null);
        mAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean value, Bundle data) {
                // Matches the event tag against device uids without stopping at the first match,
                // so every device with that uid is set.
                for (int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i).getDeviceUid().equals(tag)) {
                        setSmartHome(i, value);
                    }
                }
            }
        });
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Cleared together with the rebuilt rows to keep indexes aligned.
        mDevices.clear();
        List<Viewable> items = new ArrayList<>();
        for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
            if (device.getIsSupportSmartHome() && (device.getIsBindToAccountDb()
                    || BindDeviceListManager.isAccountBoundListContainDevice(device.getDeviceUid()))) {
                mDevices.add(device);
                items.add(new ToggleItem(device.getDeviceUid(), device.getDeviceName(), device.getIsSmartHomeOpen(), false));
            }
        }
        mAdapter.loadData(items);
        mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private void setSmartHome(final int index, final boolean enable) {
        final Device device = mDevices.get(index);
        // The row is marked busy before any call and stays so until the cloud answers or a failure
        // resets it.
        setProcessing(index, true);
        if (!enable) {
            sendToCloud(index, false);
            return;
        }
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.setSignatureLoginCfgJni(true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int ret) {
                onSetFailed(index);
            }
        }, BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // Records signature login as on once the device accepts, then goes on to the
                // cloud.
                device.setIsSignatureOpenDb(true);
                sendToCloud(index, true);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                onSetFailed(index);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                onSetFailed(index);
            }
        });
    }

    private void sendToCloud(final int index, final boolean enable) {
        final Device device = mDevices.get(index);
        int[] values = SmartHomeAbilityBean.getUiValues(device);
        // A null from getUiValues stops before any request and reverts the switch.
        if (values == null) {
            onSetFailed(index);
            return;
        }
        new SetSmartHomeRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                // The toggle already shows the new state, so success only records it and clears
                // busy.
                device.setIsSmartHomeOpenOnCloud(enable);
                setProcessing(index, false);
            }

            @Override
            public void onReject(int errorCode, String message) {
                onSetFailed(index);
            }
        }, device.getDeviceUid(), enable, values).sendRequestAsync();
    }

    /**
     * The switch goes back to where it was.
     */
    private void onSetFailed(int index) {
        // Replies can arrive after the view is gone or the rows were rebuilt shorter; those are
        // dropped.
        if (getView() == null || index >= mAdapter.getData().size()) {
            return;
        }
        ToggleItem item = (ToggleItem) mAdapter.getData().get(index);
        // Negates the row's toggled value to undo the tap.
        item.setIsToggled(!item.isToggled());
        // setProcessing writes the item back, which also redraws the flipped toggle.
        setProcessing(index, false);
        Utility.showToast(R.string.common_setting_info_failed);
    }

    private void setProcessing(int index, boolean isProcessing) {
        if (getView() == null || index >= mAdapter.getData().size()) {
            return;
        }
        ToggleItem item = (ToggleItem) mAdapter.getData().get(index);
        item.setProcessing(isProcessing);
        // Replacing the row makes the adapter redraw it with the new busy state.
        mAdapter.setItem(index, item);
    }
}
