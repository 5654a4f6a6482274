package com.android.bc.deviceconfig;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

/**
 * A device list action waiting on the device's login, kept so it can be replayed after the user
 * fixes the login. Codes: 0/1 PIR on/off, 2 preview channel, 3 preview device, 4-6 RF modes,
 * 7 disarm, 8 add camera, 9/10 channel PIR on/off.
 */
public class Operation {
    private final Device mDevice;
    private final int mChannelIndex;
    private final int mOperation;
    private final Viewable mItem;

    public Operation(Device device, int channelIndex, int operation) {
        this(device, channelIndex, operation, null);
    }

    public Operation(Device device, int channelIndex, int operation, Viewable item) {
        mDevice = device;
        mChannelIndex = channelIndex;
        mOperation = operation;
        mItem = item;
    }

    public Device getDevice() {
        return mDevice;
    }

    public int getChannelIndex() {
        return mChannelIndex;
    }

    public int getOperation() {
        return mOperation;
    }

    /**
     * The list item the action started from, or null.
     */
    public Viewable getItem() {
        return mItem;
    }
}
