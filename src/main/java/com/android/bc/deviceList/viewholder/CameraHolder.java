/*
 * Binds a CameraItem to one camera row and sends the row's taps back through the item's own
 * listener, together with the index the item carries. bindViewData stores the item in mData, and
 * onClick reads that field later, so a tap always reports the item bound last. The payload
 * overload ignores the payload and rebinds everything. The PIR and battery parts are reset from
 * the item on every bind, and the snapshot is loaded afterwards through a post to the snapshot
 * view, using the shared no-cache options.
 */
package com.android.bc.deviceList.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.DLBatteryView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.CameraItem;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One camera of a device row: snapshot (tap to play), name, state, PIR switch, battery, and the
 * settings or rename button. Taps go to the device row's listener with the camera's index.
 */
public class CameraHolder extends AbsViewHolder<CameraItem> implements View.OnClickListener {
    /**
     * Each view is looked up once through getView in the constructor and then kept for the
     * holder's lifetime.
     */
    private final ImageView mSnapshot;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final View mPirButton;
    private final ImageView mPirIm;
    private final View mSettingButton;
    private final View mEditButton;
    private final DLBatteryView mBatteryView;
    private final ImageView mBatteryStatus;
    private final ImageView mDryBattery;
    /**
     * Null until the first bind; onClick ignores taps while it is null.
     */
    private CameraItem mData;

    public CameraHolder(View itemView) {
        super(itemView);
        mSnapshot = (ImageView) getView(R.id.camera_snapshot);
        mTitle = (TextView) getView(R.id.camera_title);
        mSubtitle = (TextView) getView(R.id.camera_subtitle);
        mPirButton = getView(R.id.camera_pir);
        mPirIm = (ImageView) getView(R.id.camera_pir_im);
        mSettingButton = getView(R.id.camera_setting);
        mEditButton = getView(R.id.camera_edit_name);
        mBatteryView = (DLBatteryView) getView(R.id.camera_battery);
        mBatteryStatus = (ImageView) getView(R.id.camera_battery_status);
        mDryBattery = (ImageView) getView(R.id.camera_dry_battery);
        // FIT_XY stretches the snapshot to fill the view whatever its aspect ratio.
        mSnapshot.setScaleType(ImageView.ScaleType.FIT_XY);
        mSnapshot.setOnClickListener(this);
        mPirButton.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
    }

    @Override
    public void bindViewData(final CameraItem data) {
        mData = data;
        mTitle.setText(data.title);
        // A null or empty connectStatus hides the subtitle, so the row takes no space for it.
        mSubtitle.setVisibility(TextUtils.isEmpty(data.connectStatus) ? View.GONE : View.VISIBLE);
        mSubtitle.setText(data.connectStatus);
        mSettingButton.setVisibility(data.isShowSetting ? View.VISIBLE : View.GONE);
        mEditButton.setVisibility(data.isShowEditName ? View.VISIBLE : View.GONE);
        setPirView(data);
        setBatteryView(data);
        // The load is posted to the snapshot view's queue rather than run inline. If the row is
        // rebound first, both posted loads run in order, so the later item's load is requested
        // last.
        mSnapshot.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(
                        TextUtils.isEmpty(data.snapImagePath) ? null : "file://" + data.snapImagePath,
                        mSnapshot, DISPLAY_IMAGE_OPTION, null);
            }
        });
    }

    @Override
    public void bindViewData(CameraItem data, Payload payload) {
        bindViewData(data);
    }

    /**
     * 0 hides the switch, 1 off, 2 on, 3 in progress (shown but not clickable). The selected flag
     * tells the listener the current state.
     */
    private void setPirView(CameraItem data) {
        // Trace for pirStatus 3: the switch is visible, not selected, disabled, dimmed to 0.4,
        // with the border background and the off icon. For 2 it is selected, enabled, uses the
        // filled background and the on icon.
        mPirButton.setVisibility(data.pirStatus == 0 ? View.GONE : View.VISIBLE);
        mPirButton.setSelected(data.pirStatus == 2);
        mPirButton.setEnabled(data.pirStatus != 3);
        mPirButton.setAlpha(data.pirStatus == 3 ? 0.4f : 1f);
        mPirButton.setBackgroundResource(data.pirStatus == 2 ? R.drawable.home_pir_div
                : R.drawable.home_pir_boder);
        mPirIm.setImageResource(data.pirStatus == 2 ? R.drawable.home_pir_on : R.drawable.home_pir_off);
    }

    /**
     * Same display as a battery camera's own row: level and power source for rechargeable
     * batteries, a low or enough icon for dry ones, nothing without a reading.
     */
    private void setBatteryView(CameraItem data) {
        // All three battery views are hidden first, so a recycled holder never keeps the previous
        // camera's battery display.
        mBatteryView.setVisibility(View.GONE);
        mBatteryStatus.setVisibility(View.GONE);
        mDryBattery.setVisibility(View.GONE);
        // A negative percentage means there is no reading, so all three stay hidden.
        if (data.batteryPercentage < 0) {
            return;
        }
        if (data.isChargeableBattery) {
            mBatteryView.setVisibility(View.VISIBLE);
            mBatteryView.setBatteryPercentage(data.batteryPercentage);
            // Statuses 3 to 6 show a source icon. 4 and 6 show solar and 3 and 5 show the adapter.
            // 5 and 6 also animate, so 6 gives the solar icon with the charge animation, and 3
            // gives the adapter icon without it.
            boolean isSolar = data.batteryStatus == 4 || data.batteryStatus == 6;
            boolean isCharging = data.batteryStatus == 5 || data.batteryStatus == 6;
            if (data.batteryStatus >= 3 && data.batteryStatus <= 6) {
                mBatteryStatus.setVisibility(View.VISIBLE);
                mBatteryStatus.setImageResource(isSolar ? R.drawable.go_devicelist_solar
                        : R.drawable.go_devicelist_adapter);
            }
            if (isCharging) {
                mBatteryView.startChargeAnimation();
            } else {
                // The animation is stopped explicitly, so a view recycled from a charging camera
                // does not keep animating.
                mBatteryView.stopChargingAnimation();
            }
        } else {
            mDryBattery.setVisibility(View.VISIBLE);
            mDryBattery.setImageResource(data.isBatteryLowPower
                    ? R.drawable.device_list_dry_battery_low_power
                    : R.drawable.device_list_dry_battery_enough_power);
        }
    }

    @Override
    public void onClick(View v) {
        if (mData == null || mData.listener == null) {
            return;
        }
        // The clicked view is matched by identity against the four views that were given this
        // listener in the constructor.
        if (v == mSnapshot) {
            mData.listener.onCameraPlayButtonClick(v, mData.index);
        } else if (v == mPirButton) {
            mData.listener.onCameraPirButtonClick(v, mData.index);
        } else if (v == mSettingButton) {
            mData.listener.onCameraSettingClick(v, mData.index);
        } else if (v == mEditButton) {
            mData.listener.onCameraEditNameClick(v, mData.index);
        }
    }
}
