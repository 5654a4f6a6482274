/*
 * Copies the global device list into mDevices and builds one ReorderItem row per device name, so
 * mDevices and the adapter's data share positions. An ItemTouchHelper lets rows be dragged up or
 * down, and each onMove swaps the same two positions in both lists. The first edit-mode listener
 * only goes back. The second writes the order to preferences, has DeviceManager sort by it, then
 * goes back.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.ReorderItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders the device list: the devices by name, dragged into place after a long press. Save keeps
 * the order, as the device ids joined by '-', under SHARE_FILE_KEY_DEVICE_ORDER; cancel drops it.
 */
public class ReorderDevicesFragment extends BCFragment {
    /**
     * A copy of the global list, so dragging changes nothing outside this screen until saveOrder
     * runs; position i here is row i in the adapter.
     */
    private final List<Device> mDevices = new ArrayList<>();
    private BCRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reorder_devices_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.reorder_nav);
        mBCNavigationBar.setTitle(R.string.sidebar_settings_page_device_order);
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrder();
                onBackPressed();
            }
        });

        // Cleared first so that a view created again does not append the devices twice.
        mDevices.clear();
        mDevices.addAll(GlobalAppManager.getInstance().getDeviceList());
        List<ReorderItem> items = new ArrayList<>();
        for (Device device : mDevices) {
            items.add(new ReorderItem(device.getDeviceName()));
        }
        mAdapter = new BCRecyclerAdapter(items);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.reorder_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        // Drag flags UP | DOWN and swipe flags 0: rows move only vertically and cannot be swiped
        // away.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                moveDevice(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Returning true tells the helper the move happened, so the drag continues from
                // the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
    }

    /**
     * The rows and the devices behind them move together.
     */
    private void moveDevice(int from, int to) {
        // Both lists get the same swap, so the device at a position always matches the name shown
        // there.
        Collections.swap(mDevices, from, to);
        Collections.swap(mAdapter.getData(), from, to);
        mAdapter.notifyItemMoved(from, to);
    }

    private void saveOrder() {
        List<String> ids = new ArrayList<>();
        for (Device device : mDevices) {
            ids.add(String.valueOf(device.getDeviceId()));
        }
        // E.g. devices with ids 3, 7 and 12 in this order give "3-7-12"; an empty list gives "".
        String order = TextUtils.join("-", ids);
        Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_DEVICE_ORDER, order);
        // The same string is handed on, so the app's device list is resorted as well as stored.
        DeviceManager.getInstance().sortByOrder(order);
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
