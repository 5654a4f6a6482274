/*
 * Holds the state of one camera channel of a device, such as its database record, live and
 * playback streams, talk, PTZ lists, battery readings, search results and settings read from the
 * camera. Channel-scoped requests go through remote(), which passes the channel id to the owning
 * Device's remoteCommand; the handler given with each request stores the answer in this object or
 * in the lazily made ChannelRemoteManager. The SDK pushes frames into onFrame, which appends them
 * to any open record file and tells the registered observers. Recording searches fill a private
 * buffer that callers copy into the search info with usePartialPlaybackFile or
 * consumePlaybackBuffer. Parcelling sends only the device and channel ids, and the app's device
 * list resolves them back to an existing object.
 */
package com.android.bc.devicemanager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.Cruise.CruiseItemData;
import com.android.bc.database.DBChannelInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One channel (camera) of a device: what the database keeps of it, its live and playback streams,
 * its battery, its recordings found by search and the settings read from it. Remote requests go
 * through its device, with this channel as the handle of the answer.
 */
public class Channel implements Parcelable {
    private static final String TAG = "Channel";
    /**
     * Battery percent at or below which the channel counts as low on power, so a reading of 10 is
     * low and 11 is not.
     */
    private static final int LOW_POWER_PERCENT = 10;

    /**
     * The owning device and the route of every remote request and native call made here, whose
     * handle and ability checks are read through it.
     */
    private final Device mDevice;
    private DBChannelInfo mDBChannelInfo = new DBChannelInfo();
    private ChannelRemoteManager mChannelRemoteManager;
    private final ChannelAbilityInfo mChannelAbilityInfo = new ChannelAbilityInfo();
    /**
     * Snap and preview observers share this list, and each notification picks its own kind with
     * instanceof; it is guarded by this object's monitor.
     */
    private final List<Object> mObservers = new ArrayList<>();

    private boolean mIsLiveOpen;
    /**
     * -1 until live starts; startDisplayLive sets it to -8, and setPreviewStatus changes it and
     * tells preview observers.
     */
    private int mPreviewStatus = -1;
    private YUVFrameData mPreviewFrameData;
    private int mStreamType;
    private int mDayNightMode;
    private boolean mIsPreviewMute = true;
    private OutputStream mLiveRecord;
    private BC_TALK_STATE_E mTalkState = BC_TALK_STATE_E.CLOSED;
    private CropInfo mCropInfo;
    private ArrayList<String> mPTZPresetInfoList = new ArrayList<>();
    private List<CruiseItemData> mPtzCruiseList = new ArrayList<>();

    private PLAYBACK_DEF.PLAYBACK_STATE mPlaybackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE;
    /**
     * Playback status handed to preview observers; openPlayback sets 7 and the first playback
     * frame in onFrame turns it into 6.
     */
    private int mPlaybackStatus = 1;
    private int mPlaybackStreamSel;
    private boolean mIsPlaybackMute;
    private YUVFrameData mPlaybackFrameData;
    private OutputStream mPlaybackRecord;

    private PlaybackSearchInfo mSearchInfo = new PlaybackSearchInfo();
    /** Files of the running search not yet taken into mSearchInfo. */
    private final List<RemoteFileInfo> mSearchBuffer = new ArrayList<>();
    /**
     * Starts true so that no search counts as running; remoteFileSearchStart clears it and the
     * search answer sets it again.
     */
    private boolean mIsSearchFinished = true;
    private List<RemoteFileInfo> mAlarmFiles = new ArrayList<>();
    private boolean mIsAlarmSearchFinished = true;

    private BatteryInfo mBatteryInfo = new BatteryInfo();
    private BatteryAnalysis mBatteryAnalysis;
    /**
     * -1 until the first battery report arrives in onBatteryInfo.
     */
    private int mBatteryPercent = -1;
    private boolean mIsNotifyLowPower;
    /**
     * Set by each battery report from the charge status alone: only status 1 counts, so a full
     * battery (2) is treated as not charging.
     */
    public boolean mIsCharging;
    public boolean mIsLowPower;

    /**
     * The battery as the device reports it.
     */
    public static class BatteryInfo {
        /** 0 not charging, 1 charging, 2 full. */
        public int eChargeStatus;
        /** 0 no adapter, 1 power adapter, 2 solar panel. */
        public int eAdapterStatus;
    }

    /**
     * The camera's daily battery statistics: one entry per day from startDay on.
     */
    public static class BatteryAnalysis {
        /**
         * Day of index 0 in both arrays below; index i is i days later.
         */
        public Calendar startDay;
        /** Power left at the end of each day, in percent. */
        public int[] remainingPercent;
        /** How long the camera worked each day. */
        public int[] workSeconds;
    }

    /**
     * Which image (ISP) settings the channel offers.
     */
    public class ChannelAbilityInfo {
        /**
         * Each of the seven checks in this class tests the same single "isp" ability of the outer
         * channel's device, so they all answer alike.
         */
        public boolean getIsSupportIsp3dnr() {
            return mDevice.hasAbility("isp");
        }

        public boolean getIsSupportIspAntiFlick() {
            return mDevice.hasAbility("isp");
        }

        public boolean getIsSupportIspBacklight() {
            return mDevice.hasAbility("isp");
        }

        public boolean getIsSupportIspExposureMode() {
            return mDevice.hasAbility("isp");
        }

        public boolean getIsSupportIspFlip() {
            return mDevice.hasAbility("isp");
        }

        public boolean getIsSupportIspMirror() {
            return mDevice.hasAbility("isp");
        }

        public boolean getIsSupportIspWhiteBalance() {
            return mDevice.hasAbility("isp");
        }
    }

    /**
     * The default name is the device name for channel 0 and the name plus the 1-based number for
     * the others: channel id 2 of a device named "Garden" becomes "Garden 3".
     */
    Channel(Device device, int channelId) {
        mDevice = device;
        mDBChannelInfo.setDeviceId(device.getDeviceId());
        mDBChannelInfo.setChannelId(channelId);
        mDBChannelInfo.setChannelName(device.getDeviceName() + (channelId > 0 ? " " + (channelId + 1) : ""));
    }

    // ---------------------------------------------------------------- as a Parcelable: a reference

