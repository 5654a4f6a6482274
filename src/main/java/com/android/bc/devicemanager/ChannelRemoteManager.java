/*
 * Keeps one channel's motion, alarm-task, OSD, image, LED and encode settings as plain fields that
 * other code stores with the setters and reads back with the getters. Nothing here talks to the
 * device or checks a value. Each field holds the very object last passed in, and every getter
 * except getEncodeProfiles returns null until its setter has run.
 */
package com.android.bc.devicemanager;

import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BaseTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.util.ArrayList;

/**
 * The settings last read from one channel (or confirmed by a set); null until read.
 */
public class ChannelRemoteManager {
    private MDetector mMDDetector;
    /**
     * Stored as the array given, so later writes into that array show through getMotionArea.
     */
    private byte[] mMotionArea;
    private RecordTaskInfo mRecordTaskInfo;
    private EmailTaskInfo mEmailTaskInfo;
    private PushTaskInfo mPushTaskInfo;
    private AudioTaskInfo mAudioTaskInfo;
    private FtpTaskInfoBean mFtpTaskInfoBean;
    private OSDData mOSDData;
    private CameraISPData mCameraISPData;
    private CameraModeInfo mCameraModeInfo;
    private LedState mLedState;
    private EncodeCurrentSel mEncodeCurrentSel;
    /**
     * The only field that starts filled, as an empty list, so a reader can loop over it before any
     * profiles were stored.
     */
    private ArrayList<EncodeProfile> mEncodeProfiles = new ArrayList<>();

    /**
     * The channel's FTP upload task and its week schedule.
     */
    public static class FtpTaskInfoBean extends BaseTaskInfo {
        /**
         * Hands the enable flag, the invalid value and the time table straight to BaseTaskInfo and
         * adds no state of its own.
         */
        public FtpTaskInfoBean(boolean isEnable, int invalid, int[] timeTable) {
            super(isEnable, invalid, timeTable);
        }
    }

    public MDetector getMDDetector() {
        return mMDDetector;
    }

    public void setMDDetector(MDetector detector) {
        mMDDetector = detector;
    }

    public byte[] getMotionArea() {
        return mMotionArea;
    }

    public void setMotionArea(byte[] area) {
        mMotionArea = area;
    }

    public RecordTaskInfo getRecordTaskInfo() {
        return mRecordTaskInfo;
    }

    public void setRecordTaskInfo(RecordTaskInfo info) {
        mRecordTaskInfo = info;
    }

    public EmailTaskInfo getEmailTaskInfo() {
        return mEmailTaskInfo;
    }

    public void setEmailTaskInfo(EmailTaskInfo info) {
        mEmailTaskInfo = info;
    }

    public PushTaskInfo getPushTaskInfo() {
        return mPushTaskInfo;
    }

    public void setPushTaskInfo(PushTaskInfo info) {
        mPushTaskInfo = info;
    }

    public AudioTaskInfo getAudioTaskInfo() {
        return mAudioTaskInfo;
    }

    public void setAudioTaskInfo(AudioTaskInfo info) {
        mAudioTaskInfo = info;
    }

    public FtpTaskInfoBean getFtpTaskInfoBean() {
        return mFtpTaskInfoBean;
    }

    public void setFtpTaskInfoBean(FtpTaskInfoBean info) {
        mFtpTaskInfoBean = info;
    }

    public OSDData getOSDData() {
        return mOSDData;
    }

    public void setOSDData(OSDData data) {
        mOSDData = data;
    }

    public CameraISPData getCameraISPData() {
        return mCameraISPData;
    }

    public void setCameraISPData(CameraISPData data) {
        mCameraISPData = data;
    }

    public CameraModeInfo getCameraModeInfo() {
        return mCameraModeInfo;
    }

    public void setCameraModeInfo(CameraModeInfo info) {
        mCameraModeInfo = info;
    }

    public LedState getLedState() {
        return mLedState;
    }

    public void setLedState(LedState state) {
        mLedState = state;
    }

    public EncodeCurrentSel getEncodeCurrentSel() {
        return mEncodeCurrentSel;
    }

    public void setEncodeCurrentSel(EncodeCurrentSel sel) {
        mEncodeCurrentSel = sel;
    }

    /**
     * Returns the held list itself, not a copy, so adding or removing through it changes what this
     * manager keeps.
     */
    public ArrayList<EncodeProfile> getEncodeProfiles() {
        return mEncodeProfiles;
    }

    /**
     * Replaces the list reference as given; a null passed here is stored as is, and
     * getEncodeProfiles returns null from then on.
     */
    public void setEncodeProfiles(ArrayList<EncodeProfile> profiles) {
        mEncodeProfiles = profiles;
    }
}
