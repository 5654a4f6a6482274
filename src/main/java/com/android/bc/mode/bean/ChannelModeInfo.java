/*
 * Holds one channel's entry in a mode: the device and channel identity, four action states (push,
 * record, sound, email), a setting progress state, and flags for NVR, video loss, permission and
 * selection. The action and setting values are plain ints grouped by IntDef annotations. ModeInfo
 * builds lists of these objects, filters them, compares them field by field through the overloaded
 * equals, and copies them with clone.
 */
package com.android.bc.mode.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChannelModeInfo implements Cloneable{
    /**
     * SOURCE retention means these groups exist only for lint checks; at runtime the setters
     * accept any int.
     */
    @IntDef({SETTING_FAIL, SETTING_SUCCESS, SETTING, SET_DEFAULT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SetState{}
    @IntDef({ACTION_NOT_SET, ACTION_OFF, ACTION_ON, VIDEO_LOSS, NO_ABILITY_STATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionState{}

    /**
     * The setting-state values (0 to 3) overlap the action-state values numerically, e.g.
     * SET_DEFAULT and NO_ABILITY_STATE are both 0, so ModeInfo can compare an action state against
     * SET_DEFAULT.
     */
    public static final int SET_DEFAULT = 0x00;
    public static final int SETTING = 0x01;
    public static final int SETTING_SUCCESS = 0x02;
    public static final int SETTING_FAIL = 0x03;

    /**
     * NO_ABILITY_STATE (0) marks an action the channel cannot perform; ACTION_NOT_SET (3) marks an
     * action it can perform but that the mode leaves alone.
     */
    public static final int ACTION_ON = 0x01;
    public static final int ACTION_OFF = 0x02;
    public static final int ACTION_NOT_SET = 0x03;
    public static final int VIDEO_LOSS = 0X04;
    public static final int NO_ABILITY_STATE = 0X00;


    private String deviceName;
    private int deviceID;
    private String channelName;
    /**
     * Boxed, so ModeInfo compares channel IDs with equals rather than ==, which would compare
     * references for most Integer values.
     */
    private Integer channelID;

    /**
     * Until a setter runs, each action state is 0, which equals NO_ABILITY_STATE.
     */
    private int pushState;
    private int recordState;
    private int soundState;
    private int emailState;

    private int settingState = 0; // 0:not action or default state, 1:setting  2:setting success  3:setting fail
    private boolean isNVRChannel = false;
    private boolean isVideoLoss = false; // is the channel is video loss
    private boolean isHavePermission = true; // some NVR channel not belong to me, so I don't have permission to get or set the data of it
    private boolean isChannelSelected = false;


    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Integer getChannelID() {
        return channelID;
    }

    public void setChannelID(Integer channelID) {
        this.channelID = channelID;
    }

    public int getPushState() {
        return pushState;
    }

    public void setPushState(@ActionState int pushState) {
        this.pushState = pushState;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(@ActionState int recordState) {
        this.recordState = recordState;
    }

    public int getSoundState() {
        return soundState;
    }

    public void setSoundState(@ActionState int soundState) {
        this.soundState = soundState;
    }

    public int getEmailState() {
        return emailState;
    }

    public void setEmailState(@ActionState int emailState) {
        this.emailState = emailState;
    }

    public boolean isNVRChannel() {
        return isNVRChannel;
    }

    public void setIsNVRChannel(boolean NVRChannel) {
        isNVRChannel = NVRChannel;
    }

    public int getSettingState() {
        return settingState;
    }

    public void setSettingState(int settingState) {
        this.settingState = settingState;
    }

    /**
     * True unless all four actions are ACTION_NOT_SET; NO_ABILITY_STATE counts as changed, e.g.
     * push 0 with the other three at 3 returns true.
     */
    public boolean isAnyChanged() {
        boolean isAllNotBeSet = emailState == ACTION_NOT_SET &&
                pushState == ACTION_NOT_SET &&
                soundState == ACTION_NOT_SET &&
                recordState == ACTION_NOT_SET;
        return !isAllNotBeSet;
    }

    public boolean isVideoLoss() {
        return isVideoLoss;
    }

    public void setVideoLoss(boolean videoLoss) {
        isVideoLoss = videoLoss;
    }

    public boolean isHavePermission() {
        return isHavePermission;
    }

    public void setHavePermission(boolean havePermission) {
        isHavePermission = havePermission;
    }

    public boolean isChannelSelected() {
        return isChannelSelected;
    }

    public void setChannelSelected(boolean channelSelected) {
        isChannelSelected = channelSelected;
    }


    /**
     * Compares every field, including selection and settingState. ModeInfo.equals passes a
     * ChannelModeInfo, so this overload is the one chosen there.
     */
    public boolean equals(ChannelModeInfo channelModeInfo) {
        return (this.isNVRChannel == channelModeInfo.isNVRChannel && this.isVideoLoss == channelModeInfo.isVideoLoss
                && this.isHavePermission == channelModeInfo.isHavePermission && this.isChannelSelected == channelModeInfo.isChannelSelected
                && this.settingState == channelModeInfo.settingState && this.deviceName.equals(channelModeInfo.deviceName)
                && this.deviceID == channelModeInfo.deviceID && this.channelName.equals(channelModeInfo.channelName)
                && this.channelID.equals(channelModeInfo.channelID) && this.pushState == channelModeInfo.pushState
                && this.recordState == channelModeInfo.recordState && this.soundState == channelModeInfo.soundState
                && this.emailState == channelModeInfo.emailState);
    }

    /**
     * The field-by-field copy is enough because every field is a primitive, a String or an
     * Integer, and none of these can be changed in place.
     */
    @Override
    public Object clone() {
        ChannelModeInfo newChannelModeInfo = null;
        try {
            newChannelModeInfo = (ChannelModeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newChannelModeInfo;
    }

}