    /**
     * Only the ids travel; the receiver gets the live channel of the app's device list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel, which reads the device id first and then the
        // channel id.
        dest.writeInt(getDeviceId());
        dest.writeInt(getChannelId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            // The device id is read into a local first so that the two reads keep the order used
            // when writing; the result is the lookup's own Channel, not a new object.
            int deviceId = source.readInt();
            return GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(deviceId, source.readInt());
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two channels are equal when their devices are equal and their channel ids match, so
        // objects resolved through the parcel path compare equal to the original.
        return this == o || (o instanceof Channel && mDevice.equals(((Channel) o).mDevice)
                && getChannelId() == ((Channel) o).getChannelId());
    }

    @Override
    public int hashCode() {
        // Device id 3 with channel 2 gives 302; equal channels share device and channel ids, so
        // they hash alike as long as their devices report the same id.
        return getDeviceId() * 100 + getChannelId();
    }

    // ---------------------------------------------------------------- identity, kept in the database

    public Device getDevice() {
        return mDevice;
    }

    public int getDeviceId() {
        return mDevice.getDeviceId();
    }

    public int getChannelId() {
        return mDBChannelInfo.getChannelId();
    }

    public DBChannelInfo getDBChannelInfo() {
        // Refreshes the device id on each read, since setDBChannelInfo may have swapped in a
        // record whose id differs from the device's current one.
        mDBChannelInfo.setDeviceId(getDeviceId());
        return mDBChannelInfo;
    }

    void setDBChannelInfo(DBChannelInfo info) {
        // Replaces the whole record, name and selection flag included; getChannelId reads from it
        // afterwards.
        mDBChannelInfo = info;
    }

    public String getChannelName() {
        return mDBChannelInfo.getChannelName();
    }

    /**
     * The name shown for the channel: the device's for a single camera, the channel's otherwise.
     */
    public String getName() {
        // With one channel the device name is shown, so renaming the channel record has no visible
        // effect there.
        return mDevice.getChannelCount() > 1 ? getChannelName() : mDevice.getDeviceName();
    }

    public int getIsSelected() {
        return mDBChannelInfo.getIsSelected();
    }

    public void setIsSelected(int isSelected) {
        mDBChannelInfo.setIsSelected(isSelected);
    }

    /**
     * Where the last snapshot of the live video is kept.
     */
    public String getChannelLiveSnapPath() {
        return GlobalApplication.getInstance().getSnapCachePath() + getDeviceId() + "_" + getChannelId() + ".bmp";
    }

    public ChannelRemoteManager getChannelRemoteManager() {
        // Created on first use, so getters such as getEncodeProfiles return what the manager
        // holds, empty or not, before any read.
        if (mChannelRemoteManager == null) {
            mChannelRemoteManager = new ChannelRemoteManager();
        }
        return mChannelRemoteManager;
    }

    void initChannelRemoteManager() {
        // Replaces the manager outright, dropping every setting read earlier from the camera.
        mChannelRemoteManager = new ChannelRemoteManager();
    }

    public ChannelAbilityInfo getmChannelAbilityInfo() {
        return mChannelAbilityInfo;
    }

    /**
     * The device closed: the streams stop.
     */
    void onDeviceClosed() {
        // Only local state is reset here, with no native stop calls; the record files are closed
        // so that no later frame is written.
        mIsLiveOpen = false;
        stopLiveRecord();
        mTalkState = BC_TALK_STATE_E.CLOSED;
        // NONE stays NONE, so a channel that never played can still be told apart from one whose
        // playback was cut.
        if (mPlaybackState == PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED
                || mPlaybackState == PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED) {
            mPlaybackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_CLOSED;
        }
        stopPlaybackRecord();
    }

    // ---------------------------------------------------------------- what the channel is and can do

    /**
     * Channels of this app's devices always have their camera; a base station's would not.
     */
    public boolean getIsHasCamera() {
        // True for every channel of a device that is not a base station, and for a base station
        // channel only when a camera UID is bound at its index.
        return !getIsBaseChannel() || getIsBaseBindingChannel();
    }

    public boolean getIsBaseChannel() {
        return mDevice.getIsBaseStationDevice();
    }

    public boolean getIsBaseBindingChannel() {
        // Bound means a non-empty UID in the base station's binding list at this channel's
        // position.
        return getIsBaseChannel() && !getBaseBindingChannelUID().isEmpty();
    }

    /**
     * The UID of the camera bound to this base station channel, "" when none is.
     */
    public String getBaseBindingChannelUID() {
        com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList list = mDevice.getBasebindInfo();
        // The binding list is indexed by channel id; a missing list or an id past its end gives ""
        // rather than an exception.
        if (getIsBaseChannel() && list != null && getChannelId() < list.getBindingList().size()) {
            return list.getBindingList().get(getChannelId()).getcUID();
        }
        return "";
    }

    public String getBaseBindingChannelName() {
        return getChannelName();
    }

    /**
     * A channel that never opened since the device logged in counts as lost only when the device
     * can't be reached.
     */
    public boolean getIsVideoLostFromSDK() {
        // Derived only from whether the channel has a camera: true just for a base station channel
        // with nothing bound.
        return !getIsHasCamera();
    }

    public boolean getIsVideoLossDb() {
        return getIsVideoLostFromSDK();
    }

    public boolean isBatteryCamera() {
        return mDevice.isBatteryDevice();
    }

    public boolean getIsChargeableCamera() {
        return mDevice.isBatteryDevice();
    }

    public boolean getIsSupportAudio() {
        return mDevice.hasAbility("audio");
    }

    public boolean getIsSupportTalk() {
        return mDevice.hasAbility("talk");
    }

    public boolean getIsSupportAudioAlarmSchedule() {
        return mDevice.hasAbility("audioAlarm");
    }

    public boolean getIsSupportAudioTaskEnable() {
        return mDevice.hasAbility("audioAlarm");
    }

    public boolean isSupportAudioAlarmToggle() {
        return mDevice.hasAbility("audioAlarm");
    }

    public boolean getIsSupportCustomRingtone() {
        return mDevice.hasAbility("customRingtone");
    }

    public boolean getIsSupportPT() {
        return mDevice.hasAbility("ptz");
    }

    public boolean getIsSupportAutoScan() {
        return mDevice.hasAbility("ptz");
    }

    public boolean getIsSupportPreset() {
        return mDevice.hasAbility("ptz");
    }

    public boolean isSupportCruise() {
        return mDevice.hasAbility("ptz");
    }

    public boolean getIsSupportZoomAndFocus() {
        return mDevice.hasAbility("zoom");
    }

    public boolean getIsSupportCameraMode() {
        return mDevice.hasAbility("cameraMode");
    }

    public boolean getIsSupportChannelRfCfg() {
        return mDevice.hasAbility("rf");
    }

