/*
 * Builds one IPCItem row for a single-channel camera from its Device, reading channel data from
 * the channel at unsorted index 0. When that channel is missing, a default item carrying only the
 * status subtitle is returned. Otherwise the snapshot path, online flag, battery status and level,
 * PIR code, mobile signal and cloud-account flags are gathered and passed to the item. Helper
 * methods map raw device and channel values to the small integer codes the item expects.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.MobileNetworkInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.List;

public class IPCConverter implements Converter {

    private static IPCConverter sInstance = new IPCConverter();

    public static IPCConverter getsInstance() {
        return sInstance;
    }

    private IPCConverter(){

    }


    @Override
    public Viewable convertDevice(Device device) {
        IPCItem item;

        Channel channel = device.getChannelAtIndexUnsorted(0);

        if(channel == null){

            //Create a default item to show the device status.
            item = IPCItem.getDefaultInstance(device);
            item.connectStatus = getSubtitle(device);

        }else {
            String imgPath = channel.getChannelLiveSnapPath();

            int batteryStatus = getBatteryStatus(device);

            int batteryLevel;
            // -1 marks an unknown level, used for non-battery devices and for devices without
            // ability data.
            if(device.isBatteryDevice() && device.isHasAbilityData()){
                batteryLevel = channel.getBatteryPercent();
            }else{
                batteryLevel = -1;
            }
            // For these two P2P types a reading from 1 to 5 percent is shown as 0, so 4 becomes 0
            // while 6 stays 6; 0 and -1 are left untouched.
            if ((device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_2
                    || device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_PRO)
                    && (batteryLevel > 0 && batteryLevel <= 5)) {
                batteryLevel = 0;
            }

            String deviceName = device.getDeviceName();

            String subTitle = getSubtitle(device);

            int isPIROpen = configPirStatus(device);
            boolean isCharging = channel.getIsChargeableCamera();
            boolean isLowPower = channel.isLowPowerNotCharging();


            int signal = 0;
            int type = 0;
            // Signal and network mode are filled only for the GO type with mobile info present;
            // otherwise both stay 0, and a null mode also gives type 0.
            if(device.mMobileNetworkInfo != null && device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO){
                signal = device.mMobileNetworkInfo.iSignalLevel;
                MobileNetworkInfo.BC_3G4G_MODE_E modeE = device.mMobileNetworkInfo.eMode;
                type = modeE!=null?modeE.getValue():0;
            }
            item = new IPCItem(imgPath,
                    device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED?1:0,
                    batteryStatus,
                    batteryLevel,
                    isCharging,
                    isLowPower,
                    deviceName,
                    subTitle,
                    isPIROpen,
                    type,
                    signal);
            List<String> cloudList = BindDeviceListManager.getCloudBoundDeviceList();
            // A device counts as account-bound only if its UID is in the cloud bound list, and a
            // null list means unbound. The smart-home and cloud flags both require this flag, so
            // they are false for unbound devices.
            item.isAccount = (cloudList != null) && cloudList.contains(device.getDeviceUid());
            item.isSmartHome = item.isAccount && device.getIsSmartHomeOpen();
            item.isCloud = item.isAccount && device.getDBDeviceInfo().getIsCloudServiceActive();
        }
        return item;
    }

    /**
     * Get PIR status from device.
     * @param device device
     * @return 2 = open, 1 = closed, 0 = not available
     */
    private int configPirStatus(Device device) {
        int isPIROpen = 0;
        // The PIR code is computed only for battery devices when the user has admin permission;
        // every other device reports 0.
        if(device.isBatteryDevice()&& device.getHasAdminPermission()) {
            boolean isSupport = device.getIsSupportRf();
            Boolean isOpen = device.getDBDeviceInfo().getIsRfAlarmOpen();
            isPIROpen = isSupport?(isOpen?2 : 1): 0;
        }
        return isPIROpen;
    }

    /**
     * get subtitle
     *
     * @return subtitle
     */
    private String getSubtitle(Device device) {
        BC_DEVICE_STATE_E connectState = device.getDeviceState();
        // A missing state is treated as closed, so the final getStateString call always has a
        // state to use.
        if (connectState == null) {
            connectState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
        }
        // The default-credential branch must come before the plain password-error branch because
        // both match the password-error state. Battery devices are asked for a password only, and
        // others for username and password.
        if (connectState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED && device.getIsShowSetupWizard()) {
            return Utility.getResString(R.string.common_not_init);
        } else if(connectState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR
                && device.isDeviceUsernamePasswordDefault()){
            if(device.isBatteryDevice()){
                return Utility.getResString(R.string.devices_page_device_status_input_password);
            }else {
                return Utility.getResString(R.string.devices_page_device_status_input_username_and_password);
            }
        }else if(connectState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR){
            if(device.isBatteryDevice()){
                return Utility.getResString(R.string.common_login_passowrd_error);
            }else {
                return Utility.getResString(R.string.devices_page_device_status_username_psw_error);
            }
        }
        return connectState.getStateString();
    }

    private int getBatteryStatus(Device device) {
        // Combines channel 0's charging flag and plug-in type. Plug-in 2 gives 4, or 6 while
        // charging, and plug-in 1 gives 3, or 5 while charging. Any other plug-in type, or no
        // channel, gives 0.
        int areStatus = 0;
        Channel channel = device.getChannelAtIndexUnsorted(0);
        if(channel != null){
            int areValue = channel.getBatteryPluginType();
            if (channel.mIsCharging) {
                if (areValue == 2) {
                    areStatus = 6;
                } else if (areValue == 1) {
                    areStatus = 5;
                }
            } else {
                if (areValue == 2) {
                    areStatus = 4;
                } else if (areValue == 1) {
                    areStatus = 3;
                }
            }
        }

        return areStatus;
    }
}
