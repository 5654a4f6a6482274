package com.android.bc.deviceList;

import com.android.bc.deviceList.bean.Viewable;

import java.util.List;

/**
 * Adapter of the device list. HeaderRecyclerView puts its header row in front, so a row's place
 * in the view is shifted past the header.
 */
public class DeviceListRecyclerAdapter extends BCRecyclerAdapter {
    private static final int HEADER_COUNT = 1;

    public DeviceListRecyclerAdapter(List<? extends Viewable> data) {
        super(data);
    }

    @Override
    protected int toAdapterPosition(int index) {
        return index + HEADER_COUNT;
    }
}