    public boolean getIsSupportClip() {
        return mDevice.hasAbility("clip");
    }

    public boolean getIsSupportExtenStream() {
        return mDevice.hasAbility("extendStream");
    }

    public boolean getIsSupportExtendCfg() {
        return mDevice.hasAbility("extendStream");
    }

    public boolean getIsSupportIndicatorLight() {
        return mDevice.hasAbility("indicatorLight");
    }

    public boolean getIsSupportInfraredLed() {
        return mDevice.hasAbility("infraredLed");
    }

    public boolean getIsSupportMotion() {
        return mDevice.hasAbility("motion");
    }

    public boolean getSupportMDTriggerRecordSDK() {
        return mDevice.hasAbility("mdRecord");
    }

    public boolean getSupportMDWithPIRSDK() {
        return mDevice.hasAbility("pir");
    }

    public boolean getSupportOsdPaddingSDK() {
        return mDevice.hasAbility("osdPadding");
    }

    public boolean getSupportOsdWaterMaskSDK() {
        return mDevice.hasAbility("osdWaterMask");
    }

    /**
     * The main stream's clear picture is named by its height, e.g. "1080P".
     */
    public String getClearMainStreamResName() {
        EncodeCurrentSel sel = getChannelRemoteManager().getEncodeCurrentSel();
        // Built from the held current selection: a main height of 1080 gives "1080P"; before any
        // encode read it is "".
        return sel == null ? "" : sel.getMainEncodeSel().getHeight() + "P";
    }

    /**
     * Re-reads the stream selection after a change of the encode settings.
     */
    public void updateClearName() {
        // Only sends the request; getClearMainStreamResName changes when the answer's handler
        // stores the new selection.
        remoteGetEncodeCfgJni();
    }

    public CropInfo getCropInfo() {
        return mCropInfo;
    }

    public ArrayList<String> getPTZPresetInfoList() {
        return mPTZPresetInfoList;
    }

    public ArrayList<EncodeProfile> getEncodeProfiles() {
        return getChannelRemoteManager().getEncodeProfiles();
    }

    public ChannelRemoteManager.FtpTaskInfoBean getFtpTaskInfoBean() {
        return getChannelRemoteManager().getFtpTaskInfoBean();
    }

    public boolean isSupportDayNightMode() {
        return mDevice.hasAbility("ispDayNight");
    }

    public boolean getSupportManualAlarm() {
        return mDevice.hasAbility("manualAlarm");
    }

    public int getDayNightMode() {
        return mDayNightMode;
    }

    public void setDayNightMode(int mode) {
        mDayNightMode = mode;
    }

    // ---------------------------------------------------------------- observers

    public void addObserver(ChannelSnapObserver observer) {
        addAnyObserver(observer);
    }

    public void addObserver(ChannelPreviewObserver observer) {
        addAnyObserver(observer);
    }

    public void deleteObserver(ChannelSnapObserver observer) {
        deleteAnyObserver(observer);
    }

    public void deleteObserver(ChannelPreviewObserver observer) {
        deleteAnyObserver(observer);
    }

    private synchronized void addAnyObserver(Object observer) {
        // Adding the same observer twice leaves one entry, so it hears each event once.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    private synchronized void deleteAnyObserver(Object observer) {
        mObservers.remove(observer);
    }

    private synchronized List<Object> observers() {
        // Callers iterate over this copy without the lock, so an observer may add or remove
        // observers from inside its callback.
        return new ArrayList<>(mObservers);
    }

    /**
     * A frame from the SDK thread; preview observers hear of it there.
     */
    public void onFrame(boolean isPlayback, YUVFrameData frame, byte[] yuv) {
        if (isPlayback) {
            mPlaybackFrameData = frame;
            // The first playback frame after openPlayback turns status 7 into 6; observers hear of
            // the status change before the frame.
            if (mPlaybackStatus == 7) {
                mPlaybackStatus = 6;
                notifyPlaybackObservers(false);
            }
            synchronized (this) {
                // The record field is written under the lock that startPlaybackRecord and
                // stopPlaybackRecord hold, and a failed write sets it to null, which ends that
                // recording.
                mPlaybackRecord = writeRecord(mPlaybackRecord, yuv);
            }
            notifyPlaybackObservers(true);
            return;
        }
        mPreviewFrameData = frame;
        synchronized (this) {
            mLiveRecord = writeRecord(mLiveRecord, yuv);
        }
        // Preview observers are called on the SDK thread that delivered the frame, not on the UI
        // thread.
        for (Object observer : observers()) {
            if (observer instanceof ChannelPreviewObserver) {
                ((ChannelPreviewObserver) observer).previewVideoDataChanged(this);
            }
        }
    }

    // ---------------------------------------------------------------- live

    public boolean getIsLiveOpen() {
        return mIsLiveOpen;
    }

    /**
     * Starts the live stream; the status waits (-8) for the first frame.
     */
    public boolean startDisplayLive() {
        // On any answer other than OK nothing changes: the live flag stays false and no status is
        // sent.
        if (JniAPI.nativeStartLive(mDevice.getDeviceHandle(), getChannelId(), mStreamType) != BC_RSP_CODE.E_BC_RSP_OK) {
            return false;
        }
        mIsLiveOpen = true;
        // Observers see -8 until frames arrive.
        setPreviewStatus(-8);
        // A snapshot is asked for at each start, so the snapshot file follows the latest live
        // picture.
        requestSnap();
        return true;
    }

    public void stopLive() {
        JniAPI.nativeStopLive(mDevice.getDeviceHandle(), getChannelId());
        mIsLiveOpen = false;
        stopLiveRecord();
    }

    public int getPreviewStatus() {
        return mPreviewStatus;
    }

    public void setPreviewStatus(int status) {
        mPreviewStatus = status;
        for (Object observer : observers()) {
            if (observer instanceof ChannelPreviewObserver) {
                ((ChannelPreviewObserver) observer).previewStatusChanged(this);
            }
        }
    }

    public YUVFrameData getPreviewFrameData() {
        return mPreviewFrameData;
    }

    /**
     * 0 fluent (sub) stream, 1 balanced (extend) stream, 2 clear (main) stream, as the player bar shows them.
     */
    public int getStreamType() {
        return mStreamType;
    }

    /**
     * Restarts an open live stream on the new stream.
     */
    public void setStreamType(int streamType) {
        mStreamType = streamType;
        // A closed stream only records the choice, which the next startDisplayLive uses; an open
        // one is stopped and restarted, and the restart's result is ignored, so the live flag
        // stays true.
        if (mIsLiveOpen) {
            JniAPI.nativeStopLive(mDevice.getDeviceHandle(), getChannelId());
            JniAPI.nativeStartLive(mDevice.getDeviceHandle(), getChannelId(), streamType);
        }
    }

