/*
 * Holds the display state of one row in a device-adding list: a background status, a bind status,
 * a device name and optional chosen text. The row is drawn with the add-device layout, and
 * ObtainViewHolderIfMatch returns an AddDeviceHolder only for that layout ID and null for any
 * other. The two status fields are linked, because marking the background as a success clears the
 * bind status.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.AddDeviceHolder;

public class AddDeviceItem implements Viewable {
    public static final int BG_STATUS_NORMAL = 0;
    public static final int BG_STATUS_SUCCESS = 1;
    public static final int BG_STATUS_SELECTED = 2;
    public static final int BG_STATUS_SELECTED_LOADING = 3;

    public static final int BIND_STATUS_NONE = 0;
    public static final int BIND_STATUS_FAIL = 1;
    public static final int BIND_STATUS_UPGRADE = 2;
    public static final int BIND_STATUS_BINDED = 3;

    private int bindStatus;
    private int bgStatus;
    private String deviceName;
    /**
     * Null until setChosenText is called, since no constructor takes it.
     */
    private String chosenText;

    public AddDeviceItem(int bindStatus, int bgStatus, String deviceName) {
        this.bindStatus = bindStatus;
        this.bgStatus = bgStatus;
        this.deviceName = deviceName;
    }

    @Override
    public int layoutID() {
        return R.layout.add_device_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID() == layoutID) {
            return new AddDeviceHolder(itemView);
        }
        return null;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public int getBgStatus() {
        return bgStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * A success background wipes any bind result. An item holding BIND_STATUS_FAIL (1) that
     * receives BG_STATUS_SUCCESS (1) ends with bindStatus BIND_STATUS_NONE (0). Any other
     * background value leaves bindStatus as it was.
     */
    public void setBgStatus(int status) {
        bgStatus = status;
        if (status == BG_STATUS_SUCCESS) {
            bindStatus = BIND_STATUS_NONE;
        }
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getChosenText() {
        return chosenText;
    }

    public void setChosenText(String chosenText) {
        this.chosenText = chosenText;
    }
}
