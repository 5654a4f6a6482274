/*
 * Drives remote playback of a channel's recorded files in a player screen. It reacts to host
 * lifecycle, channel, device and button events, searches the channel's remote file list, and
 * opens, pauses, resumes, seeks and closes playback. It also takes snapshots and records clips.
 * Nearly every method reads or moves the shared state mChannel, mSelectedFile, mCurrentTime and
 * mPickedDate: search results arrive through mCallback, frames arrive through
 * onPlaybackVideoDataChanged, and both update the selection and time through
 * updateCurrentTimeAndFile. Device work is queued with Device.post, while frame timeouts, seek
 * debouncing and advancing to the next file are Runnables on mUIHandler, and UIDelegateDispatcher
 * fans every change out to the registered views.
 */
package com.android.bc.playback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.SoundPlayManager;
import com.android.bc.global.UIHandler;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerChannelsController;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.player.PlaybackControllerProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements both player interfaces so the host can forward lifecycle, channel and button events
 * here. The constructor runs initData before setListener, so mDeviceStateCallbackDelegate exists
 * by the time onPlayBackShow registers it.
 */
public class PlaybackController implements IPlayerChannelsController,PlaybackControllerProvider{

    /**
     * Milliseconds mUIHandler waits without a new frame before FrameWaitTimeoutRunnable runs. It
     * is rearmed on every frame in onPlaybackVideoDataChanged and whenever the playback status
     * becomes 7.
     */
    private static final int FRAME_WAIT_TIMEOUT = 20000;
    private static final String TAG = "PlaybackController";
    /**
     * Time shown on the seek bar and used as the start point whenever playback opens.
     * setCurrentTime stores the given Calendar reference as is, so a caller that passes a Calendar
     * shares that object with this field.
     */
    private Calendar mCurrentTime = Calendar.getInstance();
    /**
     * Written only by updatePlaybackMode. It gates file searches, the re-search in
     * onPlayBackCreated and the selection reset in onPlayBackShow.
     */
    private boolean mIsPlaybackInNormalMode;
    private UIDelegateDispatcher mUIDelegate = new UIDelegateDispatcher();

    private ICallbackDelegate mDeviceStateCallbackDelegate;
    private IPlayerStateProvider mPlayerStateProvider;
    /**
     * Holds the last value passed to UIDelegateDispatcher.onRefreshStatusChange;
     * getFileRefreshState exposes it.
     */
    private REFRESH_MODE mRefreshMode = REFRESH_MODE.DEFAULT;

    private Channel mChannel;
    /**
     * Day whose files are listed and searched. setPickedDateToPushFileTime may move it to another
     * day in place, and appendSearch uses it to build the 23:59:59 search end.
     */
    private Calendar mPickedDate;
    /**
     * File that mCurrentTime was last placed in. openPlaybackAction, startPlaybackAtCurrentTime
     * and SeekFinishRunnable check that the time lies between its start and end, both inclusive,
     * before reusing it.
     */
    private RemoteFileInfo mSelectedFile;
    /**
     * Cleared while the user drags the seek bar and for 1500 ms after release, so frames arriving
     * in that window do not overwrite the time the user picked.
     */
    private boolean mIsAllowUpdateSeekBarTime;
    private GotoNextFileRunnable mGotoNextFileRunnable;
    private FrameWaitTimeoutRunnable mFrameWaitTimeoutRunnable;
    private boolean mIsOnlyShowMotionFiles;
    /**
     * Copy of channel.getPlaybackStatus() taken in onPlaybackStatusChanged; initData starts it at
     * 1.
     */
    private int mPlaybackStatus;
    private SeekFinishRunnable mSeekFinishRunnable;
    private ICallbackDelegate mAppendSearchCallbackDelegate;

    private AllowUpdateSeekBarTimeRunnable mAllowUpdateSeekBarTimeRunnable;

    private Handler mUIHandler;

    /**
     * Speed passed to openPlayback. Recording is refused unless the speed is exactly 1, and a
     * device without replay speed-up resets it to 1.0 when the channel changes.
     */
    private float mPlaybackSpeed = 1;
    /**
     * Kept from playbackFilesSearch so the asynchronous search callback knows whether to jump to
     * the first file of the day. It is cleared once seekAndPlayIfNeed succeeds.
     */
    private boolean mSeekToFirst;

    /**
     * Created on the first search and reused afterwards. It is retargeted when the provider's
     * current channel differs from the helper's channel.
     */
    private PlaybackFileSearchHelper mSearchHelper;
    private IPlayerChannelProvider mChannelProvider;
    /**
     * True when the previous onFileSuccess carried cached results. While it is true, partial
     * results (not all files searched) are ignored.
     */
    private boolean mShowingCache;

    public PlaybackController(View rootView, IPlayerChannelProvider channelProvider, IPlayerStateProvider stateProvider) {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = stateProvider;
        initData();
        setListener();
    }

    /**
     * Hiding the view closes open playback. The connection delegate stays registered until
     * onPlayBackDestroy.
     */
    public void onPlayBackHide() {
        closePlaybackAction();
    }

