package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.DeviceItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Device list row of a base station or a recorder: a header for the device and one CameraItem per
 * available channel, in sorted order.
 */
public class DeviceItem implements Viewable {
    public final int iconRes;
    public final String title;
    public final String connectStatus;
    public List<Viewable> cameras = new ArrayList<>();
    public boolean needMarkExist;
    /**
     * 0 no RF alarm (button hidden); otherwise the kind of RF alarm the device has.
     */
    public int alarmType;
    public int rfStatus;

    private EventListener mEventListener;
    private View.OnClickListener mAddCameraListener;
    private View.OnClickListener mRfButtonListener;

    public DeviceItem(int iconRes, String title, String connectStatus) {
        this.iconRes = iconRes;
        this.title = title;
        this.connectStatus = connectStatus;
    }

    @Override
    public int layoutID() {
        return R.layout.device_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new DeviceItemHolder(itemView);
        }
        return null;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Only base stations get one; it shows the add-camera row under the cameras.
     */
    public View.OnClickListener getAddCameraListener() {
        return mAddCameraListener;
    }

    public void setAddCameraListener(View.OnClickListener addCameraListener) {
        mAddCameraListener = addCameraListener;
    }

    public View.OnClickListener getRfButtonListener() {
        return mRfButtonListener;
    }

    public void setRfButtonListener(View.OnClickListener rfButtonListener) {
        mRfButtonListener = rfButtonListener;
    }

    /**
     * The index is the camera's position in cameras.
     */
    public interface EventListener {
        void onHeaderClick(View v);

        void onDeviceSettingClick(View v);

        void onCameraSettingClick(View v, int index);

        void onCameraPlayButtonClick(View v, int index);

        void onCameraPirButtonClick(View v, int index);

        void onCameraEditNameClick(View v, int index);
    }
}
