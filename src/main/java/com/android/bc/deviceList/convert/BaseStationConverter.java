/*
 * Turns a base-station Device into list-row data for the device list: a status icon chosen from
 * connection state and password safety, and one CameraItem per available channel carrying PIR,
 * battery and charging fields. It is a single shared instance reached through getsInstance that
 * fills the DeviceConverter hooks. The alarm type and RF status hooks return 0, and configOthers
 * does nothing.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.List;

public class BaseStationConverter extends DeviceConverter{
    /**
     * Created eagerly at class load, and the private constructor keeps this the only instance, so
     * it must hold no per-device state.
     */
    private static BaseStationConverter sInstance = new BaseStationConverter();

    public static BaseStationConverter getsInstance() {
        return sInstance;
    }

    private BaseStationConverter(){

    }



    @Override
    public int configIcon(Device device) {
        // Any state other than open-succeeded, null included, gets the off icon before the
        // password check runs, so the unsafe icon appears only for a connected base.
        if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
            return R.drawable.devicemanager_base_off_icon;
        }
        if(!device.getIsUnsafePassword()){
            return R.drawable.update_device_type_base;
        }else {
            return R.drawable.devicemanager_base_icon_unsafe;
        }
    }

    @Override
    protected void configOthers(DeviceItem item, Device device) {

    }

    @Override
    List<Viewable> configCameras(Device device) {
        CameraItem cameraItem;
        // Declared outside the loop but set on every iteration before use, so no channel inherits
        // the previous channel's value.
        int signLevel=0;

        ArrayList<Viewable> cameras = new ArrayList<>();

        // Channels are visited in the device's sorted order, and the list gets one item per
        // channel in that order; no channels gives an empty list.
        for(Channel channel: device.getAvailableChannelListSorted()){
            String imgPath = channel.getBaseBindingChannelName();//Channel name
            String title = channel.getChannelLiveSnapPath();//SnapPath
            if (channel.getIsVideoLostFromSDK()) {
            }
            // PIR status: 2 = open, 1 = closed, 0 = not available
            if(channel.getDBChannelInfo().getIsBaseChannelPIROpen()){
                signLevel = 2;
            }else {
                signLevel = 1;
            }
            // Missing admin permission or missing RF config support overrides the PIR result with
            // 0, whatever the stored PIR flag says.
            if(!channel.getDevice().getHasAdminPermission()||!channel.getIsSupportChannelRfCfg()) {
                signLevel = 0;
            }
            //battery
            int battery = -1;
            // The percent is read only for a battery camera once the device has ability data;
            // otherwise -1 is passed on.
            if(channel.isBatteryCamera()&& device.isHasAbilityData()) {
                battery = channel.getBatteryPercent();
            }
            // This is read from the camera's own channel.
            int batteryStatus = getBatteryStatus(channel);
            boolean isSupportCharging=channel.getIsChargeableCamera();//Whether to support charging
            boolean isLowPower=channel.isLowPowerNotCharging();//Whether to low battery
            cameraItem = new CameraItem(imgPath,title,"",batteryStatus,battery,isSupportCharging,isLowPower,signLevel,true,false);

            cameras.add(cameraItem);
        }
        return cameras;
    }

    /**
     * Returns 0 when there is no channel, when it has no battery info, or for unlisted
     * charge or adapter codes. For example, charge status 1 with adapter 2 gives 6, and charge
     * status 0 or 2 with adapter 1 gives 3.
     */
    private int getBatteryStatus(Channel channel) {
        int batteryStatus = 0;
        if(channel == null || channel.getBatteryInfo() == null ){
            return batteryStatus;
        }
        // Combines charge status and adapter status of the given channel
        switch (channel.getBatteryInfo().eChargeStatus){
            case 0:
            case 2:
                if(channel.getBatteryInfo().eAdapterStatus == 2){
                    batteryStatus = 4;
                }else if(channel.getBatteryInfo().eAdapterStatus == 1){
                    batteryStatus = 3;
                }
                break;
            case 1:
                if(channel.getBatteryInfo().eAdapterStatus == 2){
                    batteryStatus = 6;
                }else if(channel.getBatteryInfo().eAdapterStatus == 1){
                    batteryStatus = 5;
                }
                break;
            default:
                break;
        }
        return batteryStatus;
    }

    @Override
    int configAlarmType(Device device) {
        return 0;
    }

    @Override
    protected int configRFStatus(Device device) {
        return 0;
    }
}