    /**
     * A new channel from the provider goes through onCurrentChannelUpdated with a forced search.
     * For the same channel, only the mode is recomputed, and in normal mode files are searched
     * again with a jump to the first file.
     */
    public void onPlayBackCreated() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != mChannel) {
            onCurrentChannelUpdated(channel, true);
        } else {
            updatePlaybackMode();
            if (mIsPlaybackInNormalMode) {
                playbackFilesSearch(true);
            }
        }
    }

    /**
     * With a pushed seek time, the selection is cleared so the search callback can choose the file
     * at that time. Registering the connection delegate lets a device leaving the open states
     * close playback.
     */
    public void onPlayBackShow() {
        if (mIsPlaybackInNormalMode && isHasPushFileNeededToPlay()) {
            updateSelectedFile(null);
        }

        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE, mDeviceStateCallbackDelegate);
    }

    public void onScreenModeWillChange(PLAYER_DEF.SCREEN_MODE originScreenMode, PLAYER_DEF.SCREEN_MODE willChangeScreenMode) {
    }

    public void onScreenModeDidChanged(PLAYER_DEF.SCREEN_MODE originScreenMode, PLAYER_DEF.SCREEN_MODE newScreenMode) {
    }

    /**
     * Playback is closed before mChannel is switched, because closePlaybackAction acts on
     * mChannel. Only after that does the new channel get set and searched.
     */
    public void onSelectedChannelChanged(Channel oldSel, Channel newChannel) {
        closePlaybackAction();
        if (mChannel != newChannel) {
            onCurrentChannelUpdated(newChannel, true);
        }
    }

    public void onVisibleChannelsChanged() {
    }

    public void onNetworkChanged(BC_NET_TYPE oldNetType) {
    }

    
    /**
     * Only an ability update for the device of the provider's current channel recomputes the mode,
     * which also pushes the file list to the views again.
     */
    public void onDeviceAbilityChanged(Device updateDevice) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null && channel.getDevice() != null && channel.getDevice().equals(updateDevice) ){
            updatePlaybackMode();
        }
    }


    public void onDeviceLoginStateChanged(Device device) {
    }

    public void onDeviceCameraStateChanged(Device device) {
    }


    /**
     * Stores mute as the inverse of the sound flag on the provider's current channel, not on
     * mChannel.
     */
    public void onSoundStateChanged(boolean isSoundOn) {
        Channel sel = mChannelProvider.getCurrentChannel();
        if (sel != null) {
            sel.setPlaybackMute(!isSoundOn);
        }
    }

    /**
     * Toggles playback according to the SDK media state. Opened closes playback and sets status 3;
     * none or closed opens; started pauses when the status is 6 and otherwise closes with status
     * 3; paused resumes. Each branch reports a full-screen or a cell event name depending on
     * isFullScreen, and nothing happens without a channel.
     */
    public void onBtnPlayClicked(boolean isFullScreen) {
        if (mChannel != null) {
            PLAYBACK_DEF.PLAYBACK_STATE playbackState = mChannel.getPlaybackStateJni();
            int playbackStatus = mChannel.getPlaybackStatus();
            switch (playbackState) {
                case BCSDK_MEDIA_STATE_OPENED:
                    closePlaybackAction();
                    mChannel.setPlaybackStatus(3);
                    if(isFullScreen) {
                        mPlayerStateProvider.reportPbEventFb("playbackStopPlayback");
                    } else {
                        mPlayerStateProvider.reportPbEventFb("playbackCellStopClick");
                    }
                    break;
                case BCSDK_MEDIA_STATE_NONE:
                case BCSDK_MEDIA_STATE_CLOSED:
                    openPlaybackAction();
                    if(isFullScreen) {
                        mPlayerStateProvider.reportPbEventFb("playbackStartPlayback");
                    } else {
                        mPlayerStateProvider.reportPbEventFb("playbackCellStartClick");
                    }
                    break;
                case BCSDK_MEDIA_STATE_STARTED:
                    if (6 == playbackStatus) {
                        pausePlaybackAction();
                        if(isFullScreen) {
                            mPlayerStateProvider.reportPbEventFb("playbackStopPlayback");
                        } else {
                            mPlayerStateProvider.reportPbEventFb("playbackCellStopClick");
                        }
                    } else {
                        closePlaybackAction();
                        mChannel.setPlaybackStatus(3);
                        if(isFullScreen) {
                            mPlayerStateProvider.reportPbEventFb("playbackStopPlayback");
                        } else {
                            mPlayerStateProvider.reportPbEventFb("playbackCellStopClick");
                        }
                    }
                    break;
                case BCSDK_MEDIA_STATE_PAUSED:
                    resumePlaybackAction();
                    if(isFullScreen) {
                        mPlayerStateProvider.reportPbEventFb("playbackStartPlayback");
                    } else {
                        mPlayerStateProvider.reportPbEventFb("playbackCellStartClick");
                    }
                    break;
                default:
                    Log.e(TAG, "(onBtnPlayClicked) --- Unknown playback state.");
                    break;
            }
        }
    }

    public void onBtnCaptureClicked() {
        onCaptureButtonsClick();
    }

    public void onBtnRecordClicked() {
        onPlayRecordButtonsClick();
    }


    /**
     * Reopens playback only when the tapped cell holds the controller's own channel.
     * openPlaybackAction itself returns early if playback is already open.
     */
    public void onReconnectViewClick(int position) {
        Channel currentChannel = mChannel;
        Channel clickedChannel = mChannelProvider.getChannelAtIndex(position);
        if (currentChannel == clickedChannel) {
            openPlaybackAction();
        }
    }

    public void onManualAlarmClick() {
    }

    /**
     * Selects playback stream 0. onStreamChanged does nothing when that stream is already
     * selected.
     */
    public void onBtnFluentClicked() {
        onStreamChanged(0);
    }

    public void onBtnBalanceClicked() {
    }

    /**
     * Selects playback stream 2, with the same no-change check as stream 0.
     */
    public void onBtnClearClicked() {
        onStreamChanged(2);
    }

    public boolean acceptChangeScreenMode() {
        return false;
    }

    /**
     * Electronic zoom is allowed only while the provider's current channel has playback status 6.
     */
    public boolean acceptElectronicZoomIn() {
        Channel sel = mChannelProvider.getCurrentChannel();
        if (sel != null) {
            return 6 == sel.getPlaybackStatus();
        }
        return false;
    }

    /**
     * Playback is stopped before event delegates are told the camera was unbound.
     */
    public void onUnbindCamera() {
        stopPlayback();
        mUIDelegate.onCameraUnbind();
    }

    public void onDestroy() {
    }


    /**
     * mUIHandler is created with the no-argument Handler constructor, so it binds to the Looper of
     * the thread that builds the controller. onCurrentChannelUpdated(null, false) clears mChannel,
     * notifies the event delegates and sets normal mode to false.
     */
    private void initData() {
        mUIHandler = new Handler();
        setCurrentTime(Calendar.getInstance());
        setPickedDate(Calendar.getInstance());
        mFrameWaitTimeoutRunnable = new FrameWaitTimeoutRunnable();
        mGotoNextFileRunnable = new GotoNextFileRunnable();
        mPlaybackStatus = 1;
        onCurrentChannelUpdated(null, false);
        mIsAllowUpdateSeekBarTime = true;
        mAllowUpdateSeekBarTimeRunnable = new AllowUpdateSeekBarTimeRunnable();
    }

    public void setPickedDate(Calendar c) {
        mPickedDate = c;
    }

    /**
     * Unregisters the connection delegate added in onPlayBackShow and tells any search helper to
     * stop delivering results.
     */
    public void onPlayBackDestroy() {
        UIHandler.getInstance().removeCallbackToAll(mDeviceStateCallbackDelegate);
        if (mSearchHelper != null) {
            mSearchHelper.notifyNoLongerReceive();
        }
    }

    /**
     * Returns the percentage of the selected file already played, clamped to 0..100, or 0 when no
     * file is selected. Example: a file from 10:00:00 to 10:10:00 with current time 10:02:30 gives
     * 150000 / 600000 = 0.25, so 25. A time before the file's start gives a negative value, which
     * is raised to 0.
     */
    public int getCurrentFilePlayProgress() {
        Calendar current = getCurrentTime();

        int result ;
        RemoteFileInfo currentFile = getCurrentFile();
        if (currentFile == null){
            Log.e(getClass().getName(), "(getCurrentFilePlayProgress) --- currentFile is null");
            result = 0;
        } else {
            Calendar start = currentFile.getFileStartTime();
            Calendar end = currentFile.getFileEndTime();
            float progress = (current.getTimeInMillis() - start.getTimeInMillis()) /
                    ((end.getTimeInMillis() - start.getTimeInMillis()) * 1f);
            result = (int) (progress * 100);
            if (result < 0){
                result = 0;
            } else if (result > 100){
                result = 100;
            }
        }
        return result;
    }

    /**
     * When playback is open, the new speed takes effect by closing and reopening at mCurrentTime.
     * If playback is paused, it is only closed. With no open playback only the field changes, and
     * the next open uses the new speed.
     */
    public void onSpeedChanged(float speed) {
        mPlaybackSpeed = speed;
        if (mChannel != null && mChannel.getIsPlaybackInOpen()) {
            if (mChannel.getPlaybackStateJni() == PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED ){
                stopPlayback();
            } else {
                stopPlayback();
                startPlaybackAtCurrentTime();
            }
        }
    }

    public float getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    public REFRESH_MODE getFileRefreshState() {
        return mRefreshMode;
    }

    /**
     * Builds the connection-state delegate. Only success callbacks act: they close playback when
     * the current channel's device moves to any state other than opening or open-succeeded.
     */
    private void setListener() {
        mDeviceStateCallbackDelegate = new ICallbackDelegate() {
            @Override
            public void successCallback(Object success, int userData) {
                if (success == null) return;
                if (!(success instanceof Device)) return;
                Channel currentChannel = mChannel;
                if (currentChannel == null) return;
                if (currentChannel.getDevice() == null) return;

                Device device = (Device) success;
                if (currentChannel.getDevice().equals(device)) {
                    BC_DEVICE_STATE_E deviceState = device.getDeviceState();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState ||
                            BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceState) {
                        //if device state changed to open,do nothing.
                    } else {
                        //if device state changed to others,close playback
                        closePlaybackAction();
                    }
                }
            }

            @Override
            public void failCallback(Object fail, int errorCode) {

            }

            @Override
            public void timeoutCallback(Object timeout, int errorCode) {

            }
        };

    }

    /**
     * Builds a type filter and asks the channel for the matching files of mPickedDate. In
     * motion-only mode the filter is Alarm and All, and alarm-in-schedule files are then added and
     * the list re-sorted by RemoteFileInfo's natural order. Without a channel it returns an empty
     * list. The list is rebuilt on every call, so an index is meaningful only against a list built
     * with the same filter and picked date.
     */
    private List<RemoteFileInfo> getFileListOfSelectedTypes() {
        List<RemoteFileInfo> result = new ArrayList<>();
        Channel sel = mChannel;
        if (sel != null) {
            Set<String> fileTypes = new HashSet<>();
            if (mIsOnlyShowMotionFiles) {
                fileTypes.add("Alarm");
                fileTypes.add("All");
            } else {
                fileTypes.add("SChedule");
                fileTypes.add("Manual");
                fileTypes.add("Alarm");
                fileTypes.add("All");
            }
            result = sel.getRemoteFilesOfSelectedTypes(fileTypes, mPickedDate);
            if (mIsOnlyShowMotionFiles) {
                result.addAll(sel.getRemoteFilesOfAlarmInSchedule());
                Collections.sort(result);
            }
        }
        return result;
    }

    public List<RemoteFileInfo> getShowingFileList() {
        return getFileListOfSelectedTypes();
    }

    /**
     * Reads mChannel directly, so a channel must be set before calling.
     */
    public List<RemoteFileInfo> getAlarmFilesInSchedule() {
        return mChannel.getRemoteFilesOfAlarmInSchedule();
    }

    public void addTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
        mUIDelegate.addTimeSeekerDelegate(notifier);
    }

    public void removeTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
        mUIDelegate.removeTimeSeekerDelegate(notifier);
    }

    public void addEventUIDelegate(IEventUIDelegate eventUIDelegate) {
        mUIDelegate.addUIDelegate(eventUIDelegate);
    }

    public void removeUIDelegate(IEventUIDelegate seekerNotifier) {
        mUIDelegate.removeUIDelegate(seekerNotifier);
    }

    public void addFileDelegate(IFilesUIDelegate f) {
        mUIDelegate.addFilesDelegate(f);
    }

    public void removeFileDelegate(IFilesUIDelegate f) {
        mUIDelegate.removeFilesTableDelegate(f);
    }

    /**
     * Switches the controller to a channel. Delegates hear about the change, the mode and file
     * list are refreshed, the status is set to 3 and mute follows the provider's sound flag. A
     * device without speed-up resets the speed to 1.0, which also restarts open playback. In
     * normal mode, a search runs when stopAndReset is set or the channel has no cached files.
     */
    private void onCurrentChannelUpdated(Channel channel, boolean stopAndReset) {
        mChannel = channel;
        mUIDelegate.onChannelChange();
        updatePlaybackMode();

        if (mChannel != null) {
            mChannel.setPlaybackStatus(3);
            mChannel.setPlaybackMute(!mPlayerStateProvider.isSoundOn());

            Device device = mChannel.getDevice();
            if (device == null){
                Log.e(getClass().getName(),"(onCurrentChannelUpdated) --- device is null");
            } else {
                if (!device.getIsSupportReplaySpeedUp()){
                    onSpeedChanged(1.0f);
                }

                // channel equals mChannel here. A forced reset or an empty cache is what triggers
                // a search that jumps to the first file.
                if (mIsPlaybackInNormalMode && (stopAndReset || channel.getRemoteFiles() == null
                        || channel.getRemoteFiles().size() == 0)) {
                    playbackFilesSearch(true);
                }
            }
        }
    }

    /**
     * Normal mode requires a device with ability data and playback support, and an hdd state other
     * than 1 or 2. With a channel but no device, the method returns false early and leaves
     * mIsPlaybackInNormalMode unchanged. Without a channel the mode becomes false. When a device
     * exists, the file list is pushed to the views as a side effect.
     */
    private boolean updatePlaybackMode() {
        boolean result = false;
        boolean isPlaybackInNewMode = false;
        if (mChannel != null) {
            Device device = mChannel.getDevice();
            if (device == null) return result;
            boolean isSupportPlayback = device.getIsSupportPlayback();
            boolean isNeverLogin = !device.isHasAbilityData();
            boolean isPlaybackNoHdd = false;
            boolean isPlaybackUnformattedHdd = false;
            if (1 == device.getPlaybackHddState()) {
                isPlaybackNoHdd = true;
            } else if (2 == device.getPlaybackHddState()) {
                isPlaybackUnformattedHdd = true;
            }

            updateFileList(false);
            isPlaybackInNewMode = !isNeverLogin && isSupportPlayback && !isPlaybackNoHdd && !isPlaybackUnformattedHdd;
        }
        mIsPlaybackInNormalMode = isPlaybackInNewMode;
        result = mIsPlaybackInNormalMode;
        return result;
    }

    /**
     * Mirrors the channel's status. Every call cancels the frame timeout, and status 7 rearms it
     * for FRAME_WAIT_TIMEOUT. Status 4 or 5 closes playback without writing status 3, so the
     * status that triggered the close stays set.
     */
    public void onPlaybackStatusChanged() {
        Channel channel = mChannel;
        if (channel != null) {
            mPlaybackStatus = channel.getPlaybackStatus();

            mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
            if (7 == mPlaybackStatus) {
                mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);
            }

            if (4 == mPlaybackStatus || 5 == mPlaybackStatus) {
                stopPlayback(false);
            }

            if (6 == mPlaybackStatus) {
            } else if (7 == mPlaybackStatus) {
            }
        }
    }

    /**
     * Opens at mCurrentTime when that time falls inside the selected file. Otherwise it takes the
     * file containing the time, or failing that the next file after it, and moves the time and
     * selection to that file's adjusted start before opening. It returns without effect when there
     * is no channel or device, playback is already open, or no file is found.
     */
    private void openPlaybackAction() {
        Channel channel = mChannel;
        if (channel == null || channel.getIsPlaybackInOpen()) return;
        Device device = channel.getDevice();
        if (device == null) return;

        Calendar currentSelectedTime = getCurrentTime();
        if (mSelectedFile != null &&
                mSelectedFile.getFileStartTime().compareTo(currentSelectedTime) <= 0 &&
                mSelectedFile.getFileEndTime().compareTo(currentSelectedTime) >= 0) {
            startPlaybackAtCurrentTime();
        } else {
            RemoteFileInfo file = getPlaybackFileByTime(currentSelectedTime);
            if (file == null) {
                file = getNextFileOfTime(currentSelectedTime);
            }

            if (file != null) {
                updateCurrentTimeAndFile(getStartTimeOfFile(file), file);
                startPlaybackAtCurrentTime();
            }
        }
    }

    /**
     * Scans the filtered list for the first file with start <= time < end. The end is exclusive
     * here, unlike the inclusive checks against mSelectedFile elsewhere. Example: for files
     * 10:00–10:10 and 10:10–10:20, the time 10:10:00 yields the second file.
     */
    private RemoteFileInfo getPlaybackFileByTime(Calendar time) {
        RemoteFileInfo result = null;
        if (time == null) return result;
        if (mChannel == null) return result;
        List<RemoteFileInfo> list = getFileListOfSelectedTypes();
        if (list == null || list.size() == 0) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            RemoteFileInfo curr = list.get(i);

            if (time.compareTo(curr.getFileEndTime()) < 0 &&
                    time.compareTo(curr.getFileStartTime()) >= 0) {
                result = curr;
                return result;
            }
        }
        return result;
    }

    /**
     * Public entry used by the host and inside this class. It does nothing unless playback is open
     * and the channel has a device; then it closes through stopPlayback, which sets status 3.
     */
    public void closePlaybackAction() {
        Channel channel = mChannel;
        if (channel == null || !channel.getIsPlaybackInOpen()) return;
        Device device = channel.getDevice();
        if (device == null) return;

        {
            stopPlayback();
        }
    }

    /**
     * Pauses only from the started state. The queued task reads mChannel when it runs on the
     * device's queue, not the channel checked here.
     */
    private void pausePlaybackAction() {
        Channel channel = mChannel;
        if (channel != null && PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED == channel.getPlaybackStateJni()) {
            Device device = channel.getDevice();
            if (device != null) {
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.pausePlayback();
                    }
                });

            }
        }
    }

    /**
     * Resumes only from the paused state, queued on the device in the same way as
     * pausePlaybackAction.
     */
    private void resumePlaybackAction() {
        Channel sel = mChannel;
        if (sel != null && PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == sel.getPlaybackStateJni()) {
            Device device = sel.getDevice();
            if (device != null) {
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.resumePlayback();
                    }
                });
            }
        }
    }

    /**
     * Sets status 2, starts an asynchronous device open and queues the actual open on the device.
     * The task opens playback only if the device reports open-succeeded and mCurrentTime lies
     * inside mSelectedFile. If the time is outside the file, it sets status 5 and returns. A
     * failed open, or a device that is not open, sets status 5 and queues a close. Returning true
     * means only that the task was queued.
     */
    private boolean startPlaybackAtCurrentTime() {
        boolean result = false;
        Channel channel = mChannel;
        if (channel == null) {
            Log.e(TAG,"(startPlaybackAtCurrentTime) --- channel is null");
            return result;
        }
        final Device device = channel.getDevice();
        if (device == null) {
            Log.e(TAG,"(startPlaybackAtCurrentTime) --- device is null");
            return result;
        }
        mChannel.setPlaybackStatus(2);
        device.openDeviceAsync();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Boolean flag = false;
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    mChannel.setPlaybackStatus(2);
                    Calendar currentSelectedTime = getCurrentTime();
                    boolean isSelTimeInSelFile = mSelectedFile != null &&
                            mSelectedFile.getFileStartTime().compareTo(currentSelectedTime) <= 0 &&
                            mSelectedFile.getFileEndTime().compareTo(currentSelectedTime) >= 0;
                    if (isSelTimeInSelFile) {
                        boolean useSubStream = false;
                        // The sub stream is used only when stream 0 is selected and the device
                        // supports sub-stream playback; otherwise useSubStream stays false.
                        if (mChannel.getPlaybackStreamSel() == 0) {
                            useSubStream = device.getIsSupportSubStreamPlayback();
                        }
                        flag = mChannel.openPlayback(mSelectedFile.getFileName(), currentSelectedTime,
                                useSubStream, mPlaybackSpeed);
                        if (flag) {
                            mChannel.setPlaybackMute(mPlayerStateProvider.isSoundOn() ? false : true);
                        }
                    } else {
                        mChannel.setPlaybackStatus(5);
                        return;
                    }
                }
                if (!flag) {
                    mChannel.setPlaybackStatus(5);
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            mChannel.closePlayBack();
                        }
                    });
                }
            }
        };

        device.post(run);
        result = true;
        return result;
    }

    private boolean stopPlayback() {
        return stopPlayback(true);
    }

    /**
     * Stops any playback recording, optionally sets status 3, then queues closePlayBack on the
     * device. The close targets the channel captured here, so a later change of mChannel does not
     * redirect it. Returns false only when there is no channel or device.
     */
    private boolean stopPlayback(boolean shouldSetStatusToClosing) {
        boolean result = false;
        if(mChannel == null) return result;
        final Channel channel = mChannel;
        Device device = channel.getDevice();
        if (device == null) return result;

        if (channel.getIsPlaybackRecord()) {
            stopRecordAction();
        }
        if (shouldSetStatusToClosing) {
            channel.setPlaybackStatus(3);
        }
        device.post(new Runnable() {
            @Override
            public void run() {
                channel.closePlayBack();
            }
        });

        result = true;
        return result;
    }

    /**
     * A stream change clears the search cache for this device, channel and date, saves the choice
     * to the database, and in normal mode searches again without jumping to the first file.
     * Clearing the cache keeps the new search from reusing results cached under the old stream.
     */
    private void onStreamChanged(int streamSel) {
        if(mChannel == null){
            Log.e(TAG,"(playbackStreamClick) --- mChannel is null");
            return;
        }

        if (streamSel != mChannel.getPlaybackStreamSel()) {
            mChannel.setPlaybackStreamSel(streamSel);
            PlaybackSearchInfo.clearCache(mChannel.getDevice(), mChannel, mPickedDate);
            GlobalAppManager.getInstance().updateChannelInfoInDB(mChannel.getDBChannelInfo());
            if (mIsPlaybackInNormalMode) {
                playbackFilesSearch(false);
            }
        }
    }

    /**
     * Ignored unless playback is open and not paused. A speed other than 1 shows a tip instead of
     * recording. Otherwise it toggles recording: it reports a failure event if stopping fails, and
     * reports an orientation-specific event before starting.
     */
    private void onPlayRecordButtonsClick() {
        if(mChannel == null){
            Log.e(TAG,"(onPlayRecordButtonsClick) --- mChannel is null");
            return;
        }else
        if(!mChannel.getIsPlaybackInOpen() || PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == mChannel.getPlaybackStateJni()) return;
        if (mPlaybackSpeed != 1) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.remote_playback_player_can_not_record_tip);
        } else if (mChannel.getIsPlaybackRecord()) {
            boolean isStopSuccess = stopRecordAction();
            if (!isStopSuccess) {
                mPlayerStateProvider.reportPbEventFb("playbackRecordFailed");
            }
        } else {
            if (mPlayerStateProvider != null) {
                if (mPlayerStateProvider.getIsInLandscape()) {
                    mPlayerStateProvider.reportPbEventFb("playbackFullRecord");
                } else {
                    mPlayerStateProvider.reportPbEventFb("playbackStartRecord");
                }
            }
            startRecordAction();
        }
    }

    /**
     * Requires PermissionUtils.requestPermission with code 2 to succeed and the SD card check to
     * pass; either failure shows the same unavailable toast. It then makes sure the record folder
     * exists and starts recording, showing a toast if the channel refuses.
     */
    private void startRecordAction() {
        if (!PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(), 2, null)) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.common_capture_sdcard_unavailable);
        } else if (!GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext())) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.common_capture_sdcard_unavailable);
        } else {
            Utility.ensureDirectoryExist(GlobalApplication.getInstance().getAppRecordFolder());
            if (mChannel == null) {
                Log.e(TAG, "(captureClick) --- curChannel is null");
            } else {
                Device device = mChannel.getDevice();
                if (device == null) {
                    Log.e(TAG, "(startRecordAction) --- device is null");
                } else {
                    boolean result = mChannel.startPlaybackRecord();
                    if (!result) {
                        BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.live_page_record_start_failed);
                    }
                }
            }
        }
    }

    /**
     * Returns true when there is no channel, so callers count that case as stopped.
     */
    private boolean stopRecordAction() {
        boolean result = false;
        if (mChannel == null) {
            result = true;
            Log.e(TAG, "(stopRecordAction) --- curChannel is null");
        } else {
            result = mChannel.stopPlaybackRecord();
        }
        return result;
    }

    /**
     * Captures only at status 6 with a frame available. The file name joins the device name, plus
     * the channel name for non-IPC devices, with slashes replaced by underscores, then adds
     * _playback_, the current epoch milliseconds and .jpg. The bitmap is written as JPEG at
     * quality 100 and recycled in the finally block. An OutOfMemoryError while grabbing it shows a
     * toast. Success plays the capture sound, calls Utility.notifyFileSysUpdate and shows a popup
     * placed by orientation; any failure shows the capture-failed toast.
     */
    private void onCaptureButtonsClick() {
        if (mChannel == null) {
            Log.e(TAG, "(takePlaybackScreenshot) --- null channel");
            return;
        }
        else if (6 != mChannel.getPlaybackStatus() || mChannel.getPlaybackFrameData() == null) {
            return;
        }

        String snapFolderPath = GlobalApplication.getInstance().getAppUserCaptureFolder();
        Boolean result = false;
        boolean ret = PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(), 2, null);
        if (!ret) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.common_capture_sdcard_unavailable);
        }
        String fileName;
        if (!mChannel.getDevice().getIsIPCDevice()) {
            fileName = snapFolderPath + (mChannel.getDevice().getDeviceName() + "_" + mChannel.getChannelName()).replace('/', '_') + "_playback_" + System.currentTimeMillis() + ".jpg";
        } else {
            fileName = snapFolderPath + mChannel.getDevice().getDeviceName().replace('/', '_') + "_playback_" + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(fileName);
        if (!GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext())) {
        } else {
            Utility.ensureDirectoryExist(snapFolderPath);
            Bitmap bmp = null;
            try {
                bmp = mChannel.getPlaybackCaptureBitmap();
            } catch (OutOfMemoryError e) {
                String resString = Utility.getResString(R.string.app_out_of_memory_error);
                BCToast.showToast(mPlayerStateProvider.getPlayerContext(), resString);
            }
            if (bmp != null) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    result = true;
                } catch (FileNotFoundException e) {
                    result = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                } finally {
                    bmp.recycle();
                }
            }
        }

        if (result) {
            SoundPlayManager.getInstance().playCaptureSound();
            Utility.notifyFileSysUpdate(mPlayerStateProvider.getPlayerContext(), fileName);
            if (mPlayerStateProvider.getIsInLandscape()) {
                // In landscape the popup sits 210 dp above the screen bottom; in portrait it sits
                // at a fixed 350 dp from the top, both 10 dp from the left edge.
                mPlayerStateProvider.showCapturePopup(Utility.dip2px(10), GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(210),
                        fileName);
            } else {
                mPlayerStateProvider.showCapturePopup(Utility.dip2px(10), Utility.dip2px(350), fileName);
            }
        } else {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(), R.string.common_capture_failed);
        }
    }

    /**
     * Reports REFRESHING before checking the channel, so views show that state even when the
     * method returns early for a missing channel or device. With a pushed seek time, the picked
     * date is first moved to that day and false is passed as the third searchFile argument.
     * Results arrive through mCallback.
     */
    public void playbackFilesSearch(final boolean seekToFirst) {
        mUIDelegate.onRefreshStatusChange(REFRESH_MODE.REFRESHING);
        mSeekToFirst = seekToFirst;
        if (mChannel == null || mChannel.getDevice() == null) return;
        boolean needPlayPushTime = setPickedDateToPushFileTime();

        if (mSearchHelper == null) {
            mSearchHelper = new PlaybackFileSearchHelper(mChannel);
        }
        // Compares by reference with the provider's current channel, not mChannel. On a mismatch,
        // the helper stops delivering results for its old channel and is pointed at the current
        // one.
        if ( mSearchHelper.mChannel!=mChannelProvider.getCurrentChannel()){
            mSearchHelper.notifyNoLongerReceive();
            mSearchHelper.mChannel = mChannelProvider.getCurrentChannel();
        }
        mSearchHelper.searchFile(this,mPickedDate,!needPlayPushTime, mCallback );
    }

    /**
     * Each callback drops results whose channel is not the provider's current channel, using
     * equals.
     */
    PlaybackFileSearchHelper.Callback mCallback = new  PlaybackFileSearchHelper.Callback(){

        @Override
        public void onFail(int failReason, String failHint,Channel channel) {
            if (mChannelProvider.getCurrentChannel().equals(channel)){
                mUIDelegate.onRefreshStatusChange(REFRESH_MODE.REFRESH_FAILED);
            }
        }

        // Sets the refresh state: files present, unless a pushed time is pending on cached
        // results, gives success; a finished search with no files gives NO_FILE; anything else
        // stays REFRESHING. Example: cached results while a pushed time waits stay REFRESHING. On
        // success the list is pushed, and if playback is closed and the search is complete, the
        // selection moves to the first file or to the current time.
        @Override
        public void onFileSuccess(boolean isAllFileSearched, boolean isShowingCache,Channel channel) {
            if (!mChannelProvider.getCurrentChannel().equals(channel) ){
                return;
            }
            // After a cached delivery, partial results are skipped until a delivery reports all
            // files searched.
            if (mShowingCache && !isAllFileSearched) return;

            REFRESH_MODE refreshState;
            if (mChannel.getRemoteFiles().size() > 0 && !(isHasPushFileNeededToPlay() && isShowingCache)) {
                refreshState = REFRESH_MODE.REFRESH_SUCCEED;
            } else if (isAllFileSearched && mChannel.getRemoteFiles().size() == 0) {
                refreshState = REFRESH_MODE.NO_FILE;
            } else {
                refreshState = REFRESH_MODE.REFRESHING;
            }
            mUIDelegate.onRefreshStatusChange(refreshState);

            if (refreshState == REFRESH_MODE.REFRESH_SUCCEED) {
                updateFileList(false);
                if (!mChannel.getIsPlaybackInOpen() && isAllFileSearched) {
                    seekToCurrentFile(mSeekToFirst);
                }
            }

            // Updated only after the checks above, so it governs the next delivery, not this one.
            mShowingCache = isShowingCache;

            // seekAndPlayIfNeed(false) does not fall back to an earlier file. Once it starts
            // playback, mSeekToFirst is cleared so later deliveries do not jump to the first file.
            boolean seekAndPlaySuccess = seekAndPlayIfNeed(false);
            if (seekAndPlaySuccess) {
                mSeekToFirst = false;
            }
        }

        // Alarm results refresh the list. In motion-only mode the visible list includes alarm
        // files, so the selection is worked out again at mCurrentTime.
        @Override
        public void onAlarmSuccess(boolean isAllFileSearched,Channel channel) {
            if (!mChannelProvider.getCurrentChannel().equals(channel)){
                return;
            }
            updateFileList(false);
            if (getIsOnlyShowMotionFiles()) {
                seekToCurrentFile(false);
            }
        }
    };

    /**
     * Reads THE_TIME_TO_SEEK as epoch milliseconds from the fragment arguments. If it is present,
     * mPickedDate is moved to that calendar day in place, or created from it if null. The days are
     * compared by day of year only, so the same day in another year is not moved. Example: picked
     * Mar 3 at 10:00 and pushed Mar 5 gives Mar 5 at 10:00, because only the date fields are set.
     * Returns whether a pushed time exists.
     */
    private boolean setPickedDateToPushFileTime() {
        boolean isHasPushFileNeededToPlay = isHasPushFileNeededToPlay();
        if (isHasPushFileNeededToPlay) {
            long timeToSeekLong = mPlayerStateProvider.getFragment().getArguments().getLong("THE_TIME_TO_SEEK", 0);
            Calendar seekTime = Calendar.getInstance();
            seekTime.setTimeInMillis(timeToSeekLong);
            if (mPickedDate == null) {
                mPickedDate = (Calendar) seekTime.clone();
            }
            if (mPickedDate.get(Calendar.DAY_OF_YEAR) != seekTime.get(Calendar.DAY_OF_YEAR)) {
                Log.d(getClass().getName(), "fortest (seekAndPlayIfNeed) --- mPickedDate.set(seekTime.get(Calendar.YEAR), seekTime.get(Calendar.MONTH),seekTime.get(Calendar.DAY_OF_MONTH));");
                mPickedDate.set(seekTime.get(Calendar.YEAR),
                        seekTime.get(Calendar.MONTH),
                        seekTime.get(Calendar.DAY_OF_MONTH));
            }
        }
        return isHasPushFileNeededToPlay;
    }

    /**
     * With seekToFirst, the first file comes from the channel's unfiltered list. If it starts
     * after midnight of mCurrentTime's day, the time jumps to its start; otherwise the time
     * becomes midnight and the file is the one containing midnight. Example: current 15:30 and
     * first file at 08:00 give 08:00 and that file. Without seekToFirst, only the selection is set
     * to the file at mCurrentTime, with the scroll flag true.
     */
    private void seekToCurrentFile(boolean seekToFirst) {
        if (seekToFirst && !mChannel.getRemoteFiles().isEmpty()) {
            RemoteFileInfo file = mChannel.getRemoteFiles().get(0);
            Calendar fileStartTime = file.getFileStartTime();
            Calendar currentTime = (Calendar) mCurrentTime.clone();
            currentTime.set(currentTime.get(Calendar.YEAR),
                    currentTime.get(Calendar.MONTH),
                    currentTime.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0);
            if (fileStartTime.after(currentTime)) {
                currentTime = fileStartTime;
            } else {
                file = getPlaybackFileByTime(currentTime);
            }
            updateCurrentTimeAndFile(currentTime, file);
        } else {
            updateCurrentTimeAndFile(mCurrentTime, getPlaybackFileByTime(mCurrentTime), true);
        }
    }

    /**
     * A pushed time exists when the host fragment has arguments with a nonzero THE_TIME_TO_SEEK.
     * Zero marks the push as consumed.
     */
    private boolean isHasPushFileNeededToPlay() {

        return (mPlayerStateProvider.getFragment() != null
                && mPlayerStateProvider.getFragment().getArguments() != null
                && 0 != mPlayerStateProvider.getFragment().getArguments().getLong("THE_TIME_TO_SEEK", 0) );
    }

    /**
     * When a pushed time exists, selects the file containing it and opens playback at that time.
     * With allowSeekToLastFileIfNone and no such file, it uses the last file ending at or before
     * that time and starts at that file's start. THE_TIME_TO_SEEK is then reset to 0 so the push
     * is used once. Returns true only when playback was started; otherwise the push waits for a
     * later search result.
     */
    private boolean seekAndPlayIfNeed(boolean allowSeekToLastFileIfNone) {
        if (isHasPushFileNeededToPlay()) {
            long timeToSeekLong = mPlayerStateProvider.getFragment().getArguments().getLong("THE_TIME_TO_SEEK", 0);
            Calendar seekTime = Calendar.getInstance();
            seekTime.setTimeInMillis(timeToSeekLong);
            RemoteFileInfo playbackFileByTime = getPlaybackFileByTime(seekTime);
            if (allowSeekToLastFileIfNone && playbackFileByTime == null) {
                playbackFileByTime = getLastFileOfTime(seekTime);
                if (playbackFileByTime != null) {
                    seekTime = playbackFileByTime.getFileStartTime();
                    Log.d(getClass().getName(), "fortest (seekAndPlayIfNeed) ---  playbackFileByTime.getFileStartTime()");
                }
            }

            if (playbackFileByTime != null) {
                Log.d(getClass().getName(), "fortest (updateFileList) --- start time file to play: seekTime");
                updateCurrentTimeAndFile(seekTime, playbackFileByTime);
                startPlaybackAtCurrentTime();
                mPlayerStateProvider.getFragment().getArguments().putLong("THE_TIME_TO_SEEK", 0);
                return true;
            }
        }
        return false;
    }

    public void setCurrentTime(Calendar currentTime) {
        mCurrentTime = currentTime;
    }

    public Calendar getCurrentTime() {
        return mCurrentTime;
    }

    public Calendar getPickedDate() {
        return mPickedDate;
    }

    public RemoteFileInfo getCurrentFile() {
        return mSelectedFile;
    }

    /**
     * Picks by index into the filtered list, so the position must come from a list built with the
     * same filter and date; out-of-range positions are ignored. It cancels a pending seek, sets
     * the time to the file's adjusted start, extends the search when the picked date is today,
     * then closes and reopens playback.
     */
    public void setSelectedFile(int position) {
        removeSeekFinishDelayedRunnable();

        List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
        if (fileList.size() <= position) return;
        RemoteFileInfo newSelectedFile = fileList.get(position);
        mSelectedFile = newSelectedFile;
        setCurrentTime(getStartTimeOfFile(newSelectedFile));
        // Compares the day of year only, without the year.
        if (mPickedDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            appendSearch();
        }
        closePlaybackAction();
        openPlaybackAction();
    }

    /**
     * Searches only after the last known file: from its end plus 30 seconds to 23:59:59 of the
     * picked date. It runs only when the last search succeeded and none is running. Example: a
     * last file ending at 14:20:00 gives a search from 14:20:30 to 23:59:59.
     */
    private void appendSearch() {
        if (mChannel.getSearchInfo().getStatus() == PlaybackSearchInfo.SEARCH_STATUS.SUCCEED && !mChannel.isSearching()) {
            List<RemoteFileInfo> remoteFiles = mChannel.getRemoteFiles();
            final Calendar start = (Calendar) remoteFiles.get(remoteFiles.size() - 1).getFileEndTime().clone();
            start.add(Calendar.SECOND, 30);

            final Calendar end = (Calendar) mPickedDate.clone();
            end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            // Unregisters the previous append delegate before creating a new one, so only one
            // append callback is registered. A successful append pushes the file list to the views
            // again.
            if (mAppendSearchCallbackDelegate != null) {
                UIHandler.getInstance().removeCallbackToAll(mAppendSearchCallbackDelegate);
            }
            mAppendSearchCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object success, int userData) {
                    updateFileList(false);
                }

                @Override
                public void failCallback(Object fail, int userData) {
                }

                @Override
                public void timeoutCallback(Object timeout, int userData) {

                }
            };

            mChannel.getDevice().postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mChannel.remoteAppendSearch(start, end);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E reason, int errorCode) {

                }
            }, BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, mAppendSearchCallbackDelegate, false);
        }
    }

    /**
     * Returns the time to open a file at: its own start, unless the previous file in the filtered
     * list ends later. In that case it returns 10 ms after that end, or the file's own end when
     * the previous file covers it fully. Example: previous ends 10:05:00 and file runs
     * 10:04:00–10:20:00, giving 10:05:00.010. Returns null for a null file or one not in the list.
     */
    private Calendar getStartTimeOfFile(RemoteFileInfo file) {
        Calendar result = null;
        if (file == null) {
            Log.e(getClass().getName(), "(getStartTimeOfFile) ---remoteFileInfo is null");
            return result;
        }
        List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();

        int fileIndex = fileList.indexOf(file);
        if (fileIndex >= 0) {
            result = file.getFileStartTime();
            if (fileIndex > 0) {
                fileIndex--;
                RemoteFileInfo lastFile = fileList.get(fileIndex);
                Calendar endTimeOfLastFile = lastFile.getFileEndTime();
                // the previous file overlaps this one, so start after its end
                if (endTimeOfLastFile.compareTo(result) > 0) {
                    if (endTimeOfLastFile.compareTo(file.getFileEndTime()) > 0) {
                        result = file.getFileEndTime();
                    } else {
                        result = (Calendar) endTimeOfLastFile.clone();
                        result.add(Calendar.MILLISECOND, 10);
                    }
                }
            }
        }
        return result;
    }

    public void setIsOnlyShowMotionFiles(boolean isOnlyShowMotionFiles) {
        mIsOnlyShowMotionFiles = isOnlyShowMotionFiles;
    }

    public boolean getIsOnlyShowMotionFiles() {
        return mIsOnlyShowMotionFiles;
    }

    /**
     * While seeking, the pending time unlock, next-file and seek-finish tasks are cancelled. On
     * release, seek bar updates stay locked for 1500 ms and the final time is applied after 800
     * ms, so only the last of several quick releases acts. A null time only locks the bar. The
     * time is cloned so later changes to the caller's Calendar do not affect the pending seek.
     */
    public void onSeekStateChanged(boolean isSeeking, Calendar time) {
        if (isSeeking) {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
            mUIHandler.removeCallbacks(mGotoNextFileRunnable);
            removeSeekFinishDelayedRunnable();
        } else {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
            mUIHandler.postDelayed(mAllowUpdateSeekBarTimeRunnable, 1500L);

            removeSeekFinishDelayedRunnable();
            if (mSeekFinishRunnable == null) {
                mSeekFinishRunnable = new SeekFinishRunnable();
            }
            if (time != null) {
                mSeekFinishRunnable.setSeekTime((Calendar) time.clone());
                mUIHandler.postDelayed(mSeekFinishRunnable, 800L);
            }
        }
    }

    private void removeSeekFinishDelayedRunnable() {
        if (mSeekFinishRunnable != null) {
            mUIHandler.removeCallbacks(mSeekFinishRunnable);
        }
    }

    /**
     * Returns the first file, in list order, that starts after time and either starts on the same
     * day of year or in hour 0 of its own day. Example: for time 23:50, a file starting at 00:05
     * the next day qualifies through the hour-0 check.
     */
    private RemoteFileInfo getNextFileOfTime(Calendar time) {
        RemoteFileInfo result = null;
        if (time == null) return result;
        if (mChannel == null) {
            Log.e(TAG,"(getNextFileOfTime) --- mChannel is null");
            return result;
        }
        List<RemoteFileInfo> list = getFileListOfSelectedTypes();
        if (list == null || list.size() == 0) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            RemoteFileInfo curr = list.get(i);
            if (   (curr.getFileStartTime().get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)
                    || curr.getFileStartTime().get(Calendar.HOUR_OF_DAY) <= 0) &&
                    curr.getFileStartTime().after(time)) {
                result = curr;
                return result;
            }
        }
        return result;
    }

    /**
     * Returns null when the first file already ends after time, and the last file when none does.
     * A file ending exactly at time counts as ending before it. Example: with files ending 09:00,
     * 11:00 and 13:00 and time 12:00, the result is the file ending 11:00.
     */
    private RemoteFileInfo getLastFileOfTime(Calendar time) {
        RemoteFileInfo result = null;
        if (time == null) return result;
        if (mChannel == null) {
            Log.e(TAG,"(getNextFileOfTime) --- mChannel is null");
            return result;
        }
        List<RemoteFileInfo> list = getFileListOfSelectedTypes();
        if (list == null || list.size() == 0) {
            return result;
        }
        // the last file that ends before the given time
        for (int i = 0; i < list.size(); i++) {
            RemoteFileInfo curr = list.get(i);
            if (curr.getFileEndTime().after(time)) {
                Log.d(getClass().getName(), "fortest (getLastFileOfTime) --- find the file.print the next of it");
                return result;
            }
            result = curr;
        }

        return result;
    }

    /**
     * After the type filter changes, the list is pushed and the selection is worked out again at
     * mCurrentTime. Open playback is closed if its file is no longer in the filtered list.
     */
    public void onSelectedFileTypeChange() {
        Channel sel = mChannel;
        if (sel == null) {
            return;
        }
        updateFileList(false);
        seekToCurrentFile(false);
        if (sel.getIsPlaybackInOpen()) {
            List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
            if (mSelectedFile == null || !fileList.contains(mSelectedFile)) {
                closePlaybackAction();
            }
        }
    }

    public void setOrientation(boolean isLandscape) {
        mUIDelegate.setOrientation(isLandscape);
    }

    /**
     * Implemented by views that need channel-change and camera-unbind events; UIDelegateDispatcher
     * forwards both to every registered one.
     */
    public interface IEventUIDelegate {
        void onCameraUnbind();

        void onChannelChange();
    }

    /**
     * Handles each decoded frame of mChannel; frames for other channels are ignored. Every frame
     * rearms the frame timeout, so FrameWaitTimeoutRunnable runs only after FRAME_WAIT_TIMEOUT
     * with no frames.
     */
    public void onPlaybackVideoDataChanged(Channel channel) {
        if (channel == mChannel && mChannel != null) {
            Device device = mChannel.getDevice();
            if (device == null) {
                Log.e(TAG,"(onPlaybackVideoDataChanged) --- device is null");
                return;
            }

            mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
            mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);
            YUVFrameData frameData = mChannel.getPlaybackFrameData();
            // The seek bar time is updated only when a frame exists and no seek lock is active.
            if (frameData != null && mIsAllowUpdateSeekBarTime) {
                Calendar seekBarNewCurrentTime;
                long pbStamp = frameData.getPts();
                if (mSelectedFile == null) {
                    Log.e(TAG,"(run) --- mPlayingRemoteFile is null");
                } else {
                    // Devices without seek support measure time from the file's start; others
                    // measure it from the device's playback open time. With no open time, the
                    // frame is skipped.
                    if (mChannel.getDevice().getCanNotSupportPlaybackSeek()) {
                        seekBarNewCurrentTime = (Calendar) mSelectedFile.getFileStartTime().clone();
                    } else {
                        Calendar playbackOpenTime = device.getCurPlaybackOpenTime();
                        if (playbackOpenTime == null) {
                            Log.e(TAG,"(run) ---playbackOpenTime is null");
                            return;
                        }
                        seekBarNewCurrentTime = (Calendar) playbackOpenTime.clone();
                    }

                    // The pts divided by 1000 is added as seconds. Example: open time 10:00:00 and
                    // pts 95000 give 10:01:35.
                    int stampTime = (int) (pbStamp / 1000);
                    seekBarNewCurrentTime.add(Calendar.SECOND, stampTime);
                    updateCurrentTimeOnly(seekBarNewCurrentTime);

                    Calendar endCalendar = mSelectedFile.getFileEndTime();
                    boolean isCurrentTimeAfterEndTime = seekBarNewCurrentTime.compareTo(endCalendar) >= 0;
                    // At or past the file's end, the next file starts at once. Within 10 s of the
                    // end, the switch is scheduled 2 s after the computed end. Example: 5000 ms
                    // left gives a delay of 7000 ms.
                    if (isCurrentTimeAfterEndTime) {
                        Log.d(TAG,"(onPlaybackVideoDataChanged) ---  start next file immediately");
                        mUIHandler.removeCallbacks(mGotoNextFileRunnable);
                        mUIHandler.post(mGotoNextFileRunnable);
                    } else {
                        long distanceTime = endCalendar.getTimeInMillis() - seekBarNewCurrentTime.getTimeInMillis();
                        if (distanceTime < 10 * 1000) {
                            mUIHandler.removeCallbacks(mGotoNextFileRunnable);
                            mUIHandler.postDelayed(mGotoNextFileRunnable, distanceTime + 2000L);
                        }
                    }

                }
            }
        }
    }

    /**
     * Notifies the selection change only when the file object differs, then sets and broadcasts
     * the time in every case.
     */
    private void updateCurrentTimeAndFile(Calendar currentTime, RemoteFileInfo newFile) {
        RemoteFileInfo currentFile = getCurrentFile();
        if (newFile != currentFile) {
            updateSelectedFile(newFile);
        }
        updateCurrentTimeOnly(currentTime);
    }

    /**
     * Sets the selection and forwards indicateVisibleFileChange to the file views' two-argument
     * onCurrentFileChange.
     */
    private void updateCurrentTimeAndFile(Calendar currentTime, RemoteFileInfo newFile, boolean indicateVisibleFileChange) {
        mSelectedFile = newFile;
        mUIDelegate.onSelectedFileChanged(newFile, indicateVisibleFileChange);
    }

    /**
     * Public so the host can set or clear the selection. File views are notified even when the
     * file is unchanged.
     */
    public void updateSelectedFile(RemoteFileInfo newFile) {

        mSelectedFile = newFile;
        mUIDelegate.onSelectedFileChanged(newFile);
    }

    /**
     * Stores the time by reference, then broadcasts it to seekers of the current orientation and
     * to all file views.
     */
    private void updateCurrentTimeOnly(Calendar currentTime) {
        setCurrentTime(currentTime);
        mUIDelegate.setCurrentTime(currentTime);
    }

    /**
     * Pushes the filtered list to the views. Alarm-in-schedule files are passed separately as a
     * copy, but only outside motion-only mode and for non-IPC devices; otherwise null is passed.
     */
    private void updateFileList(boolean needUpdateViewList) {
        Channel channel = mChannel;

        if (channel != null) {
            List<RemoteFileInfo> alarmFilesInSchedule;
            if (mIsOnlyShowMotionFiles || channel.getDevice().getIsIPCDevice()) {
                alarmFilesInSchedule = null;
            } else {
                alarmFilesInSchedule = new ArrayList<>(channel.getRemoteFilesOfAlarmInSchedule());
            }
            List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
            mUIDelegate.setFilesInfo(fileList,alarmFilesInSchedule,mPickedDate);
        }
    }

    /**
     * Implemented by time seeker views. The dispatcher sends time and list updates only to seekers
     * whose getIsLandscape matches the current orientation, and copies the scale margin between
     * orientations.
     */
    public interface ITimeSeekerUIDelegate {
        void setScaleMarginPerMinute(float margin);

        void updateCurrentTimeUi(Calendar currentCalendar);

        float getScaleMarginPerMinute();

        void updateFilesInfoUi(List<RemoteFileInfo> fileInfos, Calendar forDate);

        boolean getIsLandscape();
    }

    /**
     * Implemented by file list views. Every registered one receives each time, list, selection and
     * refresh update, whatever the orientation.
     */
    public interface IFilesUIDelegate {

        void onUpdateCurrentTime(Calendar currentDate, int selectedFileIndex);

        void onUpdateFilesInfo(List<RemoteFileInfo> fileInfo, List<RemoteFileInfo> alarmFilesInSchedule, Calendar forData);

        void onCurrentFileChange(RemoteFileInfo newFile);

        void onCurrentFileChange(RemoteFileInfo newFile, boolean scrollTo);

        void onFileStateChanged(REFRESH_MODE refreshMode);
    }

    /**
     * Refresh states passed to file views; DEFAULT is the starting value of mRefreshMode.
     */
    public enum REFRESH_MODE {
        DEFAULT,
        REFRESHING,
        REFRESH_FAILED,
        REFRESH_SUCCEED,
        NO_FILE,
        NEED_REFRESH
    }

    /**
     * Posted 1500 ms after a seek ends, to let frames update the seek bar time again.
     */
    private class AllowUpdateSeekBarTimeRunnable implements Runnable {
        @Override
        public void run() {
            mIsAllowUpdateSeekBarTime = true;
        }
    }

    /**
     * Applies a finished seek. It keeps the selected file if the seek time lies inside it, else
     * selects the file at that time, which may be null. Open playback is then closed if paused, or
     * reopened when a file covers the time. With no covering file it moves to the next file's
     * start, or closes when there is none. Closed playback stays closed and only the selection
     * changes.
     */
    private class SeekFinishRunnable implements Runnable {
        private Calendar seekTime;

        public SeekFinishRunnable() {
        }

        public void setSeekTime(Calendar seekTime) {
            this.seekTime = seekTime;
        }

        @Override
        public void run() {
            if (seekTime == null) {
                Log.e(getClass().getName(), "(run) --- seekTime is null");
                return;
            }

            Channel channel = mChannel;
            if (channel == null) {
                return;
            }

            Device device = channel.getDevice();

            if (device == null) {
                Log.e(TAG,"(run) --- device is null");
                return;
            }
            RemoteFileInfo selectedFileInfo;
            if (mSelectedFile != null && mSelectedFile.getFileStartTime().compareTo(seekTime) <= 0 &&
                    mSelectedFile.getFileEndTime().compareTo(seekTime) >= 0) {
                selectedFileInfo = mSelectedFile;
            } else {
                selectedFileInfo = getPlaybackFileByTime(seekTime);
                updateSelectedFile(selectedFileInfo);
            }

            if (channel.getIsPlaybackInOpen()) {
                if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == channel.getPlaybackStateJni()) {
                    stopPlayback();
                } else if (selectedFileInfo != null) {
                    stopPlayback();
                    startPlaybackAtCurrentTime();
                } else {
                    RemoteFileInfo nextFile = getNextFileOfTime(seekTime);
                    if (nextFile == null) {
                        stopPlayback();
                    } else {
                        updateCurrentTimeAndFile(nextFile.getFileStartTime(), nextFile);
                        stopPlayback();
                        startPlaybackAtCurrentTime();
                    }

                }
            }
        }
    }

    /**
     * Advances to the file after the selected one in the filtered list. When the selected file is
     * the last one or is not in the list, it only stops playback. The next file opens at its
     * adjusted start from getStartTimeOfFile, so any overlap with the finished file is skipped.
     */
    private class GotoNextFileRunnable implements Runnable {
        @Override
        public void run() {
            Channel channel = mChannel;
            if (channel == null || !channel.getIsPlaybackInOpen() ||
                    mSelectedFile == null) {
                return;
            }

            RemoteFileInfo nextFile = null;
            List<RemoteFileInfo> fileList = getFileListOfSelectedTypes();
            if (fileList != null || fileList.size() != 0) {
                int currentFileIndex = fileList.indexOf(mSelectedFile);
                if (-1 != currentFileIndex) {
                    if (currentFileIndex <= fileList.size() - 2) {
                        nextFile = fileList.get(currentFileIndex + 1);
                    }
                }
            }

            stopPlayback();
            if (nextFile != null) {
                Calendar nextFileStartCalendar = getStartTimeOfFile(nextFile);
                updateCurrentTimeAndFile(nextFileStartCalendar, nextFile);
                startPlaybackAtCurrentTime();
            }


        }
    }

    /**
     * Runs after FRAME_WAIT_TIMEOUT with no frames. If the current time is 0–5 s before the
     * selected file's end, the stall is treated as end of file and GotoNextFileRunnable is posted;
     * otherwise playback is stopped. Example: end 10:10:00 and current 10:09:57 leave 3000 ms, so
     * the next file is started.
     */
    private class FrameWaitTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            Channel channel = mChannel;
            if (channel == null) {
                Log.e(TAG,"(run) --- mChannel is null");
                return;
            }
            Calendar currentSelectedTime = getCurrentTime();
            RemoteFileInfo curFile = getCurrentFile();
            boolean isNearEndTime = false;
            if (currentSelectedTime != null && curFile != null) {
                long distanceTime = curFile.getFileEndTime().getTimeInMillis() - currentSelectedTime.getTimeInMillis();
                if (distanceTime < 5 * 1000 && distanceTime >= 0)
                    isNearEndTime = true;
            }

            if (isNearEndTime) {
                mUIHandler.removeCallbacks(mGotoNextFileRunnable);
                mUIHandler.post(mGotoNextFileRunnable);
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Keeps the delegates in three HashSets, so the notification order is unspecified and adding
     * the same delegate twice keeps one entry.
     */
    private class UIDelegateDispatcher implements IEventUIDelegate {
        private boolean mIsLandscape;

        Set<ITimeSeekerUIDelegate> mSeekerNotifiers = new HashSet<>();
        private Set<IEventUIDelegate> mUIDelegates = new HashSet<>();
        Set<IFilesUIDelegate> mFilesNotifiers = new HashSet<>();

        /**
         * An orientation switch recomputes the mode (pushing the list), rebroadcasts the current
         * time to the seeker that now matches, and copies the scale margin from the seeker of the
         * other orientation.
         */
        private void setOrientation(boolean isLandscape) {
            mIsLandscape = isLandscape;
            updatePlaybackMode();
            setCurrentTime(getCurrentTime());
            passMarginValue(mIsLandscape);
        }

        private void addUIDelegate(IEventUIDelegate d) {
            mUIDelegates.add(d);
        }

        private void removeUIDelegate(IEventUIDelegate d) {
            mUIDelegates.remove(d);
        }

        /**
         * Acts only with at least two seekers. It copies getScaleMarginPerMinute from a seeker of
         * the other orientation to one of the target orientation; with several seekers per
         * orientation, the last ones iterated are used.
         */
        private void passMarginValue(boolean isLand) {
            if (mSeekerNotifiers.size() >= 2) {
                float marginPerMin = 0;
                ITimeSeekerUIDelegate from = null;
                ITimeSeekerUIDelegate to = null;
                for (ITimeSeekerUIDelegate notifier : mSeekerNotifiers) {
                    if (notifier.getIsLandscape() == isLand) {
                        to = notifier;
                    } else {
                        from = notifier;
                        marginPerMin = notifier.getScaleMarginPerMinute();
                    }
                }
                if (from != null && to != null) {
                    to.setScaleMarginPerMinute(marginPerMin);
                }
            }
        }

        private void addTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
            mSeekerNotifiers.add(notifier);
        }

        private void removeTimeSeekerDelegate(ITimeSeekerUIDelegate notifier) {
            mSeekerNotifiers.remove(notifier);
        }

        private void addFilesDelegate(IFilesUIDelegate f) {
            mFilesNotifiers.add(f);
        }

        private void removeFilesTableDelegate(IFilesUIDelegate c) {
            mFilesNotifiers.remove(c);
        }


        /**
         * Seekers get the time only if they match the current orientation. Each file view gets the
         * time with the selected file's index in the filtered list, or -1 if there is no selection
         * or it is not in the list. The list is rebuilt for every file view.
         */
        void setCurrentTime(Calendar currentTime) {
            for (ITimeSeekerUIDelegate notifier : mSeekerNotifiers) {
                if (notifier.getIsLandscape() == mIsLandscape) {
                    notifier.updateCurrentTimeUi(currentTime);
                }
            }


            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                int selectedFileIndex = -1;
                RemoteFileInfo selectedFile = getCurrentFile();
                if (selectedFile != null) {
                    selectedFileIndex = getFileListOfSelectedTypes().indexOf(selectedFile);
                }
                filesTableUIDelegate.onUpdateCurrentTime(currentTime, selectedFileIndex);
            }
        }

        /**
         * The list goes to the seekers of the current orientation with the date, and to all file
         * views together with the alarm-in-schedule files.
         */
        void setFilesInfo(List<RemoteFileInfo> fileInfo, List<RemoteFileInfo> alarmInSchedule, Calendar dateToSet) {
            for (ITimeSeekerUIDelegate notifier : mSeekerNotifiers) {
                if (notifier.getIsLandscape() == mIsLandscape) {
                    notifier.updateFilesInfoUi(fileInfo, dateToSet);
                }
            }


            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                filesTableUIDelegate.onUpdateFilesInfo(fileInfo, alarmInSchedule, dateToSet);
            }
        }

        void onSelectedFileChanged(RemoteFileInfo newFile) {
            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                filesTableUIDelegate.onCurrentFileChange(newFile);
            }
        }

        void onSelectedFileChanged(RemoteFileInfo newFile, boolean indicateVisibleFileChange) {
            for (IFilesUIDelegate filesTableUIDelegate : mFilesNotifiers) {
                filesTableUIDelegate.onCurrentFileChange(newFile, indicateVisibleFileChange);
            }
        }

        @Override
        public void onCameraUnbind() {
            for (IEventUIDelegate delegate : mUIDelegates) {
                delegate.onCameraUnbind();
            }
        }

        /**
         * Stores the mode for getFileRefreshState before notifying the file views.
         */
        public void onRefreshStatusChange(REFRESH_MODE refreshMode) {
            mRefreshMode = refreshMode;
            for (IFilesUIDelegate delegate : mFilesNotifiers) {
                delegate.onFileStateChanged(refreshMode);
            }
        }

        @Override
        public void onChannelChange() {
            for (IEventUIDelegate delegate : mUIDelegates) {
                delegate.onChannelChange();
            }
        }
    }

    /**
     * ICallbackDelegate base that adds an isSeekToStartAfterSearch flag, false by default.
     */
    abstract class FileSearchCallback implements ICallbackDelegate {
        boolean isSeekToStartAfterSearch = false;
    }

}
