/*
 * Describes a mode as a list of per-channel action settings plus an image index and a name. The
 * static factories read the device list from the DeviceManager singleton and create one
 * ChannelModeInfo per channel, with each action set to ACTION_NOT_SET when the device or channel
 * supports it and NO_ABILITY_STATE otherwise. getNotVideoLossModeInfo and getWasSetModeInfo remove
 * entries from this object's own list and return this; a caller that needs the unfiltered list
 * must clone first. getCurrentEditModeInfo lays a saved mode over a freshly built list, and the
 * load-state methods track each channel's setting progress in its settingState.
 */
package com.android.bc.mode.bean;

import android.util.Log;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;

import java.util.ArrayList;
import java.util.Iterator;

public class ModeInfo implements Cloneable {

    private ArrayList<ChannelModeInfo> channelModeInfoList;
    private int imageResourceIndex;
    private String modeName;

    /**
     * Mode-wide load state; it has no link to the per-channel settingState.
     */
    private int loadState = 0;

    /**
     * Keeps the given list itself, not a copy, so later changes through either reference are
     * shared.
     */
    public ModeInfo(ArrayList<ChannelModeInfo> channelModeInfoList, int imageResourceIndex, String modeName) {
        this.channelModeInfoList = channelModeInfoList;
        this.imageResourceIndex = imageResourceIndex;
        this.modeName = modeName;
    }

