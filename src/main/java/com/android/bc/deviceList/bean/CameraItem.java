package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.CameraHolder;

/**
 * One camera (channel) of a base station or recorder row. pirStatus: 0 none, 1 off, 2 on,
 * 3 in progress; batteryStatus codes as in IPCItem, batteryPercentage -1 for no reading.
 */
public class CameraItem implements Viewable {
    public String title;
    public String snapImagePath;
    public String connectStatus;
    public int batteryStatus;
    public int batteryPercentage;
    public boolean isChargeableBattery;
    public boolean isBatteryLowPower;
    public int pirStatus;
    /**
     * Base station cameras have their own settings page; recorder channels get a rename button.
     */
    public boolean isShowSetting;
    public boolean isShowEditName;

    /**
     * Position in the device's camera list and the device row's listener, set when the row binds.
     */
    public int index;
    public DeviceItem.EventListener listener;

    public CameraItem(String title, String snapImagePath, String connectStatus, int batteryStatus,
                      int batteryPercentage, boolean isChargeableBattery, boolean isBatteryLowPower,
                      int pirStatus, boolean isShowSetting, boolean isShowEditName) {
        this.title = title;
        this.snapImagePath = snapImagePath;
        this.connectStatus = connectStatus;
        this.batteryStatus = batteryStatus;
        this.batteryPercentage = batteryPercentage;
        this.isChargeableBattery = isChargeableBattery;
        this.isBatteryLowPower = isBatteryLowPower;
        this.pirStatus = pirStatus;
        this.isShowSetting = isShowSetting;
        this.isShowEditName = isShowEditName;
    }

    @Override
    public int layoutID() {
        return R.layout.camera_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new CameraHolder(itemView);
        }
        return null;
    }
}
