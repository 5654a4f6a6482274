/*
 * Describes one entry in a device-adding list by name, add status and an optional error message,
 * drawn with the second add-device layout and its AddDeviceHolder1. Status and error can change
 * after construction, and a click listener can be attached for the holder to fetch.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.AddDeviceHolder1;

public class AddDeviceItem1 implements Viewable {
    public static final int ADD_STATUS_ENABLE = 0;
    public static final int ADD_STATUS_DISABLE = 1;
    public static final int ADD_STATUS_ADDED = 2;
    public static final int ADD_STATUS_UPGADE = 3;
    public static final int ADD_STATUS_PROGRESS = 4;

    private String name;
    private String error;
    private int addStatus;

    /**
     * Null until setListener is called; getLisenter returns it unchanged.
     */
    private View.OnClickListener li;

    public void setError(String error) {
        this.error = error;
    }

    public void setAddStatus(int addStatus) {
        this.addStatus = addStatus;
    }

    /**
     * Leaves error null; only the three-argument constructor sets it at creation.
     */
    public AddDeviceItem1(String mName, int addStatus) {
        this.name = mName;
        this.addStatus = addStatus;
    }

    public AddDeviceItem1(String mName, String mError, int addStatus) {
        this.name = mName;
        this.error = mError;
        this.addStatus = addStatus;
    }

    @Override
    public int layoutID() {
        return R.layout.add_device_item1;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID() == layoutID) {
            return new AddDeviceHolder1(itemView);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getError() {
        return error;
    }

    public int getAddStatus() {
        return addStatus;
    }

    public View.OnClickListener getLisenter() {
        return li;
    }

    public void setListener(View.OnClickListener li) {
        this.li = li;
    }
}