    public void setPreviewMute(boolean isMute) {
        mIsPreviewMute = isMute;
    }

    public boolean getIsLiveRecord() {
        return mLiveRecord != null;
    }

    /**
     * Saves the live frames (raw YUV 4:2:0) to a file in the app's record folder.
     */
    public synchronized boolean startLiveRecord() {
        // Refuses while live is closed or a live record is already open; a file that fails to open
        // also gives false.
        if (!mIsLiveOpen || mLiveRecord != null) {
            return false;
        }
        mLiveRecord = openRecord("live");
        return mLiveRecord != null;
    }

    public synchronized void stopLiveRecord() {
        mLiveRecord = closeRecord(mLiveRecord);
    }

    // ---------------------------------------------------------------- talk

    public boolean startTalk() {
        boolean isOpen = JniAPI.nativeStartTalk(mDevice.getDeviceHandle(), getChannelId()) == BC_RSP_CODE.E_BC_RSP_OK;
        // Any answer other than OK is kept as OPENFAILED, not CLOSED, until stopTalk or a device
        // close.
        mTalkState = isOpen ? BC_TALK_STATE_E.OPENSUCCESS : BC_TALK_STATE_E.OPENFAILED;
        return isOpen;
    }

    public void stopTalk() {
        JniAPI.nativeStopTalk(mDevice.getDeviceHandle(), getChannelId());
        mTalkState = BC_TALK_STATE_E.CLOSED;
    }

    /**
     * Sends size bytes of 16-bit mono PCM from the phone's microphone to the camera's speaker.
     */
    public int sendTalkData(byte[] data, int size) {
        return JniAPI.nativeSendTalkData(mDevice.getDeviceHandle(), getChannelId(), data, size);
    }

    public BC_TALK_STATE_E getTalkStateFromSDK() {
        return mTalkState;
    }

    // ---------------------------------------------------------------- PTZ

    /**
     * command is one of PTZController's PTZ_CMD_*, run at speed.
     */
    public int remotePtzCtrlJni(int command, int speed) {
        return JniAPI.nativePtzControl(mDevice.getDeviceHandle(), getChannelId(), command, speed);
    }

    public int remotePtzGotoPresetJni(int presetId) {
        return JniAPI.nativePtzControl(mDevice.getDeviceHandle(), getChannelId(), JniAPI.PTZ_GOTO_PRESET, presetId);
    }

    /**
     * The preset names by id; an empty name is a free id.
     */
    public int remoteGetPtzPresetJni() {
        // Stores the SDK's list as is; its size bounds the ids remoteSetPtzPresetJni accepts.
        return remote(BC_CMD_E.E_BC_CMD_GET_PTZ_PRESET, null, data -> mPTZPresetInfoList = (ArrayList<String>) data);
    }

    /**
     * Saves the current position under presetId, or frees it with an empty name.
     */
    public int remoteSetPtzPresetJni(int presetId, String presetName) {
        // Needs a prior read: with an empty list every id fails locally, and with 8 entries only
        // ids 0 to 7 are sent.
        if (presetId < 0 || presetId >= mPTZPresetInfoList.size()) {
            return BC_RSP_CODE.E_BC_RSP_FAILED;
        }
        // Works on a copy so the held list changes only when the answer handler swaps the copy in.
        ArrayList<String> presets = new ArrayList<>(mPTZPresetInfoList);
        presets.set(presetId, presetName);
        return remote(BC_CMD_E.E_BC_CMD_SET_PTZ_PRESET, presets, data -> mPTZPresetInfoList = presets);
    }

    public int remoteGetPtzCruiseJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_PTZ_CRUISE, null, data -> mPtzCruiseList = (List<CruiseItemData>) data);
    }

    public int remoteSetPtzCruiseJni(List<CruiseItemData> items) {
        // Copies the caller's list, so later edits to it affect neither the request nor the held
        // list.
        final List<CruiseItemData> cruise = new ArrayList<>(items);
        return remote(BC_CMD_E.E_BC_CMD_SET_PTZ_CRUISE, cruise, data -> mPtzCruiseList = cruise);
    }

    public List<CruiseItemData> getPtzCruiseList() {
        return mPtzCruiseList;
    }

    // ---------------------------------------------------------------- other requests

    public int remoteGetCropCfgJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_CROP_CFG, null, data -> mCropInfo = (CropInfo) data);
    }

    /**
     * The area of the main stream the sub stream shows.
     */
    public int remoteSetCropCfgJni(int left, int top, int width, int height) {
        // Fails without a request until remoteGetCropCfgJni has stored the crop settings, whose
        // other fields are sent unchanged.
        if (mCropInfo == null) {
            return BC_RSP_CODE.E_BC_RSP_FAILED;
        }
        // A Gson round trip makes an independent copy, so mCropInfo stays as read until the answer
        // handler stores the edited copy.
        final CropInfo crop = new Gson().fromJson(new Gson().toJson(mCropInfo), CropInfo.class);
        crop.topLeftX = left;
        crop.topLeftY = top;
        crop.cropWidth = width;
        crop.cropHeight = height;
        return remote(BC_CMD_E.E_BC_CMD_SET_CROP_CFG, crop, data -> mCropInfo = crop);
    }

    /**
     * Sets off the camera's siren (and its alarm outputs).
     */
    public int remoteSetManualAlarmJni() {
        return remote(BC_CMD_E.E_BC_CMD_SET_MANUAL_ALARM, true, null);
    }

    /**
     * Copies the recording fileName from the device to localPath.
     */
    public int remoteDownloadRecordFileJni(String fileName, String localPath) {
        return remote(BC_CMD_E.E_BC_CMD_DOWNLOAD_RECFILE, new String[]{fileName, localPath}, null);
    }

    /**
     * Has the device save a picture of the live video to the snapshot file; snap observers and the
     * E_BC_CMD_SNAP listeners hear when it is there.
     */
    public int requestSnap() {
        // Creates the snapshot folder first so that the SDK can write the file there.
        new java.io.File(getChannelLiveSnapPath()).getParentFile().mkdirs();
        // The request goes through the device directly, with the file path as its parameter; the
        // handler tells only snap observers, using the outer channel.
        return mDevice.remoteCommand(BC_CMD_E.E_BC_CMD_SNAP, getChannelId(), getChannelLiveSnapPath(), data -> {
            for (Object observer : observers()) {
                if (observer instanceof ChannelSnapObserver) {
                    ((ChannelSnapObserver) observer).snapFileChanged(Channel.this);
                }
            }
        });
    }

    // ---------------------------------------------------------------- battery

    /**
     * The answer comes as BATTERY_INFO_CHANGE for this channel; a low battery not charging is
     * announced once by NOTIFY_BATTERY_MSG_STATE_CHANGE, a drained one by
     * BATTERY_ABNORMAL_STATE_CHANGE.
     */
    public int requestBatteryInfo() {
        return mDevice.remoteCommand(BC_CMD_E.BATTERY_INFO_CHANGE, getChannelId(), null, this::onBatteryInfo);
    }

    /**
     * BATTERY_INFO_CHANGE's data, asked for or told by the camera itself (as at its login).
     */
    void onBatteryInfo(Object data) {
        // The data is read as {percent, charge status, adapter status} in that order.
        int[] battery = (int[]) data;
        mBatteryPercent = battery[0];
        mBatteryInfo.eChargeStatus = battery[1];
        mBatteryInfo.eAdapterStatus = battery[2];
        // Only status 1 counts as charging, so a full battery (2) drops below 10 percent as not
        // charging.
        mIsCharging = battery[1] == 1;
        boolean wasLow = mIsLowPower;
        // Because of the <= test, 10 percent already counts as low.
        mIsLowPower = mBatteryPercent <= LOW_POWER_PERCENT;
        // Announced only on the step into low power: going 12 to 9 while not charging posts once,
        // and 9 to 8 then does not. A drop made while charging is never announced, even after
        // unplugging, because the flag was already low.
        if (mIsLowPower && !wasLow && !mIsCharging) {
            mIsNotifyLowPower = true;
            UIHandler.getInstance().postMessage(Channel.this, BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE.getValue(), 0);
        }
        // Unlike the low power notice, this one is posted on every report that finds the battery
        // abnormal.
        if (isBatteryAbnormal()) {
            UIHandler.getInstance().postMessage(Channel.this, BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE.getValue(), 0);
        }
    }

    public BatteryInfo getBatteryInfo() {
        return mBatteryInfo;
    }

    public int remoteGetBatteryAnalysisJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_BATTERY_ANALYSIS, null, data -> mBatteryAnalysis = (BatteryAnalysis) data);
    }

    public BatteryAnalysis getBatteryAnalysis() {
        return mBatteryAnalysis;
    }

    public int getBatteryPercent() {
        return mBatteryPercent;
    }

    public int getBatteryPluginType() {
        return mBatteryInfo.eAdapterStatus;
    }

    public boolean isLowPowerNotCharging() {
        return mIsLowPower && !mIsCharging;
    }

    /**
     * A battery still reporting while fully drained.
     */
    public boolean isBatteryAbnormal() {
        // A battery camera reporting exactly 0 percent while not charging; -1 (no report yet) or a
        // charging camera never counts.
        return isBatteryCamera() && mBatteryPercent == 0 && !mIsCharging;
    }

    public boolean getIsNotifyLowPower() {
        return mIsNotifyLowPower;
    }

    public void setIsShowLowPower(boolean isShow) {
        // Clears or sets the flag that onBatteryInfo raises, so the UI can mark the notice as
        // shown.
        mIsNotifyLowPower = isShow;
    }

    // ---------------------------------------------------------------- remote settings of the channel

    public int remoteGetMotionJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_MOTION, null, data -> getChannelRemoteManager().setMDDetector((MDetector) data));
    }

    public int remoteSetMotionJni(MDetector detector) {
        return remote(BC_CMD_E.E_BC_CMD_SET_MOTION, detector, null);
    }

    /**
     * The motion settings in the SDK's form: up to four time slots with their sensitivity (an
     * all-zero slot is unused).
     */
    public int remoteSetMotionJni(boolean isEnable, int[] startHours, int[] startMins, int[] endHours, int[] endMins,
                                  int[] sensitivities, int[] timeTable, byte[] recordChannels, boolean isSendEmail,
                                  boolean isAudioWarning, boolean isSendPush, int usePIR) {
        ArrayList<com.android.bc.sdkdata.remoteConfig.motion.Sensitivity> slots = new ArrayList<>();
        for (int i = 0; i < startHours.length; i++) {
            // A slot whose five values add up to 0 is left out, so a four-slot form with two
            // filled slots sends two. Each array must be at least as long as startHours.
            if (startHours[i] + startMins[i] + endHours[i] + endMins[i] + sensitivities[i] != 0) {
                slots.add(new com.android.bc.sdkdata.remoteConfig.motion.Sensitivity(startHours[i], startMins[i],
                        endHours[i], endMins[i], sensitivities[i]));
            }
        }
        // The held detector's invalid value is carried over so the device gets it back unchanged;
        // with nothing read yet 0 is sent.
        MDetector held = getChannelRemoteManager().getMDDetector();
        return remoteSetMotionJni(new MDetector(isEnable, slots, timeTable, held == null ? 0 : held.getInvalid(),
                recordChannels, isSendEmail, isAudioWarning, isSendPush, usePIR));
    }

    public int remoteGetMotionAreaJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_MOTION_AREA, null, data -> getChannelRemoteManager().setMotionArea((byte[]) data));
    }

    public int remoteSetMotionAreaJni(byte[] area) {
        return remote(BC_CMD_E.E_BC_CMD_SET_MOTION_AREA, area, data -> getChannelRemoteManager().setMotionArea(area));
    }

    public int remoteGetRecordTaskInfoJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, null, data -> getChannelRemoteManager().setRecordTaskInfo((RecordTaskInfo) data));
    }

    public int remoteSetRecordSchedule(boolean isEnable, int[] timeTable) {
        RecordTaskInfo current = getChannelRemoteManager().getRecordTaskInfo();
        // As with the other task setters, the invalid value comes from the last read, or 0 when
        // nothing was read.
        return remote(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED,
                new RecordTaskInfo(isEnable, current == null ? 0 : current.getInvalid(), timeTable), null);
    }

    /**
     * Switches the task only: the device keeps its own schedule (no time table sent).
     */
    public int remoteSetRecordTaskInfoJni(boolean isEnable) {
        // Always sends 0 as the invalid value, whatever was read before.
        return remote(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, new RecordTaskInfo(isEnable, 0, null), null);
    }

    public int remoteGetEmailTaskInfoJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, null, data -> getChannelRemoteManager().setEmailTaskInfo((EmailTaskInfo) data));
    }

    public int remoteSetEmailTaskInfoJni(boolean isEnable, int[] timeTable) {
        EmailTaskInfo current = getChannelRemoteManager().getEmailTaskInfo();
        return remote(BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK,
                new EmailTaskInfo(isEnable, current == null ? 0 : current.getInvalid(), timeTable), null);
    }

    public int remoteSetEmailTaskInfoJni(boolean isEnable) {
        return remote(BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, new EmailTaskInfo(isEnable, 0, null), null);
    }

    public int remoteGetPushTaskInfoJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, null, data -> getChannelRemoteManager().setPushTaskInfo((PushTaskInfo) data));
    }

    public int remoteSetPushTaskInfoJni(boolean isEnable, int[] timeTable) {
        PushTaskInfo current = getChannelRemoteManager().getPushTaskInfo();
        return remote(BC_CMD_E.E_BC_CMD_SET_PUSH_TASK,
                new PushTaskInfo(isEnable, current == null ? 0 : current.getInvalid(), timeTable), null);
    }

    public int remoteGetAudioTaskInfoJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, null, data -> getChannelRemoteManager().setAudioTaskInfo((AudioTaskInfo) data));
    }

    public int remoteSetAudioTaskInfoJni(boolean isEnable, int[] timeTable) {
        AudioTaskInfo current = getChannelRemoteManager().getAudioTaskInfo();
        return remote(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK,
                new AudioTaskInfo(isEnable, current == null ? 0 : current.getInvalid(), timeTable), null);
    }

    public int remoteSetAudioTaskInfoJni(boolean isEnable) {
        return remote(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, new AudioTaskInfo(isEnable, 0, null), null);
    }

    public int remoteGetFtpTaskInfoJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_FTPTASK, null,
                data -> getChannelRemoteManager().setFtpTaskInfoBean((ChannelRemoteManager.FtpTaskInfoBean) data));
    }

    public int remoteSetFtpTaskInfoJni(boolean isEnable, int[] timeTable) {
        ChannelRemoteManager.FtpTaskInfoBean current = getFtpTaskInfoBean();
        return remote(BC_CMD_E.E_BC_CMD_SET_FTPTASK,
                new ChannelRemoteManager.FtpTaskInfoBean(isEnable, current == null ? 0 : current.getInvalid(), timeTable), null);
    }

    public int remoteGetOSDJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_OSD, null, data -> {
            OSDData osd = (OSDData) data;
            getChannelRemoteManager().setOSDData(osd);
            // A name changed on the camera is taken over into the local record and written to the
            // database; the same name causes no database write.
            if (!osd.getChannelName().equals(getChannelName())) {
                mDBChannelInfo.setChannelName(osd.getChannelName());
                GlobalAppManager.getInstance().updateChannelInfoInDB(getDBChannelInfo());
            }
        });
    }

    public int remoteSetOSDJni(byte[] channelName, boolean isDisplayName, int namePosition, boolean isDisplayDate,
                               int datePosition, boolean isUseBackground, boolean isWaterMask) {
        // The name bytes are decoded as UTF-8 before they go into the request.
        return remote(BC_CMD_E.E_BC_CMD_SET_OSD, new OSDData(new String(channelName, java.nio.charset.StandardCharsets.UTF_8),
                isDisplayName, namePosition, isDisplayDate, datePosition, isUseBackground, isWaterMask), null);
    }

    /**
     * The image settings; the day/night mode comes with them, answered as GET_COLOR_MODE.
     */
    public int remoteGetIspCfgJni() {
        int ret = remote(BC_CMD_E.E_BC_CMD_GET_CAMERA, null, data -> getChannelRemoteManager().setCameraISPData((CameraISPData) data));
        // The color mode request is sent only when the first request did not fail outright; the
        // caller gets the result of the first request only.
        if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
            remote(BC_CMD_E.GET_COLOR_MODE, null, data -> mDayNightMode = (Integer) data);
        }
        return ret;
    }

    /**
     * Sends the image settings held in the channel's remote manager, the advanced ones included.
     */
    public int remoteSetChannelIspCfgJni() {
        return remote(BC_CMD_E.E_BC_CMD_SET_CAMERA, getChannelRemoteManager().getCameraISPData(), null);
    }

    /**
     * Sends the basic image settings; the advanced ones keep their held values.
     */
    public int remoteSetChannelIspCfgJni(int brightness, int contrast, int saturation, int hue, int sharpen,
                                         int antiFlick, boolean isSupportAdvanced, boolean isMirror, boolean isFlip) {
        CameraISPData basic = new CameraISPData(brightness, contrast, saturation, hue, sharpen, antiFlick,
                isSupportAdvanced, isMirror, isFlip);
        CameraISPData held = getChannelRemoteManager().getCameraISPData();
        if (held != null) {
            // The basic settings are the private (m-named) fields; the rest is taken from what is held.
            Gson gson = new Gson();
            // Starts from the held settings so that fields the basic constructor sets differently
            // are kept from the last read.
            JsonObject merged = gson.toJsonTree(held).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : gson.toJsonTree(basic).getAsJsonObject().entrySet()) {
                // Every key beginning with "m" comes from the new values and any other key keeps
                // its held value. Gson leaves out null fields by default, so a null new value
                // never replaces a held one.
                if (field.getKey().startsWith("m")) {
                    merged.add(field.getKey(), field.getValue());
                }
            }
            // With nothing held, the new object is sent as built, advanced fields included.
            basic = gson.fromJson(merged, CameraISPData.class);
        }
        return remote(BC_CMD_E.E_BC_CMD_SET_CAMERA, basic, null);
    }

    public int remoteSetChannelIspDayNightMode(int mode) {
        return remote(BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, mode, null);
    }

    public int remoteGetCameraMode() {
        return remote(BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG, null, data -> getChannelRemoteManager().setCameraModeInfo((CameraModeInfo) data));
    }

    public int remoteSetCameraMode(int cameraMode) {
        return remote(BC_CMD_E.E_BC_CMD_SET_CAMERA_CFG, new CameraModeInfo(cameraMode), null);
    }

    public int remoteGetLEDJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_LED_STATE, null, data -> getChannelRemoteManager().setLedState((LedState) data));
    }

    public int remoteSetLEDJni(int infraredLightState, int version, int indicatorLightState) {
        return remote(BC_CMD_E.E_BC_CMD_SET_LED_STATE, new LedState(infraredLightState, version, indicatorLightState), null);
    }

    /**
     * The answer holds {the streams each resolution allows, the current selection}.
     */
    public int remoteGetEncodeCfgJni() {
        return remote(BC_CMD_E.E_BC_CMD_GET_COMPRESS, null, data -> {
            Object[] encode = (Object[]) data;
            getChannelRemoteManager().setEncodeProfiles((ArrayList<EncodeProfile>) encode[0]);
            getChannelRemoteManager().setEncodeCurrentSel((EncodeCurrentSel) encode[1]);
        });
    }

    public int remoteSetEncodeCfgJni(boolean mainAudio, int mainResolutionId, long mainFrameRate, long mainBitRate, int mainWidth, int mainHeight,
                                     boolean subAudio, int subResolutionId, long subFrameRate, long subBitRate, int subWidth, int subHeight,
                                     boolean extAudio, int extResolutionId, long extFrameRate, long extBitRate, int extWidth, int extHeight) {
        EncodeCurrentSel sel = new EncodeCurrentSel(
                new EncodeSel(new EncodeCFG(mainAudio, mainResolutionId, mainFrameRate, mainBitRate), mainWidth, mainHeight),
                new EncodeSel(new EncodeCFG(subAudio, subResolutionId, subFrameRate, subBitRate), subWidth, subHeight),
                new EncodeSel(new EncodeCFG(extAudio, extResolutionId, extFrameRate, extBitRate), extWidth, extHeight));
        // The held profiles travel with the new selection; they are whatever the last encode read
        // stored.
        return remote(BC_CMD_E.E_BC_CMD_SET_COMPRESS, new Object[]{getEncodeProfiles(), sel}, null);
    }

    private int remote(BC_CMD_E cmd, Object param, Device.AnswerHandler handler) {
        // Channel-scoped requests all go here, with this channel's id as the handle of the answer
        // and the handler run when it comes.
        return mDevice.remoteCommand(cmd, getChannelId(), param, handler);
    }

    // ---------------------------------------------------------------- recordings

    /**
     * Searches the day's recordings; answered for this channel by E_BC_CMD_SEARCH_RECFILES.
     */
    public int remoteFileSearchStart(Calendar start, Calendar end) {
        // The reset and the handler's writes share this lock, so a late answer from an older
        // search cannot interleave with the clearing of the buffer.
        synchronized (this) {
            mSearchInfo.setStartCalendar(start);
            mSearchInfo.setEndCalendar(end);
            // Records the playback stream selection current when the search starts.
            mSearchInfo.setStreamType(mPlaybackStreamSel);
            mSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SEARCHING);
            mSearchBuffer.clear();
            mIsSearchFinished = false;
        }
        int ret = remote(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, new long[]{start.getTimeInMillis(), end.getTimeInMillis(), getChannelId()},
                data -> {
                    synchronized (Channel.this) {
                        mSearchBuffer.addAll(toFiles(data));
                        mIsSearchFinished = true;
                    }
                });
        // A request that fails without a callback would leave the search running forever, so it is
        // marked failed and finished here.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
            mIsSearchFinished = true;
        }
        return ret;
    }

    /**
     * Searches on after the files found; answered for the device, the files joining the list.
     */
    public int remoteAppendSearch(Calendar start, Calendar end) {
        // Passes -1 instead of this channel's id, so the answer is routed to the device; the found
        // files are added straight to the search info, next to those already there.
        return mDevice.remoteCommand(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, -1,
                new long[]{start.getTimeInMillis(), end.getTimeInMillis(), getChannelId()}, data -> {
                    synchronized (Channel.this) {
                        for (RemoteFileInfo file : toFiles(data)) {
                            mSearchInfo.addRemoteFile(file);
                        }
                    }
                });
    }

    public int remoteAlarmFileSearch(Calendar start, Calendar end) {
        // Unlike the day search, a failed request is not caught here, so the flag stays false if
        // no answer comes.
        mIsAlarmSearchFinished = false;
        return remote(BC_CMD_E.E_BC_CMD_SEARCH_ALARM_VIDEOS, new long[]{start.getTimeInMillis(), end.getTimeInMillis(), getChannelId()},
                data -> {
                    mAlarmFiles = toFiles(data);
                    mIsAlarmSearchFinished = true;
                });
    }

    /**
     * The SDK gives each file as {start ms, end ms, type, name}.
     */
    private List<RemoteFileInfo> toFiles(Object data) {
        List<RemoteFileInfo> files = new ArrayList<>();
        // Each item must hold a Long start, a Long end, a String type and a String name in that
        // order, or the casts throw.
        for (Object[] item : (List<Object[]>) data) {
            RemoteFileInfo file = new RemoteFileInfo();
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis((Long) item[0]);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis((Long) item[1]);
            file.setFileStartTime(start);
            file.setFileEndTime(end);
            file.setFileType((String) item[2]);
            file.setFileName((String) item[3]);
            // The stream selection is read when the answer arrives, not when the search was asked
            // for.
            file.setStreamType(mPlaybackStreamSel);
            files.add(file);
        }
        return files;
    }

    public synchronized boolean isSearchFinished() {
        return mIsSearchFinished;
    }

    public boolean isAlarmSearchFinished() {
        return mIsAlarmSearchFinished;
    }

    public boolean isSearching() {
        return mSearchInfo.isSearching();
    }

    /**
     * Takes the buffered files of the finished search as the result, and caches it.
     */
    public synchronized void consumePlaybackBuffer() {
        // Copies the buffer into the search info, dropping files the search info held before.
        usePartialPlaybackFile();
        mSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.SUCCEED);
        mSearchInfo.cache(mDevice, this);
    }

    /**
     * Shows the files found so far while the search goes on.
     */
    public synchronized void usePartialPlaybackFile() {
        // Each call rebuilds the list from the whole buffer, so calling it repeatedly never
        // doubles files.
        mSearchInfo.clearFiles();
        for (RemoteFileInfo file : mSearchBuffer) {
            mSearchInfo.addRemoteFile(file);
        }
    }

    public synchronized void setPlaybackFiles(PlaybackSearchInfo searchInfo) {
        // Keeps the object returned by clone(), not the argument itself.
        mSearchInfo = (PlaybackSearchInfo) searchInfo.clone();
    }

    public PlaybackSearchInfo getSearchInfo() {
        return mSearchInfo;
    }

    public List<RemoteFileInfo> getRemoteFiles() {
        return mSearchInfo.getRemoteFiles();
    }

    /**
     * The files of the given types, when the search was for that day.
     */
    public List<RemoteFileInfo> getRemoteFilesOfSelectedTypes(Set<String> types, Calendar date) {
        Calendar searched = mSearchInfo.getStartCalendar();
        // A null date skips the check; otherwise both year and day of year must match the searched
        // start, so a search made on one day gives an empty list for the next.
        if (date != null && (searched.get(Calendar.YEAR) != date.get(Calendar.YEAR)
                || searched.get(Calendar.DAY_OF_YEAR) != date.get(Calendar.DAY_OF_YEAR))) {
            return new ArrayList<>();
        }
        return mSearchInfo.getRemoteFilesOfSelectedTypes(types);
    }

    public List<RemoteFileInfo> getRemoteFilesOfAlarmInSchedule() {
        // A copy, so the caller may change it while a new alarm search replaces the held list.
        return new ArrayList<>(mAlarmFiles);
    }

    // ---------------------------------------------------------------- playback

    /**
     * Plays fileName from startTime; the status waits (7) for the first frame, then plays (6).
     */
    public boolean openPlayback(String fileName, Calendar startTime, boolean useSubStream, float speed) {
        if (JniAPI.nativeOpenPlayback(mDevice.getDeviceHandle(), getChannelId(), fileName, speed) != BC_RSP_CODE.E_BC_RSP_OK) {
            return false;
        }
        // A clone, so later changes to the caller's calendar do not move the stored open time.
        mDevice.setCurPlaybackOpenTime((Calendar) startTime.clone());
        // Cleared so getPlaybackCaptureBitmap returns null, not a frame of the previous file,
        // until the first new frame.
        mPlaybackFrameData = null;
        mPlaybackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED;
        // Status 7 holds until onFrame receives the first frame; observers hear of it right away.
        mPlaybackStatus = 7;
        notifyPlaybackObservers(false);
        return true;
    }

    public void pausePlayback() {
        // The state changes only when the native call answers OK; otherwise it stays as it was.
        if (JniAPI.nativePausePlayback(mDevice.getDeviceHandle(), true) == BC_RSP_CODE.E_BC_RSP_OK) {
            mPlaybackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED;
        }
    }

    public void resumePlayback() {
        if (JniAPI.nativePausePlayback(mDevice.getDeviceHandle(), false) == BC_RSP_CODE.E_BC_RSP_OK) {
            mPlaybackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED;
        }
    }

    public void closePlayBack() {
        // The record is closed before the stream so that no frame of a closing stream is written
        // into it.
        stopPlaybackRecord();
        JniAPI.nativeClosePlayback(mDevice.getDeviceHandle());
        // NONE is kept, so a channel that never opened playback does not read as closed.
        if (mPlaybackState != PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE) {
            mPlaybackState = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_CLOSED;
        }
    }

    public boolean getIsPlaybackInOpen() {
        return mPlaybackState == PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED
                || mPlaybackState == PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED;
    }

    public PLAYBACK_DEF.PLAYBACK_STATE getPlaybackStateJni() {
        return mPlaybackState;
    }

    public int getPlaybackStatus() {
        return mPlaybackStatus;
    }

    public void setPlaybackStatus(int status) {
        mPlaybackStatus = status;
        notifyPlaybackObservers(false);
    }

    /**
     * Tells the preview observers (the player) of a playback frame, or else of a new playback
     * status, on the thread that brought it.
     */
    private void notifyPlaybackObservers(boolean isNewFrame) {
        for (Object observer : observers()) {
            if (observer instanceof ChannelPreviewObserver) {
                if (isNewFrame) {
                    ((ChannelPreviewObserver) observer).playbackVideoDataChanged(this);
                } else {
                    ((ChannelPreviewObserver) observer).playbackStatusChanged(this);
                }
            }
        }
    }

    public int getPlaybackStreamSel() {
        return mPlaybackStreamSel;
    }

    public void setPlaybackStreamSel(int streamSel) {
        mPlaybackStreamSel = streamSel;
    }

    public void setPlaybackMute(boolean isMute) {
        mIsPlaybackMute = isMute;
    }

    public YUVFrameData getPlaybackFrameData() {
        return mPlaybackFrameData;
    }

    public Bitmap getPlaybackCaptureBitmap() {
        YUVFrameData frame = mPlaybackFrameData;
        return frame == null ? null : frame.toBitmap();
    }

    public boolean getIsPlaybackRecord() {
        return mPlaybackRecord != null;
    }

    /**
     * Saves the played frames (raw YUV 4:2:0) to a file in the app's record folder.
     */
    public synchronized boolean startPlaybackRecord() {
        // Only while playback is started or paused, and only one record at a time; a file that
        // fails to open gives false.
        if (!getIsPlaybackInOpen() || mPlaybackRecord != null) {
            return false;
        }
        mPlaybackRecord = openRecord("playback");
        return mPlaybackRecord != null;
    }

    public synchronized boolean stopPlaybackRecord() {
        boolean isRecording = mPlaybackRecord != null;
        mPlaybackRecord = closeRecord(mPlaybackRecord);
        return isRecording;
    }

    private OutputStream openRecord(String kind) {
        // Slashes in the names become underscores so the file lands in the record folder itself:
        // device "Gate", channel "Gate 2", kind "live" give "Gate_Gate 2_live_<millis>.yuv".
        String path = GlobalApplication.getInstance().getAppRecordFolder() + (mDevice.getDeviceName() + "_"
                + getChannelName()).replace('/', '_') + "_" + kind + "_" + System.currentTimeMillis() + ".yuv";
        try {
            // FileOutputStream throws FileNotFoundException, an IOException, when the path can't
            // be opened, and that case returns null.
            return new FileOutputStream(path);
        } catch (IOException e) {
            Log.e(TAG, "(openRecord) --- " + e.getMessage());
            return null;
        }
    }

    /**
     * Always returns null, so callers write field = closeRecord(field) to close and clear in one
     * step; a failed close is only logged.
     */
    private static OutputStream closeRecord(OutputStream record) {
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                Log.e(TAG, "(closeRecord) --- " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Appends a frame to the record; a record that can't be written is closed (null).
     */
    private synchronized OutputStream writeRecord(OutputStream record, byte[] yuv) {
        if (record != null) {
            try {
                record.write(yuv);
            } catch (IOException e) {
                // A write error closes the stream and returns null, which onFrame stores, ending
                // the recording and making getIsLiveRecord or getIsPlaybackRecord false.
                return closeRecord(record);
            }
        }
        return record;
    }
}
