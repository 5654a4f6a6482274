/*
 * Renders one camera row: title, a snapshot loaded from a local file, connection state with a
 * spinning progress view, PIR toggle, battery and network indicators, and three badge icons. A
 * full bind runs initData and then initListener. A Payload bind refreshes only the section picked
 * by its view type and then recycles the payload. The rotation animator is created lazily in
 * setConnectStatus and shared with endAnimation, so the owner can stop it. Clicks on four child
 * views go to the item's ItemClickListener, captured at bind time.
 */
package com.android.bc.deviceList.viewholder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.DLBatteryView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class IpcItemHolder extends AbsViewHolder<IPCItem> implements View.OnClickListener,
        AnimateHolder {

    private TextView title;
    private TextView subTitle;
    private LinearLayout pirStatus;
    private ImageView snapShot;
    private TextView pirTv;
    private ImageView pirIm;
    private View pirMask;
    private DLBatteryView dlBatteryView;
    private ImageView batteryStatus;

    private View configBtn;
    private View imEdit;
    private View imSnapProgress;
    private View header;

    //连接状态动画
    private ObjectAnimator objectAnimator;
    //电池电量
    private ImageView dryBatteryPower;
    //网络一类型
    private ImageView ivNetworkType;
    //信号强度
    private ImageView ivSignalStrength;
    private LinearLayout mLlSignal;
    /**
     * Assigned only when a bound item carries a non-null listener, so a later bind without one
     * keeps the earlier listener.
     */
    IPCItem.ItemClickListener listener = null;
    private LinearLayout mLlBattery;
    private View mLlMarlExist;
    private ImageView mImAccount;
    private ImageView mImCloud;
    private ImageView mImSmartHome;

    public IpcItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * initData fills every section before initListener registers this holder on the four clickable
     * children.
     */
    @Override
    public void bindViewData(final IPCItem data) {
        initData(data);
        initListener(data);
    }

    @Override
    public void bindViewData(final IPCItem data, Payload payload) {
        // View type codes: 0 is the title, 1 the connection state, 2 the snapshot reload, 3 the
        // PIR block and 5 the battery block. Any other code, 4 included, changes nothing but still
        // recycles the payload.
        switch (payload.getViewType()) {
            case 0:
                title.setText(data.title);
                break;
            case 1:
                setConnectStatus(data);
                break;
            case 2:
                // post queues the image load on the view's UI thread to run after this bind
                // returns, instead of running it inline.
                snapShot.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage("file://" + data.snapImagePath,
                                IpcItemHolder.this.snapShot,
                                DISPLAY_IMAGE_OPTION, null);
                    }
                });
                break;
            case 3:
                setPirView(data);
                break;
            case 5:
                setDLBatteryView(data);
                break;
            default:
                break;
        }
        // The payload is recycled after every branch, so neither this method nor its caller may
        // read it afterwards.
        payload.recycleUnchecked();
    }

    /**
     * Rotates the given view from 0 to 360 degrees every 1000 ms at constant speed, restarting
     * endlessly until end() is called.
     */
    private void initAnim(View v) {
        objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * connectStatus is compared against two state strings. Open-succeeded hides the spinner and
     * subtitle and clears the tint. Opening shows and starts the spinner. Any other string stops
     * the spinner but still shows the status as the subtitle. Both non-success branches darken the
     * snapshot only when its file exists on disk.
     */
    private void setConnectStatus(IPCItem data) {
        String status = data.connectStatus;
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getStateString().equals(status)) {
            if (objectAnimator != null) {
                objectAnimator.end();
            }
            imSnapProgress.setVisibility(View.GONE);
            // An alpha of 0 makes the black overlay fully transparent, so the snapshot shows
            // untinted.
            snapShot.setColorFilter(Color.argb(0, 0, 0, 0));
            subTitle.setVisibility(View.GONE);
        } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING.getStateString().
                equals(status)) {
            imSnapProgress.setVisibility(View.VISIBLE);
            // The animator is built on the first opening state and targets imSnapProgress; later
            // calls reuse it.
            if (objectAnimator == null){
                initAnim(imSnapProgress);
            }
            objectAnimator.start();

            // Color.argb(170, 0, 0, 0) lays black at 170/255, about two thirds opacity, over a
            // real snapshot. Without a file the filter is cleared so the placeholder image is not
            // darkened.
            if (!TextUtils.isEmpty(data.snapImagePath) &&
                    new File(data.snapImagePath).exists()) {
                snapShot.setColorFilter(Color.argb(170, 0, 0, 0));
            } else {
                snapShot.clearColorFilter();
            }
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(status);
        } else {
            // end() jumps the rotation to its final 360 degrees, which looks the same as the
            // resting 0, then stops the repeats.
            if (objectAnimator != null) {
                objectAnimator.end();
            }
            imSnapProgress.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.snapImagePath) &&
                    new File(data.snapImagePath).exists()) {
                snapShot.setColorFilter(Color.argb(170, 0, 0, 0));
            } else {
                snapShot.clearColorFilter();
            }
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(status);
        }
    }

    /**
     * With a null listener nothing is registered, and children keep any click listener set by an
     * earlier bind of this recycled holder.
     */
    private void initListener(IPCItem data) {
        IPCItem.ItemClickListener listener = data.listener;
        if (listener != null) {
            this.listener = listener;
            configBtn.setOnClickListener(this);
            pirStatus.setOnClickListener(this);
            snapShot.setOnClickListener(this);
            imEdit.setOnClickListener(this);
        }
    }

    private void initData(final IPCItem data) {
        // INVISIBLE rather than GONE keeps the marker's space in the layout when it is hidden.
        mLlMarlExist.setVisibility(data.needMarkExist ? View.VISIBLE : View.INVISIBLE);
        setGoNetworkView(data);
        setDLBatteryView(data);
        // A null connectStatus skips the state update, leaving spinner, tint and subtitle as the
        // previous bind set them.
        if (data.connectStatus != null) {
            setConnectStatus(data);
        }
        if (data.title != null) {
            title.setText(data.title);
        }
        snapShot.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage("file://" + data.snapImagePath,
                        IpcItemHolder.this.snapShot,
                        DISPLAY_IMAGE_OPTION, null);
            }
        });
        setPirView(data);
        mImAccount.setVisibility(data.isAccount ? View.VISIBLE : View.GONE);
        mImCloud.setVisibility(data.isCloud ? View.VISIBLE : View.GONE);
        mImSmartHome.setVisibility(data.isSmartHome ? View.VISIBLE : View.GONE);

    }

    /**
     * Signal levels 1 to 5 each pick a strength drawable, and any other value hides the icon.
     * Network types 1 to 3 each pick a mobile icon, and others hide it.
     */
    private void setGoNetworkView(IPCItem data) {
        ivSignalStrength.setVisibility(View.VISIBLE);
        switch (data.signalStrength) {
            case 1:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_1);
                break;
            case 2:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_2);
                break;
            case 3:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_3);
                break;
            case 4:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_4);
                break;
            case 5:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_5);
                break;
            default:
                ivSignalStrength.setVisibility(View.GONE);
                break;
        }

        ivNetworkType.setVisibility(View.VISIBLE);
        switch (data.networkType) {
            case 1:
                ivNetworkType.setImageResource(R.drawable.mobile_g2);
                break;
            case 2:
                ivNetworkType.setImageResource(R.drawable.mobile_g3);
                break;
            case 3:
                ivNetworkType.setImageResource(R.drawable.mobile_g4);
                break;
            default:
                ivNetworkType.setVisibility(View.GONE);
                break;
        }
        // The container is shown if at least one child is visible. For example, signalStrength 3
        // with networkType 0 shows only the strength icon inside a visible container.
        mLlSignal.setVisibility(
                ivNetworkType.getVisibility() != View.GONE
                        || ivSignalStrength.getVisibility() != View.GONE ?
                        View.VISIBLE : View.GONE);
    }

    /**
     * Off and on set border, icon and text color. The progress state only raises the mask over
     * whatever look the previous state left. Any other value hides the whole PIR block.
     */
    private void setPirView(IPCItem data) {
        switch (data.pirStatus) {
            case IPCItem.PIR_DISPLAY_CLOSE://PIR OFF
                pirStatus.setVisibility(View.VISIBLE);
                pirMask.setVisibility(View.GONE);
                pirStatus.setBackgroundResource(R.drawable.home_pir_boder);
                pirIm.setImageResource(R.drawable.home_pir_off);
                pirTv.setTextColor(Utility.getResColor(R.color.gray_text));
                break;
            case IPCItem.PIR_DISPLAY_OPEN://PIR ON
                pirStatus.setVisibility(View.VISIBLE);
                pirMask.setVisibility(View.GONE);
                pirStatus.setBackgroundResource(R.drawable.home_pir_div);
                pirIm.setImageResource(R.drawable.home_pir_on);
                pirTv.setTextColor(Utility.getResColor(R.color.white));
                break;
            case IPCItem.PIR_DISPLAY_PROGRESS://PIR disable
                pirStatus.setVisibility(View.VISIBLE);
                pirMask.setVisibility(View.VISIBLE);
                break;
            default://NO PIR
                pirStatus.setVisibility(View.GONE);
                pirMask.setVisibility(View.GONE);
                break;
        }
        // A disabled view does not fire click listeners, so PIR taps are ignored only while the
        // progress state is shown.
        pirStatus.setEnabled(data.pirStatus != IPCItem.PIR_DISPLAY_PROGRESS);
    }



    /**
     * Rechargeable devices use the percentage view plus a charge-source icon, and other devices
     * use the dry-battery icon. A negative percentage hides the battery indicator in both cases.
     * An unknown batteryStatus value leaves the source icon and charge animation as they were.
     */
    private void setDLBatteryView(IPCItem data) {
        if (data.isChargeableBattery) {
            if (data.batteryPercentage >= 0) {
                dlBatteryView.setVisibility(View.VISIBLE);
                dlBatteryView.setBatteryPercentage(data.batteryPercentage);
                switch (data.batteryStatus) {
                    case IPCItem.BATTERY_DISPLAY_HIDE://Not Charging
                        batteryStatus.setVisibility(View.GONE);
                        dlBatteryView.stopChargingAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_ADAPTER_IDLE:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_adapter);
                        dlBatteryView.stopChargingAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_SOLAR_IDLE:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_solar);
                        dlBatteryView.stopChargingAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_ADAPTER_CHARGING:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_adapter);
                        dlBatteryView.startChargeAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_SOLAR_CHARGING:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_solar);
                        dlBatteryView.startChargeAnimation();
                        break;
                    default:
                        break;

                }
            } else {
                dlBatteryView.setVisibility(View.GONE);
                batteryStatus.setVisibility(View.GONE);
            }

            // For rechargeable devices the dry-battery icon is always hidden.
            dryBatteryPower.setVisibility(View.GONE);
            // The wrapper collapses only when both the percentage view and the source icon are
            // GONE.
            mLlBattery.setVisibility(
                    batteryStatus.getVisibility() == View.GONE &&
                            dlBatteryView.getVisibility() == View.GONE
                            ? View.GONE : View.VISIBLE);
        } else {
            // For non-rechargeable devices the percentage is only tested for being non-negative.
            // Its value is not shown, and isBatteryLowPower alone picks the low or enough icon.
            mLlBattery.setVisibility(View.GONE);
            if (data.batteryPercentage >= 0) {
                boolean isLowBattery = data.isBatteryLowPower;
                dryBatteryPower.setImageResource(isLowBattery ?
                        R.drawable.device_list_dry_battery_low_power :
                        R.drawable.device_list_dry_battery_enough_power);
                dryBatteryPower.setVisibility(View.VISIBLE);
            } else {
                dryBatteryPower.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All child views are looked up once per holder. FIT_XY stretches the snapshot to fill its
     * view, ignoring aspect ratio.
     */
    private void initView() {
        imSnapProgress = getView(R.id.im_snapshot_progress);
        imEdit = getView(R.id.im_edit_device);
        header = getView(R.id.rv_header);
        configBtn = getView(R.id.recycle_item_config);
        subTitle = (TextView) getView(R.id.recycle_item_subtitle);
        title = (TextView) getView(R.id.recycle_item_title);
        snapShot = (ImageView) getView(R.id.recycle_item_snapshot);
        snapShot.setScaleType(ImageView.ScaleType.FIT_XY);
        batteryStatus = (ImageView) getView(R.id.recycle_item_battery_status);
        dlBatteryView = (DLBatteryView) getView(R.id.recycle_item_battery);
        dryBatteryPower = (ImageView) getView(R.id.dry_battery_img);
        pirStatus = (LinearLayout) getView(R.id.recycle_item_pir_status);
        pirTv = (TextView) getView(R.id.pir_tv);
        pirIm = (ImageView) getView(R.id.pir_im);
        pirMask = getView(R.id.pir_mask);

        ivNetworkType = (ImageView) getView(R.id.recycle_item_network_type);
        ivSignalStrength = (ImageView) getView(R.id.recycle_item_signal_strength);
        mLlSignal = (LinearLayout) getView(R.id.ll_signal);
        mLlBattery = (LinearLayout) getView(R.id.ll_battery);
        mLlMarlExist = getView(R.id.ll_exist);
        mImAccount = (ImageView) getView(R.id.im_account);
        mImCloud = (ImageView) getView(R.id.im_cloud);
        mImSmartHome = (ImageView) getView(R.id.im_smart_home);
    }




    /**
     * Children are matched by identity. Every callback receives the whole row view mItemView, not
     * the tapped child.
     */
    @Override
    public void onClick(View v) {
        if (v == configBtn) {
            listener.onSettingButtonClick(mItemView);
        } else if (v == snapShot) {
            listener.onPlayButtonClick(mItemView);
        } else if (v == pirStatus) {
            listener.onPirClick(mItemView);
        } else if (v == imEdit) {
            listener.onEitClick(mItemView);
        }
    }

    /**
     * Does nothing if no opening state ever created the animator.
     */
    @Override
    public void endAnimation() {
        if (objectAnimator != null) {
            objectAnimator.end();
        }
    }
}
