/*
 * Feeds the storage page's list with one HddInfoConfigItem per disk. The disk list is read from
 * the app-wide edit device on every call instead of being kept as a copy. getCount, getItem and
 * getView each fetch it again, so a refresh after the device's list is replaced shows the new
 * disks. A tap on a row's format control goes to the listener with the disk's index.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.util.ArrayList;

/**
 * Rows of the storage page, one HddInfoConfigItem per disk of the edited device. The list is read
 * on every refresh, so notifyDataSetChanged shows a list the page has just replaced.
 */
public class RemoteDeviceHDDAdapter extends BaseAdapter {

    /**
     * Told which disk's format control was tapped; hddIndex is the row position, which is also the
     * index in the device's disk list.
     */
    public interface OnFormatClick {
        void onFormatClick(int hddIndex, View view);
    }

    private final Context mContext;
    private OnFormatClick mOnFormatClick;

    public RemoteDeviceHDDAdapter(Context context) {
        mContext = context;
    }

    public void setOnFormatClick(OnFormatClick onFormatClick) {
        mOnFormatClick = onFormatClick;
    }

    private ArrayList<HDDInfo> getHddList() {
        Device device = GlobalAppManager.getInstance().getEditDevice();
        return device == null ? null : device.getHDDList();
    }

    @Override
    public int getCount() {
        ArrayList<HDDInfo> list = getHddList();
        // No edit device, or no list, counts as zero rows, so the list shows nothing instead of
        // failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return getHddList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HddInfoConfigItem item = convertView instanceof HddInfoConfigItem
                ? (HddInfoConfigItem) convertView : new HddInfoConfigItem(mContext);
        HDDInfo hdd = getHddList().get(position);
        HddInfoConfigItem.HddItemData data = new HddInfoConfigItem.HddItemData();
        // The device reports sizes in GB; the row scales them for display.
        data.capacity = (long) hdd.getHDDCapacity();
        data.free = (long) hdd.getHDDFreeSpace();
        data.shouldFormat = hdd.getIsShouldFormat();
        data.name = hdd.getHDDLabel();
        data.showTopPanel = true;
        item.setData(data);
        // The listener is set again on every bind, so a recycled row reports the position it now
        // shows, not the one it was built for.
        item.onSelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnFormatClick != null) {
                    mOnFormatClick.onFormatClick(position, v);
                }
            }
        });
        return item;
    }
}