    /**
     * Builds a blank mode from channels that can be configured: devices without ability data or
     * admin permission are skipped, and so are video-loss channels.
     */
    public static ModeInfo getCreateModeInfo() {
        ArrayList<Device> allDevice = DeviceManager.getInstance().getDeviceListWithoutBase();
        ArrayList<ChannelModeInfo> channelModeInfoArrayList = new ArrayList<>();
        for (Device device : allDevice) {
            //pick out the suitable channel to arrayList
            if (!device.isHasAbilityData() || !device.getHasAdminPermission()) {
                // devices without ability data or admin permission are not shown
                continue;
            }
            ArrayList<Channel> channelArrayList = device.getChannelListUnsorted();
            for (Channel channel : channelArrayList) {
                if (channel.getIsVideoLossDb()) {
                    // When the channel is video loss, it will not be shown in the list
                    continue;
                }
                ChannelModeInfo channelModeInfo = new ChannelModeInfo();
                // A device with more than one channel is treated as an NVR, so a one-channel
                // device gives false.
                if (device.getChannelCount() > 1) {
                    channelModeInfo.setIsNVRChannel(true);
                } else {
                    channelModeInfo.setIsNVRChannel(false);
                }
                channelModeInfo.setChannelSelected(false);
                channelModeInfo.setDeviceName(device.getDeviceName());
                channelModeInfo.setDeviceID(device.getDeviceId());
                channelModeInfo.setChannelName(channel.getChannelName());
                channelModeInfo.setChannelID(channel.getChannelId());
                // Push is offered only when the device supports push and is an IPC device; if
                // either is false, push is NO_ABILITY_STATE.
                if (device.getIsSupportPush() && device.getIsIPCDevice()) {
                    channelModeInfo.setPushState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setPushState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                if (channel.isSupportAudioAlarmToggle()) {
                    channelModeInfo.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setSoundState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                if (getIsRecordUsable(device)) {
                    channelModeInfo.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setRecordState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                if (getIsEmailUsable(device, channel)) {
                    channelModeInfo.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setEmailState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                channelModeInfoArrayList.add(channelModeInfo);
            }
        }
        // A new mode starts at image index 0 with an empty name, and every channel starts
        // unselected.
        return new ModeInfo(channelModeInfoArrayList, 0, "");
    }

    // this function is used for create all mode info without any limit
    public static ModeInfo getAllModeInfoWithoutAnyLimit(){
        // Same per-channel setup as getCreateModeInfo, but without the ability, permission and
        // video-loss filters, so every channel of every device is included.
        ArrayList<Device> allDevice = DeviceManager.getInstance().getDeviceListWithoutBase();
        ArrayList<ChannelModeInfo> channelModeInfoArrayList = new ArrayList<>();
        for (Device device : allDevice) {
            ArrayList<Channel> channelArrayList = device.getChannelListUnsorted();
            for (Channel channel : channelArrayList) {
                ChannelModeInfo channelModeInfo = new ChannelModeInfo();
                if (device.getChannelCount() > 1) {
                    channelModeInfo.setIsNVRChannel(true);
                } else {
                    channelModeInfo.setIsNVRChannel(false);
                }
                channelModeInfo.setChannelSelected(false);
                channelModeInfo.setDeviceName(device.getDeviceName());
                channelModeInfo.setDeviceID(device.getDeviceId());
                channelModeInfo.setChannelName(channel.getChannelName());
                channelModeInfo.setChannelID(channel.getChannelId());
                if (device.getIsSupportPush() && device.getIsIPCDevice()) {
                    channelModeInfo.setPushState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setPushState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                if (channel.isSupportAudioAlarmToggle()) {
                    channelModeInfo.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setSoundState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                if (getIsRecordUsable(device)) {
                    channelModeInfo.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setRecordState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                if (getIsEmailUsable(device, channel)) {
                    channelModeInfo.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setEmailState(ChannelModeInfo.NO_ABILITY_STATE);
                }
                channelModeInfoArrayList.add(channelModeInfo);
            }
        }
        return new ModeInfo(channelModeInfoArrayList, 0, "");
    }
    
    /**
     * Recording is offered when the device supports either record schedule configuration or PIR
     * configuration.
     */
    private static boolean getIsRecordUsable(Device device) {
        boolean isShowSchedule = device.getIsSupportRecordScheduleConfig();
        boolean isShowPir = device.getIsSupportPirCfg();
        boolean isShowRecordingTog = isShowSchedule || isShowPir;

        return isShowRecordingTog;
    }

    /**
     * && binds tighter than ||, so the last term is emailTask && IPC. Combined with isMdDevice,
     * the result is true when the device has PIR, the channel supports motion, or the device is an
     * IPC with email task support.
     */
    private static boolean getIsEmailUsable(Device device, Channel channel) {
        return device.getIsSupportPirCfg() || isMdDevice(device, channel)
                || device.isSupportEmailTask() && device.getIsIPCDevice();
    }

    /**
     * True only for a motion-capable channel on a device that is not an IPC with email task
     * support; that IPC case is covered by the last term of getIsEmailUsable instead.
     */
    private static boolean isMdDevice(Device device, Channel channel) {

        boolean isSmartDevice = false;
        if (channel.getIsSupportMotion()) {
            if (device.getIsIPCDevice() && device.isSupportEmailTask()) {
                isSmartDevice = false;
            } else {
                isSmartDevice = true;
            }
        }
        return isSmartDevice;
    }

    /**
     * Removes, in place, the entries whose channel now reports video loss, looking up each device
     * again by ID; it returns this, not a copy.
     */
    public ModeInfo getNotVideoLossModeInfo() {
        Iterator<ChannelModeInfo> iterator = channelModeInfoList.iterator();
        while (iterator.hasNext()){
            ChannelModeInfo channelModeInfo = iterator.next();
            Device currentDevice = DeviceManager.getInstance().getDeviceByDeviceID(channelModeInfo.getDeviceID());
            Log.d(getClass().toString(), "getNotVideoLossModeInfo: + id = "+channelModeInfo.getDeviceID());
            // The stored channel ID is passed as the unsorted-list lookup key for the device.
            Channel channel = currentDevice.getChannelAtIndexUnsorted(channelModeInfo.getChannelID());
            if (channel.getIsVideoLossDb()){
                iterator.remove();
            }
        }
        return this;
    }

    public ArrayList<ChannelModeInfo> getChannelModeInfoList() {
        return channelModeInfoList;
    }

    public int getImageResIndex() {
        return imageResourceIndex;
    }

    public void setImageResIndex(int mImageRes) {
        this.imageResourceIndex = mImageRes;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String name) {
        this.modeName = name;
    }

    /**
     * Removes, in place, every channel that sets none of its four actions, then returns this.
     */
    public ModeInfo getWasSetModeInfo() {
        Iterator<ChannelModeInfo> iterator = channelModeInfoList.iterator();
        while (iterator.hasNext()) {
            ChannelModeInfo channelModeInfo = iterator.next();
            // An action counts as not set if it is ACTION_NOT_SET or 0; 0 is both SET_DEFAULT and
            // NO_ABILITY_STATE, so unsupported actions also count as not set.
            boolean isPushNotBeSet = channelModeInfo.getPushState() == ChannelModeInfo.ACTION_NOT_SET || channelModeInfo.getPushState() == ChannelModeInfo.SET_DEFAULT;
            boolean isRecordNotBeSet = channelModeInfo.getRecordState() == ChannelModeInfo.ACTION_NOT_SET || channelModeInfo.getRecordState() == ChannelModeInfo.SET_DEFAULT;
            boolean isSoundNotBeSet = channelModeInfo.getSoundState() == ChannelModeInfo.ACTION_NOT_SET || channelModeInfo.getSoundState() == ChannelModeInfo.SET_DEFAULT;
            boolean isEmailNotBeSet = channelModeInfo.getEmailState() == ChannelModeInfo.ACTION_NOT_SET || channelModeInfo.getEmailState() == ChannelModeInfo.SET_DEFAULT;
            if (isPushNotBeSet && isRecordNotBeSet && isSoundNotBeSet && isEmailNotBeSet) {
                iterator.remove();
            }
        }
        return this;
    }

    /*
     * Get the latest device list and support action list
     * and then set the channels checked status and action states equal to each other
     */
    public ModeInfo getCurrentEditModeInfo() {
        // Starts from a fresh filtered list, so channels in this mode that are no longer eligible
        // drop out, and newly eligible channels keep their blank defaults.
        ModeInfo allDeviceModeInfo = ModeInfo.getCreateModeInfo();
        allDeviceModeInfo.setImageResIndex(this.getImageResIndex());
        allDeviceModeInfo.setModeName(this.getModeName());
        // Nested scan over both lists; it does not stop at a match, so every fresh entry with the
        // same device and channel ID gets the saved values.
        for (ChannelModeInfo currentModeChannelModeInfo : this.getChannelModeInfoList()) {
            for (ChannelModeInfo allDeviceChannelModeInfo : allDeviceModeInfo.getChannelModeInfoList()) {
                if (currentModeChannelModeInfo.getDeviceID() == allDeviceChannelModeInfo.getDeviceID() &&
                        currentModeChannelModeInfo.getChannelID().equals(allDeviceChannelModeInfo.getChannelID())) {
                    // The saved action states overwrite whatever the fresh capability check chose,
                    // including NO_ABILITY_STATE.
                    allDeviceChannelModeInfo.setPushState(currentModeChannelModeInfo.getPushState());
                    allDeviceChannelModeInfo.setRecordState(currentModeChannelModeInfo.getRecordState());
                    allDeviceChannelModeInfo.setSoundState(currentModeChannelModeInfo.getSoundState());
                    allDeviceChannelModeInfo.setEmailState(currentModeChannelModeInfo.getEmailState());
                    allDeviceChannelModeInfo.setChannelSelected(currentModeChannelModeInfo.isChannelSelected());
                }
            }
        }

        return allDeviceModeInfo;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    // 0-> channel load state not set  1->channel load state setting   2->channel load state setting success    3->channel load state setting failed
    public void setChannelLoadState(Channel channel, int state) {
        // Updates only the first entry with a matching device ID and channel ID; if none matches,
        // nothing changes.
        if (channelModeInfoList != null) {
            for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
                if (channelModeInfo.getDeviceID() == channel.getDeviceId() && channelModeInfo.getChannelID().equals(
                        channel.getChannelId())) {
                    channelModeInfo.setSettingState(state);
                    break;
                }
            }
        } else {
            Log.e(getClass().getName(), "(setChannelLoadState) --- channelModeInfoList is null");
        }
    }

    /**
     * Looks up the settingState of the entry that matches by device ID and channel ID.
     */
    public int getChannelLoadState(Channel channel) {
        if (channelModeInfoList != null && channel != null){
            for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
                if (channelModeInfo.getDeviceID() == channel.getDeviceId() && channelModeInfo.getChannelID().equals(
                        channel.getChannelId())) {
                    return channelModeInfo.getSettingState();
                }
            }
        } else {
            Log.e(getClass().getName(), "(getChannelLoadState) --- channelModeInfoList is null");
        }
        // Returns 3, the value of SETTING_FAIL, when the list or channel is null or when no entry
        // matches.
        return 3;
    }

    /**
     * True as soon as any channel has email ACTION_ON; an empty list gives false.
     */
    public boolean isEmailSet(){
        boolean isSetEmail = false;
        for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
            if (ChannelModeInfo.ACTION_ON == channelModeInfo.getEmailState()){
                isSetEmail = true;
                break;
            } else {
                isSetEmail = false;
            }
        }
        return isSetEmail;
    }

    /**
     * Deep-copies the channel list so that changes to the copy's entries do not affect this mode;
     * the scalar fields come from super.clone.
     */
    @Override
    public Object clone() {
        ModeInfo newModeInfo = null;
        try {
            newModeInfo = (ModeInfo) super.clone();
            newModeInfo.channelModeInfoList = new ArrayList<>();
            for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
                ChannelModeInfo newChannelModeInfo = (ChannelModeInfo) channelModeInfo.clone();
                // Skips any entry whose clone came back null, so the copy could be shorter than
                // the source.
                if (newChannelModeInfo != null)
                    newModeInfo.channelModeInfoList.add(newChannelModeInfo);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newModeInfo;
    }

    /**
     * Compares the image index, the name, then the entries in order, so the same channels in a
     * different order are not equal.
     */
    public boolean equals(ModeInfo modeInfo) {
        if (this.imageResourceIndex != modeInfo.imageResourceIndex) {
            return false;
        }

        if (!this.modeName.equals(modeInfo.modeName)) {
            return false;
        }

        if (this.channelModeInfoList.size() != modeInfo.channelModeInfoList.size()) {
            return false;
        }

        for (int i = 0; i < this.channelModeInfoList.size(); i++) {
            if (!this.channelModeInfoList.get(i).equals(modeInfo.channelModeInfoList.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * True if at least one channel is selected; an empty list gives false.
     */
    public boolean isSelectAnyChannel(){
        boolean isSetAnyChannel = false;
        for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
            if (channelModeInfo.isChannelSelected()){
                isSetAnyChannel = true;
                break;
            }
        }
        return isSetAnyChannel;
    }
}
