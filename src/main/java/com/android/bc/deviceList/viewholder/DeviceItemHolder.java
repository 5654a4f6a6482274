/*
 * Binds a DeviceItem to a header plus a nested list of its cameras, which has its own adapter. A
 * full bind builds a new row list: each camera is stamped with its index and the device's event
 * listener, then an add-camera row follows if the item has a listener for it. A payload bind
 * replaces only one camera row when its index fits both the item and the adapter; otherwise it
 * falls back to a full bind. Either way the payload is recycled at the end.
 */
package com.android.bc.deviceList.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddCameraItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Device list row of a base station or recorder: the device header over its cameras, plus the
 * add-camera row for a base station. A payload naming one camera rebinds only that camera.
 */
public class DeviceItemHolder extends AbsViewHolder<DeviceItem> implements View.OnClickListener {
    private final View mHeader;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final View mRfButton;
    private final View mSettingButton;
    private final View mExistMark;
    /**
     * Created once per holder and reused: each full bind reloads its whole list, and each payload
     * bind replaces one row of it.
     */
    private final BCRecyclerAdapter mCameraAdapter;
    private DeviceItem mData;

    public DeviceItemHolder(View itemView) {
        super(itemView);
        mHeader = getView(R.id.device_header);
        mIcon = (ImageView) getView(R.id.device_icon);
        mTitle = (TextView) getView(R.id.device_title);
        mSubtitle = (TextView) getView(R.id.device_subtitle);
        mRfButton = getView(R.id.device_rf_button);
        mSettingButton = getView(R.id.device_setting);
        mExistMark = getView(R.id.device_exist_mark);
        RecyclerView cameras = (RecyclerView) getView(R.id.device_cameras);
        cameras.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // Nested scrolling is off, so only the outer list scrolls.
        cameras.setNestedScrollingEnabled(false);
        mCameraAdapter = new BCRecyclerAdapter(null);
        cameras.setAdapter(mCameraAdapter);
        mHeader.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
    }

    @Override
    public void bindViewData(DeviceItem data) {
        bindHeader(data);
        List<Viewable> rows = new ArrayList<>();
        for (int i = 0; i < data.cameras.size(); i++) {
            rows.add(prepareCamera(data, i));
        }
        // The tip differs between a device with no cameras and one that has some, and the device
        // title is formatted into it.
        if (data.getAddCameraListener() != null) {
            String text = String.format(Utility.getResString(data.cameras.isEmpty()
                    ? R.string.devices_page_add_camera_to_device_tip
                    : R.string.devices_page_add_camera_to_base_tip), data.title);
            rows.add(new AddCameraItem(data.getAddCameraListener(), text));
        }
        mCameraAdapter.loadData(rows);
    }

    @Override
    public void bindViewData(DeviceItem data, Payload payload) {
        // Trace: index 2 with 3 cameras and 4 adapter rows (3 cameras plus the add row) replaces
        // row 2 only. An index of -1, or an adapter shorter than the index, rebuilds the whole
        // list.
        int index = payload.getChannelSortedIndex();
        if (index >= 0 && index < data.cameras.size()
                && mCameraAdapter.getItemCount() > index) {
            // The header is rebound on the partial path as well, so its status and RF state follow
            // the same item.
            bindHeader(data);
            mCameraAdapter.setItem(index, prepareCamera(data, index));
        } else {
            bindViewData(data);
        }
        // Recycled on both paths, so the payload must not be used after this call.
        payload.recycleUnchecked();
    }

    /**
     * Modifies the shared camera item itself, which is how CameraHolder.onClick knows the camera's
     * index and listener. A row that is not a CameraItem is returned unchanged.
     */
    private Viewable prepareCamera(DeviceItem data, int index) {
        Viewable camera = data.cameras.get(index);
        if (camera instanceof CameraItem) {
            ((CameraItem) camera).index = index;
            ((CameraItem) camera).listener = data.getEventListener();
        }
        return camera;
    }

    private void bindHeader(DeviceItem data) {
        // Set here so that onClick always uses the item whose header was bound last.
        mData = data;
        mIcon.setImageResource(data.iconRes);
        mTitle.setText(data.title);
        mSubtitle.setVisibility(TextUtils.isEmpty(data.connectStatus) ? View.GONE : View.VISIBLE);
        mSubtitle.setText(data.connectStatus);
        // INVISIBLE rather than GONE keeps the mark's space, so the header layout does not shift.
        mExistMark.setVisibility(data.needMarkExist ? View.VISIBLE : View.INVISIBLE);
        // The RF button is shown only for a device with an RF alarm.
        mRfButton.setVisibility(data.alarmType != 0 ? View.VISIBLE : View.GONE);
        // Selected only when rfStatus is above 1: 2 is selected, while 0 and 1 are not.
        mRfButton.setSelected(data.rfStatus > 1);
        // Replaced on every bind, so a recycled button never keeps the previous device's listener.
        mRfButton.setOnClickListener(data.getRfButtonListener());
    }

    @Override
    public void onClick(View v) {
        if (mData == null || mData.getEventListener() == null) {
            return;
        }
        if (v == mHeader) {
            mData.getEventListener().onHeaderClick(v);
        } else if (v == mSettingButton) {
            mData.getEventListener().onDeviceSettingClick(v);
        }
    }
}
