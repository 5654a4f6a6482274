/*
 * Holds what one camera row in the device list shows: snapshot path, title, connection text, login
 * and battery state, PIR switch state, network type and signal strength, plus account, cloud and
 * smart-home flags. Most fields are public and mutable, but battery percentage, network type and
 * signal strength are final and set once by the constructor. getDefaultInstance builds a
 * placeholder row from a Device and checks whether that device is bound to the cloud account.
 * Clicks on the row's controls are reported through ItemClickListener.
 */
package com.android.bc.deviceList.bean;

import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.IpcItemHolder;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class IPCItem implements Viewable {
    public static final int PIR_DISPLAY_HIDE = 0;
    /**
     * This {@code pirStatus} means the button is not open.
     */
    public static final int PIR_DISPLAY_CLOSE = 1;
    /**
     * This {@code pirStatus} means the button is open.
     */
    public static final int PIR_DISPLAY_OPEN = 2;
    public static final int PIR_DISPLAY_PROGRESS = 3;
    public static final int BATTERY_DISPLAY_HIDE = 0;
    public static final int BATTERY_DISPLAY_ADAPTER_IDLE = 3;
    public static final int BATTERY_DISPLAY_SOLAR_IDLE = 4;
    public static final int BATTERY_DISPLAY_ADAPTER_CHARGING = 5;
    public static final int BATTERY_DISPLAY_SOLAR_CHARGING = 6;

    public boolean isAccount;
    public boolean isCloud;
    public boolean isSmartHome;
    public boolean needMarkExist;
    public String snapImagePath;
    public int isLoginSuccess;
    public int batteryStatus;
    public String title;
    public String connectStatus;
    public int pirStatus;
    public final int batteryPercentage;
    public boolean isChargeableBattery;
    public boolean isBatteryLowPower;
    public ItemClickListener listener;
    public final int networkType;
    public final int signalStrength;

    public IPCItem(String snapImagePath, int isLoginSuccess, int batteryStatus, int batteryPercentage
            , boolean isChargeable, boolean isBatteryLowPower, String title, String connectStatus
            , int pirStatus, int networkType, int signalStrength
            ) {
        this.snapImagePath = snapImagePath;
        this.isLoginSuccess = isLoginSuccess;
        this.batteryStatus = batteryStatus;
        this.title = title;
        this.connectStatus = connectStatus;
        this.pirStatus = pirStatus;
        this.batteryPercentage = batteryPercentage;
        this.isChargeableBattery = isChargeable;
        this.isBatteryLowPower = isBatteryLowPower;
        this.networkType = networkType;
        this.signalStrength = signalStrength;
    }

    @Override
    public int layoutID() {
        return R.layout.recycle_item_ipc;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID() == layoutID) {
            return new IpcItemHolder(itemView);
        }
        return null;
    }

    public static IPCItem getDefaultInstance(Device device) {
        // Starts from a blank state. There is no snapshot, and login and battery status are 0.
        // Battery percentage, network type and signal strength are all -1. The battery is neither
        // chargeable nor low. The connection text is the closed-state string and the PIR control
        // is hidden. A null or empty device name falls back to Device.getDefaultDeviceName().
        IPCItem ipcItem = new IPCItem(null, 0, 0, -1, false, false,
                                      TextUtils.isEmpty(device.getDeviceName())
                                              ? Device.getDefaultDeviceName()
                                              : device.getDeviceName(),
                                      BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED.getStateString(),
                                      PIR_DISPLAY_HIDE, -1, -1
        );

        // isAccount is true only when cloud is enabled and the bound list is non-null and contains
        // this device's UID. A null list counts as not bound, and contains is never called on it.
        List<String> boundList = BindDeviceListManager.getCloudBoundDeviceList();
        boolean isAccount = AccountManager.getInstance().isCloudEnabled()
                && (boundList != null && boundList.contains(device.getDeviceUid()));
        ipcItem.isAccount = isAccount;
        return ipcItem;
    }

    /**
     * Both are member-less annotations with source retention, so the compiler drops them and they
     * have no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PirDisPlay {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryDisplay {
    }

    /**
     * Each callback receives the view that was clicked.
     */
    public interface ItemClickListener {
        void onPirClick(View pirView);

        void onEitClick(View eitView);

        void onPlayButtonClick(View playButtonView);

        void onSettingButtonClick(View settingButtonView);
    }
}
