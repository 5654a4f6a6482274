/*
 * Drives a device's remote-settings screen: it picks the channel to edit, fetches audio-encode and
 * LED state from the device, and then tells the view which items to show and how to set its
 * toggles. It also handles the sound, LED and push switches, and deleting the device. Work that
 * talks to the device is posted through Device.post, and its answers come back through
 * ICallbackDelegate objects registered with UIHandler per command and channel. A
 * MultiTaskStateMonitor gathers the parallel loads, identified by integer task IDs, and fires one
 * finish listener that either refreshes the loaded layout or shows the retry layout. Several
 * fields are shared across these callbacks: the selected device and channel, the lazily built
 * delegates, the ability timer and the last LED command id.
 */
package com.android.bc.remoteConfig.Presenter;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.account.DeleteDeviceRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.remoteConfig.PushSettingHomeFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter bound to one view; the view is handed this presenter in the constructor, and the
 * device and channel are taken from GlobalAppManager at that moment.
 */
public class RemoteSettingsPresenterImpl implements RemoteSettingsContract.presenter {
    private RemoteSettingsContract.View mView;
    protected Device mSelGlobalDevice;
    protected Channel mSelGlobalChannel;
    /**
     * Position of the chosen channel in the device's sorted channel list; stays -1 until
     * selectedDefaultChannel finds a channel that still has video.
     */
    private int selectedIndex = -1;
    /**
     * Stays true until a usable channel has been picked, so a visit where every channel had lost
     * video retries the choice on the next load.
     */
    private boolean isFirstTimeVisit = true;
    /**
     * Set by selectedDefaultChannel when every channel reports video loss; loadData then shows the
     * all-video-loss UI instead of issuing any requests.
     */
    private boolean allVideoLoss = false;

    @Override
    public boolean getIsSupportWifi() {
        return mSelGlobalDevice == null ? false : mSelGlobalDevice.getIsSupportWifi();
    }

    @Override
    public boolean getIsShowShare() {
        // Share is offered only when the device has a non-empty UID; the same test feeds
        // isShowShare in getSupportedItemsToShowByAbility.
        if (TextUtils.isEmpty(mSelGlobalDevice.getDeviceUid())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Waits for ability info from the device; built lazily in loadDataAccordingToAbility and
     * detached by itself or by removeAllCallBack.
     */
    private DeviceObserver mDeviceObserver;
    /**
     * Holds only the most recently created ability timer, so cancelTimer stops that one alone.
     */
    private Timer mTimer;


    /**
     * This delegate and the four below are built on first use and reused by later requests of the
     * same kind, so each UIHandler registration passes the same object.
     */
    private BaseSaveCallback mSaveCallback;
    private ICallbackDelegate mGetEncodeDataCallback;
    private ICallbackDelegate mSetEncodeCallback;
    private ICallbackDelegate mPushOpenCallback;
    private ICallbackDelegate mGetLedCallback;
    private Device.OpenResultCallback loginCallback;

    /**
     * Tracks the load tasks started by loadData and calls the finish listener once every
     * registered task ID has been marked succeeded or failed.
     */
    private MultiTaskStateMonitor currentMultiTaskStateMonitor;

    /**
     * Task IDs for the monitor: the sound-encode fetch marks 0, the LED fetch marks 1, and the
     * ability observer or ability timer marks 3.
     */
    private static final int getSoundData = 0;
    private static final int getLedData = 1;
    private static final int getWifiSignal = 2;
    private static final int abilityCallback = 3;
    /**
     * These three capability flags are computed in loadData and later passed to
     * setViewsVisibility, so they must be set before getSupportedItemsToShowByAbility runs.
     */
    private boolean isSupportEncodeSound;

    private boolean isSupportLedLight;

    private boolean isSupportInfraredLamp;

    /**
     * Registers itself with the view before anything else so the view can call back into the
     * presenter; device and channel may be null if GlobalAppManager has none selected.
     */
    public RemoteSettingsPresenterImpl(RemoteSettingsContract.View view) {
        this.mView = view;
        this.mView.setPresenter(this);

        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        currentMultiTaskStateMonitor = new MultiTaskStateMonitor();

    }

    /**
     * Shows the battery or non-battery layout right away from cached data, sets the push toggle,
     * then opens the device asynchronously; only a successful open goes on to load data.
     */
    @Override
    public void login() {
        // The battery layout needs ability data, so a battery device without it falls back to the
        // non-battery layout until loadData decides again.
        if (mSelGlobalDevice.isBatteryDevice() && mSelGlobalDevice.isHasAbilityData()) {
            mView.becomeToBatteryLayout(mSelGlobalChannel, mSelGlobalDevice);
        } else {
            mView.becomeToNotBatteryLayout();
        }

        boolean isPushOn = mSelGlobalDevice.getIsPushOn();
        mView.setPushUi(isPushOn);
        if (mSelGlobalDevice != null) {
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // The open callback is created once and reused, so repeated login calls
                    // register the same object with openDeviceAsync.
                    if (loginCallback == null) {
                        loginCallback = new Device.OpenResultCallback() {
                            @Override
                            public void onSuccess() {
                                // Each outcome is dropped when the fragment has detached, because
                                // the view methods would touch a UI that is gone.
                                if (!mView.getIsFragmentDetached()) {
                                    loadDataAccordingToAbility();
                                }
                            }

                            @Override
                            public void onError(int errCode) {
                                if (!mView.getIsFragmentDetached()) {
                                    mView.setRetryLayoutAfterLoaded();
                                }
                            }

                            @Override
                            public void onWrongPassword() {
                                if (!mView.getIsFragmentDetached()) {
                                    mView.setPasswordErrorLayoutAfterLoaded();
                                }
                            }
                        };
                    }

                    mSelGlobalDevice.openDeviceAsync(loginCallback);
                }
            });
        }
    }

    /**
     * Chooses how loading starts. With ability data, it loads at once, and if the device never had
     * ability before it also waits for an ability update that completes task 3. Without ability
     * data, it waits for that update and loads when it arrives. Both waiting paths start a
     * 10-second timer that fails task 3.
     */
    private void loadDataAccordingToAbility() {
        if (mSelGlobalDevice == null) {
            return;
        }
        boolean hasAbility = mSelGlobalDevice.isHasAbilityData();
        if (hasAbility) {
            loadData();
            // Even with ability data loaded, a device whose ability was never fetched adds task 3
            // in loadData, so something must resolve that task: this observer on success, the
            // timer on timeout.
            if (!mSelGlobalDevice.getDeviceAbilityInfo().getIsEverHaveAbility()) {
                if (mDeviceObserver == null) {
                    mDeviceObserver = new DeviceObserver() {
                        @Override
                        public void deviceLoginStateChanged(Device device) {

                        }

                        @Override
                        public void deviceCameraStateChanged(Device device) {

                        }

                        @Override
                        public void deviceAbilityChanged(Device device) {
                            if (mView == null || mView.getIsFragmentDetached()) {
                                return;
                            }
                            // Marking task 3 succeeded lets the monitor finish; the observer then
                            // detaches itself so later ability changes do not mark the task again.
                            if (mSelGlobalDevice == null) {
                                return;
                            }
                            //check ability success
                            currentMultiTaskStateMonitor.taskSucceeded(abilityCallback);
                            mSelGlobalDevice.deleteObserver(this);
                        }
                    };
                }
                initTimer();
                mSelGlobalDevice.addObserver(mDeviceObserver);
            }
        } else {
            //wait until we get ability info
            if (mDeviceObserver == null) {
                // In this branch the observer only triggers loadData on the first ability change
                // and then removes itself; the task-3 bookkeeping happens inside loadData.
                mDeviceObserver = new DeviceObserver() {
                    @Override
                    public void deviceLoginStateChanged(Device device) {

                    }

                    @Override
                    public void deviceCameraStateChanged(Device device) {

                    }

                    @Override
                    public void deviceAbilityChanged(Device device) {
                        if (mSelGlobalDevice == null) {
                            return;
                        }
                        loadData();
                        mSelGlobalDevice.deleteObserver(this);
                    }
                };
            }
            // The timer is started before the observer is attached, so a slow or missing ability
            // update ends as a failed task 3 after 10 seconds.
            initTimer();
            mSelGlobalDevice.addObserver(mDeviceObserver);
        }
    }

    /**
     * Each call builds a new Timer whose single task fails task 3 and then cancels its own timer;
     * the local final reference lets the task cancel the right timer even after mTimer is
     * replaced.
     */
    private void initTimer() {
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //check ability failed
                currentMultiTaskStateMonitor.taskFailed(abilityCallback);
                timer.cancel();
            }
        };
        // Delay is in milliseconds, so the ability wait is 10 seconds.
        mTimer.schedule(timerTask, 10000);
    }

    /**
     * Called from the monitor listener on both success and failure so a finished load does not
     * later fail task 3.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Main load sequence. It picks the channel, builds the list, and stops early for non-admin
     * users, for devices still needing the setup wizard, or when all video is lost. Otherwise it
     * starts the fetches this channel supports and registers their task IDs with the monitor. With
     * no tasks, it refreshes the UI directly with all toggles off.
     */
    private void loadData() {
        if (mSelGlobalDevice == null) {
            return;
        }
        Log.d(getClass().toString(), "loadData: ");
        // Must run before initRecyclerView, since it fills selectedIndex and may switch the
        // editing channel.
        selectedDefaultChannel();

        mView.initRecyclerView(selectedIndex);

        //disable for non-admin
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            // Non-admin users get a restricted layout and no device requests; the push hint
            // appears only if the device asks to suggest push again and push is currently off.
            mView.showNotAdminLayout();
            if (mSelGlobalDevice.getPushSuggestOpenNextTime() && !mSelGlobalDevice.getIsPushOn()) {
                mView.PushWaring();
            }
            return;
        }
        // Repeated here because ability data may have arrived since login, which can turn a
        // non-battery layout into the battery one.
        if (mSelGlobalDevice.isBatteryDevice() && mSelGlobalDevice.isHasAbilityData()) {
            mView.becomeToBatteryLayout(mSelGlobalChannel, mSelGlobalDevice);
        } else {
            mView.becomeToNotBatteryLayout();
        }

        if (mSelGlobalDevice.getIsShowSetupWizard()) {
            Log.d(getClass().getName(), "uninitialized");
            mView.setUninitializedLayoutAfterLoaded();
            return;
        }

        // The all-video-loss layout was already shown by selectedDefaultChannel; this swaps the
        // loading UI for the final one and skips all requests.
        if (allVideoLoss) {
            mView.showAllVideoLossUi();
            return;
        }
        //get compress info from network
        List<Integer> tasks = new ArrayList<>();

        // Because && binds tighter than ||, this is true when the device is an IPC whose first
        // unsorted channel supports audio, or when the selected channel supports audio.
        isSupportEncodeSound = mSelGlobalDevice.getIsIPCDevice() && null != mSelGlobalDevice.getChannelAtIndexUnsorted(0) &&
                mSelGlobalDevice.getChannelAtIndexUnsorted(0).getIsSupportAudio() || mSelGlobalChannel.getIsSupportAudio();

        isSupportLedLight = mSelGlobalChannel.getIsSupportIndicatorLight();

        isSupportInfraredLamp = mSelGlobalChannel.getIsSupportInfraredLed();

        if (isSupportEncodeSound) {
            tasks.add(getSoundData);
            getSoundOpenData();
        }

        // One LED fetch covers both the indicator light and the infrared lamp, so either
        // capability adds task 1.
        if (isSupportLedLight || isSupportInfraredLamp) {
            tasks.add(getLedData);
            getLEDData();
        }

        // Task 3 is only added for devices that never had ability data; it is then resolved by the
        // ability observer or the 10-second timer.
        if (!mSelGlobalDevice.getDeviceAbilityInfo().getIsEverHaveAbility()) {
            tasks.add(abilityCallback);
        }

        // With an empty task list the monitor has nothing to wait for, so the view is refreshed
        // here with sound, infrared and white light all reported off.
        if (tasks.size() == 0) {
            // No command is sent, loading is complete.
            //refresh push data
            boolean isPushOn = mSelGlobalDevice.getIsPushOn();
            boolean isShowPushTips = mSelGlobalDevice.getPushSuggestOpenNextTime();
            getSupportedItemsToShowByAbility();
            mView.refreshAfterLoaded(false, false, false, isPushOn, isShowPushTips);
        }

        // Registered after the fetches are posted; their results arrive through the device thread
        // and UIHandler callbacks.
        setMultiTaskStateMonitor(tasks);

    }

    /**
     * Runs only until a usable channel is found. It picks the first channel in sorted order whose
     * SDK video-lost flag is clear, makes it the editing channel and records its index. Example:
     * sorted channels [lost, ok, ok] select index 1.
     */
    private void selectedDefaultChannel() {
        if (isFirstTimeVisit) {
            ArrayList<Channel> mChannelList = mSelGlobalDevice.getChannelListSorted();
            for (int j = 0; j < mChannelList.size(); j++) {
                if (mChannelList.get(j).getIsVideoLostFromSDK()) {
                    continue;
                } else {
                    setEditingChannel(mChannelList.get(j));
                    isFirstTimeVisit = false;
                    allVideoLoss = false;
                    selectedIndex = j;
                    return;
                }
            }
            // Reached only when every channel reported video loss, including an empty channel
            // list; isFirstTimeVisit stays true so a later load tries again.
            mView.showAllVideoLostLayout();
            allVideoLoss = true;
        }
    }

    /**
     * Installs the finish listener for the given task IDs. On full success it reads the cached
     * encode and LED state to set the toggles; on any failure it shows the retry layout. Both
     * paths cancel the ability timer first.
     */
    private void setMultiTaskStateMonitor(List<Integer> tasks) {
        currentMultiTaskStateMonitor.setMonitorMulTasks(tasks, new MultiTaskStateMonitor.MultiTaskFinishListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> hashMap) {
                // The listener can fire from a timer thread or a late callback after the screen
                // closed, so it gives up when the view is gone or detached.
                if (mView == null || mView.getIsFragmentDetached() || mSelGlobalDevice == null) {
                    return;
                }
                if (isAllSuccess) {
                    cancelTimer();
                    //successful
                    boolean isSoundOpen = false;
                    boolean isSupportExtendCfg = mSelGlobalChannel.getIsSupportExtendCfg();

                    // Sound counts as on if any of the main, sub or (when supported) extended
                    // stream configs has audio enabled; any exception while reading them, such as
                    // a missing stream, leaves it off.
                    try {
                        EncodeCurrentSel encodeCurrentSel = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();
                        isSoundOpen = encodeCurrentSel.getMainEncodeSel().getEncodeCFG().getAudio() ||
                                encodeCurrentSel.getSubEncodeSel().getEncodeCFG().getAudio() ||
                                (isSupportExtendCfg && encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().getAudio());
                    } catch (Exception e) {
                        isSoundOpen = false;
                        e.printStackTrace();
                    }

                    boolean isInfraredLightOpen = false;
                    boolean isWhiteLightOpen = false;

                    // The LED state is cloned before it is read so the cached object is not
                    // touched.
                    if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                        LedState ledState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                        //infared light
                        int infraredLightState = ledState.getInfraredLightState();
                        // Infrared state values 0 and 2 are shown as on and every other value as
                        // off; setLedData writes 0 for on and 1 for off.
                        if (infraredLightState == 0 || infraredLightState == 2) {
                            isInfraredLightOpen = true;
                        } else {
                            isInfraredLightOpen = false;
                        }
                        //white light
                        int indicatorLightState = ledState.getIndicatorLightState();
                        // The indicator (white) light is on only for state 1, matching the 1/0
                        // that setLedData writes.
                        if (indicatorLightState == 1) {
                            isWhiteLightOpen = true;
                        } else {
                            isWhiteLightOpen = false;
                        }
                    }
                    //refresh push data
                    boolean isPushOn = mSelGlobalDevice.getIsPushOn();
                    Boolean isShowPushTips = mSelGlobalDevice.getPushSuggestOpenNextTime();
                    getSupportedItemsToShowByAbility();

                    mView.refreshAfterLoaded(isSoundOpen, isInfraredLightOpen, isWhiteLightOpen, isPushOn, isShowPushTips);
                    Log.d(getClass().toString(), "all success: ");

                } else {
                    cancelTimer();
                    //failed
                    mView.setRetryLayoutAfterLoaded();
                }
            }
        });
    }

    /**
     * show or hide some views according to device ability
     */
    private void getSupportedItemsToShowByAbility() {
        // Each flag below controls one item in the settings list; they are derived only from
        // cached device and channel capability data, with no requests.
        boolean isShowShare = !TextUtils.isEmpty(mSelGlobalDevice.getDeviceUid());
        boolean isShowMDSettings = mSelGlobalChannel.getIsSupportMotion();
        boolean isSupportPushSettings = (PushSettingHomeFragment.getIsShowPushSchedule(mSelGlobalDevice) || PushSettingHomeFragment.getIsShowMdPushToggle(mSelGlobalDevice, mSelGlobalChannel));
        boolean isSupportDisplay = mSelGlobalChannel != null;
        boolean isSupportWifi = mSelGlobalDevice.getIsSupportWifi();
        // PIR settings appear only for RF version 2 or 4 with exactly one RF unit; for example
        // version 4 with two units hides the item.
        boolean isSupportPir = (mSelGlobalDevice.getRfVersion() == 2 || mSelGlobalDevice.getRfVersion() == 4) &&
                mSelGlobalDevice.getDBDeviceInfo().getRfNumbers() == 1;
        boolean isSupportRecord = mSelGlobalDevice.getIsSupportRecordConfig() || mSelGlobalChannel.getSupportMDTriggerRecordSDK() || mSelGlobalDevice.getIsSupportPirCfg() || mSelGlobalDevice.getIsSupportRecordScheduleConfig();
        // Alarm sound is shown when the channel supports the audio-alarm toggle or custom
        // ringtones.
        boolean isSupportAlarmSound = ((mSelGlobalChannel != null && mSelGlobalChannel.isSupportAudioAlarmToggle()) || mSelGlobalChannel.getIsSupportCustomRingtone());
        boolean isNotWifiIpc = !mSelGlobalDevice.getDBDeviceInfo().getIsWifiIpc();
        boolean isSupportSchedule = mSelGlobalDevice.getIsSupportRecordScheduleConfig();
        mView.setViewsVisibility(isShowShare, isSupportDisplay, isShowMDSettings, isSupportPushSettings, isSupportWifi,
                isSupportPir, isSupportRecord, isSupportAlarmSound, isNotWifiIpc, isSupportSchedule,
                isSupportEncodeSound, isSupportLedLight, isSupportInfraredLamp);
    }

    /**
     * Asks the channel for its encode configuration on the device thread. A send failure marks
     * task 0 failed at once; otherwise the shared delegate marks task 0 when the
     * E_BC_CMD_GET_COMPRESS answer arrives.
     */
    @Override
    public void getSoundOpenData() {
        if (mSelGlobalChannel == null) {
            Log.e(getClass().getName(), "(getSoundOpenData) --- channel is null");
            return;
        }
        if (mSelGlobalDevice == null) {
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // When isFailedNoCallback reports failure, no UIHandler callback will follow, so
                // the task must be failed here or the monitor would wait for ever.
                int ret = mSelGlobalChannel.remoteGetEncodeCfgJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(getSoundData);
                    return;
                }
                // 成功就Callback中处理;失败就在Callback中不处理
                if (mGetEncodeDataCallback == null) {
                    mGetEncodeDataCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object object, int msgSeq) {
                            // Only answers about the currently selected channel count; a response
                            // for another channel object leaves the task untouched.
                            Channel channel = mSelGlobalChannel;
                            if (object == channel) {
                                currentMultiTaskStateMonitor.taskSucceeded(getSoundData);
                                Log.d(getClass().toString(), "(successCallback) --- SOUND_TOGGLE_ITEM_KEY");

                            }
                        }

                        @Override
                        public void failCallback(Object object, int reason) {
                            Channel channel = mSelGlobalChannel;
                            if (object == channel) {
                                currentMultiTaskStateMonitor.taskFailed(getSoundData);
                                Log.e(getClass().toString(), "(failCallback) --- SOUND_TOGGLE_ITEM_KEY" + reason);

                            }
                        }

                        @Override
                        public void timeoutCallback(Object object, int reason) {
                            Channel channel = mSelGlobalChannel;
                            if (object == channel) {
                                currentMultiTaskStateMonitor.taskFailed(getSoundData);
                                Log.e(getClass().toString(), "(failCallback) --- SOUND_TOGGLE_ITEM_KEY" + reason);

                            }
                        }
                    };
                }

                // Registered after the request is sent, keyed by command and channel so UIHandler
                // can route the reply to this delegate.
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_COMPRESS, mSelGlobalChannel, mGetEncodeDataCallback);
            }
        });
    }

    /**
     * Turns audio on or off for the selected channel by resending its current encode settings with
     * only the audio flag changed. It requires admin permission and cached encode data, and
     * reports the outcome through refreshUiOnSetSoundEncodeFinish.
     */
    @Override
    public void setSoundOpenData(final boolean state) {
        if (mSelGlobalDevice == null) {
            Log.e(getClass().getName(), "(setSoundOpenData) ---mSelGlobalDevice is null");
            return;
        }
        if (mSelGlobalChannel == null) {
            Log.e(getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            mView.refreshUiOnSetSoundEncodeFinish(false);
            return;
        }
        // Non-admin users cannot change the setting, so the switch is reverted without contacting
        // the device.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            mView.refreshUiOnSetSoundEncodeFinish(false);
            return;
        }
        // The cached selection supplies every other encode parameter; without it the request
        // cannot be built.
        final EncodeCurrentSel editEncodeCurrentSel = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();
        if (editEncodeCurrentSel == null) {
            Log.e(getClass().toString(), "(setEncodeInfo) --- editEncodeCurrentSel is null");
            mView.refreshUiOnSetSoundEncodeFinish(false);
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (mSelGlobalDevice == null) {
                    return;
                }
                // checkDeviceOpen opens the device synchronously on this posted thread, which is
                // why it runs inside the runnable and not on the caller's thread.
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    mView.refreshUiOnSetSoundEncodeFinish(false);
                    return;
                }
                if (mSelGlobalDevice == null) {
                    return;
                }
                int result = 0;
                try {
                    EncodeSel mainEncodeSel = editEncodeCurrentSel.getMainEncodeSel();
                    EncodeCFG mainEncodeCFG = mainEncodeSel.getEncodeCFG();
                    EncodeSel subEncodeSel = editEncodeCurrentSel.getSubEncodeSel();
                    EncodeCFG subEncodeCFG = subEncodeSel.getEncodeCFG();
                    EncodeSel extendsEncodeSel = editEncodeCurrentSel.getExtendsEncodeSel();
                    EncodeCFG extendsEncodeCFG = extendsEncodeSel.getEncodeCFG();

                    // The same state value is written to the main, sub and extended streams, and
                    // resolution, frame rate, bit rate, width and height are copied unchanged from
                    // each stream.
                    result = mSelGlobalChannel.remoteSetEncodeCfgJni(
                            state, mainEncodeCFG.getResolutionID(), mainEncodeCFG.getFrameRate(), mainEncodeCFG.getBitRate(), mainEncodeSel.getWidth(), mainEncodeSel.getHeight(),
                            state, subEncodeCFG.getResolutionID(), subEncodeCFG.getFrameRate(), subEncodeCFG.getBitRate(), subEncodeSel.getWidth(), subEncodeSel.getHeight(),
                            state, extendsEncodeCFG.getResolutionID(), extendsEncodeCFG.getFrameRate(), extendsEncodeCFG.getBitRate(), extendsEncodeSel.getWidth(), extendsEncodeSel.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.refreshUiOnSetSoundEncodeFinish(false);
                }

                // A send failure means no UIHandler callback will come, so the switch is reported
                // as failed here.
                if (BC_RSP_CODE.isFailedNoCallback(result)) {
                    mView.refreshUiOnSetSoundEncodeFinish(false);
                    return;
                }
                // 成功就Callback中处理;失败就在Callback中不处理
                if (mSetEncodeCallback == null) {
                    mSetEncodeCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object object, int msgSeq) {
                            // On success the cached encode selection is replaced by a clone of
                            // itself before the channel name is refreshed and the switch is
                            // confirmed.
                            EncodeCurrentSel updateData = (EncodeCurrentSel) mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
                            mSelGlobalChannel.getChannelRemoteManager().setEncodeCurrentSel(updateData);
                            mSelGlobalChannel.updateClearName();
                            mView.refreshUiOnSetSoundEncodeFinish(true);
                        }

                        @Override
                        public void failCallback(Object object, int reason) {
                            mView.refreshUiOnSetSoundEncodeFinish(false);

                        }

                        @Override
                        public void timeoutCallback(Object object, int reason) {
                            mView.refreshUiOnSetSoundEncodeFinish(false);
                        }
                    };
                }

                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_COMPRESS, mSelGlobalChannel, mSetEncodeCallback);
            }
        });
    }

    /**
     * Fetches LED state for the selected channel on the device thread. A null channel or a failed
     * send marks task 1 failed at once; otherwise the delegate marks it when
     * E_BC_CMD_GET_LED_STATE answers. The device is not null-checked here.
     */
    @Override
    public void getLEDData() {
        if (mSelGlobalChannel == null) {
            Log.e(getClass().getName(), "(getLEDData) --- channel is null");
            currentMultiTaskStateMonitor.taskFailed(getLedData);
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetLEDJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(getLedData);
                    Log.e(getClass().toString(), "(failCallback) --- LED_ITEM_KEY" + ret);
                    return;
                }
                // 成功就Callback中处理;失败就在Callback中不处理
                if (mGetLedCallback == null) {
                    mGetLedCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object object, int msgSeq) {
                            Channel channel = mSelGlobalChannel;
                            if (object == channel) {
                                // The received state is cloned and stored back into the channel's
                                // remote manager before task 1 is marked succeeded.
                                LedState updateData = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                                mSelGlobalChannel.getChannelRemoteManager().setLedState(updateData);
                                currentMultiTaskStateMonitor.taskSucceeded(getLedData);
                                Log.d(getClass().toString(), "(successCallback) --- LED_ITEM_KEY");

                            }
                        }

                        @Override
                        public void failCallback(Object object, int reason) {
                            // Unlike the success path, failures and timeouts are not filtered by
                            // channel; any of them fails task 1.
                            currentMultiTaskStateMonitor.taskFailed(getLedData);
                            Log.e(getClass().toString(), "(failCallback) --- LED_ITEM_KEY  " + reason);
                        }


                        @Override
                        public void timeoutCallback(Object object, int reason) {
                            currentMultiTaskStateMonitor.taskFailed(getLedData);
                            Log.e(getClass().toString(), "(timeoutCallback) --- LED_ITEM_KEY" + reason);
                        }
                    };
                }
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_LED_STATE, mSelGlobalChannel, mGetLedCallback);
            }
        });

    }

    /**
     * Holds the cmdId of the latest setLedData call; the shared save callback reads it, so when
     * two calls overlap both results are reported under the later id.
     */
    private int LightCmdTemp;


    /**
     * Sends new infrared and indicator light states for the selected channel. It requires admin
     * permission and a cached LedState, whose version is sent back with the request, and reports
     * through refreshUiOnSetLedFinish with the caller's cmdId.
     */
    @Override
    public void setLedData(final int cmdId, final boolean isInfraredLightOpen, final boolean isWhiteLightOpen) {
        if (mSelGlobalChannel == null || mSelGlobalDevice == null) {
            Log.e(getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            mView.refreshUiOnSetLedFinish(cmdId, false);
            return;
        }

        if (!mSelGlobalDevice.getHasAdminPermission()) {
            Log.e(getClass().toString(), "not have admin permission");
            mView.refreshUiOnSetLedFinish(cmdId, false);
            return;
        }

        final LedState editLedState = mSelGlobalChannel.getChannelRemoteManager().getLedState();
        if (editLedState == null) {
            Log.e(getClass().toString(), "(setEncodeInfo) --- editLedState is null");
            mView.refreshUiOnSetLedFinish(cmdId, false);
            return;
        }

        // Stored in a field because the shared, lazily created callback cannot capture this call's
        // parameter.
        LightCmdTemp = cmdId;

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    mView.refreshUiOnSetLedFinish(LightCmdTemp, false);
                    return;
                }
                if (mSelGlobalDevice == null) {
                    return;
                }
                // Infrared on is sent as 0 and off as 1, while the indicator light is sent as 1
                // for on and 0 for off, mirroring how the load listener reads those states.
                int ret = mSelGlobalChannel.remoteSetLEDJni(
                        isInfraredLightOpen ? 0 : 1, editLedState.getVersion(), isWhiteLightOpen ? 1 : 0);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.refreshUiOnSetLedFinish(LightCmdTemp, false);
                    return;
                }
                // 成功就Callback中处理;失败就在Callback中不处理
                if (mSaveCallback == null) {
                    // Reused across calls; on success the cached LedState is replaced with a clone
                    // before the UI is told the change went through.
                    mSaveCallback = new BaseSaveCallback() {
                        @Override
                        public void successCallback(Object object, int msgSeq) {
                            if (mSelGlobalDevice != null) {
                                LedState updateData = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                                mSelGlobalChannel.getChannelRemoteManager().setLedState(updateData);
                                mView.refreshUiOnSetLedFinish(LightCmdTemp, true);
                            }
                        }

                        @Override
                        public void failCallback(Object object, int reason) {
                            mView.refreshUiOnSetLedFinish(LightCmdTemp, false);
                        }

                        @Override
                        public void timeoutCallback(Object object, int reason) {
                            mView.refreshUiOnSetLedFinish(LightCmdTemp, false);
                        }
                    };
                }
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_LED_STATE, mSelGlobalChannel, mSaveCallback);
            }
        });

    }


    /**
     * Keeps the presenter and the app-wide edit channel in step, so screens opened from here edit
     * the same channel.
     */
    @Override
    public void setEditingChannel(Channel channel) {
        //set this channel to global variable
        GlobalAppManager.getInstance().setEditChannel(channel);
        mSelGlobalChannel = channel;
    }

    /**
     * Runs on the device thread. If an account is logged in and the device UID appears in the
     * cloud-bound list, compared case-insensitively, the device is unbound first and unbinding
     * continues the deletion. Otherwise push is disabled and the device deleted directly.
     */
    @Override
    public void deleteDevice() {
        if (mSelGlobalDevice == null) {
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                List<String> bindDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
                if (bindDeviceList != null && !bindDeviceList.isEmpty() && AccountManager.getInstance().isLogin()) {
                    for (int i = 0; i < bindDeviceList.size(); i++) {
                        // A match returns right after starting the unbind request, so
                        // disablePushAndDeleteDevice runs only once, from the request's confirm
                        // callback.
                        if (bindDeviceList.get(i).equalsIgnoreCase(mSelGlobalDevice.getDeviceUid())) {
                            unBindDevice();
                            Log.d(getClass().toString(), "unbind device");
                            return;
                        }
                    }
                }
                disablePushAndDeleteDevice();
            }
        });
    }

    /**
     * Devices with push off are deleted at once; with push on, disablePush decides whether
     * deletion can follow.
     */
    public void disablePushAndDeleteDevice() {
        if (mSelGlobalDevice.getIsPushOn()) {
            disablePush();
        } else {
            doDeleteDevice();
        }
    }

    /**
     * Asks the account service to unbind the device. On confirm it clears the bound flag in shared
     * preferences and on the device, then continues deletion; on reject only the failure UI is
     * shown.
     */
    private void unBindDevice() {
        new DeleteDeviceRequest(new BaseRequest.Delegate() {
            @Override
            public void onReject(int i, String s) {
                mView.showDeleteDeviceFailedUi();
                Log.d(getClass().toString(), "onConfirm: unbind deice failed");
            }

            @Override
            public void onConfirm(String s) {
                Log.d(getClass().toString(), "onConfirm: unbind deice success");
                BindDeviceListManager.updateStateOfBindOnSp(mSelGlobalDevice,false);
                mSelGlobalDevice.setIsBindToAccountDb(false);
                disablePushAndDeleteDevice();

            }
        }, mSelGlobalDevice.getDeviceUid()).sendRequestAsync();
    }


    /**
     * Deletion order: unregister callbacks and the observer, drop any pending urgent upgrade file,
     * remove the device from the database and device manager, purge its mode entries, then leave
     * the screen.
     */
    private void doDeleteDevice() {
        removeAllCallBack();
        String path = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
        if (!TextUtils.isEmpty(path)) {
            // The urgent-upgrade flag and saved path are cleared before the file is handed to
            // CheckUpgradeBoardManager, which decides whether any other device still needs it.
            mSelGlobalDevice.isUrgentUpdateAvailable = false;
            mSelGlobalDevice.saveUrgentUploadUpdateFilePath("", false);
            CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(path);
        }
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mSelGlobalDevice.getDeviceId());
        clearModeInfo();
        mView.backLastFragment();
    }

    /**
     * Removes every channel entry of this device from each saved mode and writes the list back to
     * shared preferences; a missing or empty list is left as it is.
     */
    private void clearModeInfo() {
        ModeInfoList modeInfoList = ModeInfoList.getModeInfoListFromSp();
        if (modeInfoList == null || modeInfoList.getModeInfoList() == null || modeInfoList.getModeInfoList().size() == 0) {
            return;
        }
        List<ModeInfo> modeInfoListAll = modeInfoList.getModeInfoList();
        for (ModeInfo modeInfo : modeInfoListAll) {
            List<ChannelModeInfo> channelModeInfos = modeInfo.getChannelModeInfoList();
            // An explicit iterator is used so entries can be removed while walking the list
            // without a ConcurrentModificationException.
            Iterator<ChannelModeInfo> iterator = channelModeInfos.iterator();
            while (iterator.hasNext()) {
                ChannelModeInfo channelModeInfo = iterator.next();
                if (mSelGlobalDevice.getDeviceId() == channelModeInfo.getDeviceID()) {
                    iterator.remove();
                }
            }
        }
        modeInfoList.saveObjectToSp();
    }

    /**
     * Detaches the five shared delegates and the ability observer so no late reply or ability
     * change reaches this presenter after deletion; null delegates are passed straight to
     * UIHandler.
     */
    @Override
    public void removeAllCallBack() {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetLedCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetEncodeDataCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSaveCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetEncodeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mPushOpenCallback);
        if (mDeviceObserver != null && mSelGlobalDevice != null) {
            mSelGlobalDevice.deleteObserver(mDeviceObserver);
        }
        Log.d(getClass().toString(), "removeAllCallBack: ");
    }

    /**
     * Turning push off removes the registration by UDP (push type 0 with a complete UID, handle
     * and key) or by HTTP, then posts a UI update based on the device's push flag. Turning it on
     * checks the push adapter and opens the device, then adds push on the server and waits for
     * E_BC_CMD_PUSH_ADD.
     */
    @Override
    public void setPushData(final boolean isPush) {
        if (!isPush) {
            if (mSelGlobalDevice != null) {
                Log.d(getClass().toString(), "(itemPushButtonClick) --- disable push");
                // For type 0 all credentials must be present; with a missing UID or key, or a
                // handle of -1, no removal request is sent.
                if (mSelGlobalDevice.getPushType() == 0) {
                    if (null != mSelGlobalDevice.getPushUID() && !mSelGlobalDevice.getPushUID().isEmpty()
                            && -1 != mSelGlobalDevice.getPushHandle() && null != mSelGlobalDevice.getPushUIDKey() && !mSelGlobalDevice.getPushUIDKey().isEmpty()) {
                        mSelGlobalDevice.post(new Runnable() {
                            @Override
                            public void run() {
                                mSelGlobalDevice.UDPRemovePushFromServer(false);

                            }
                        });
                    }
                } else if (mSelGlobalDevice.getIsHttpPushType()) {
                    mSelGlobalDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSelGlobalDevice.HTTPRemovePushTokenFromServer(false);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Log.d(getClass().toString(), "(itemPushButtonClick) --- error device push type");
                }
                // Posted after the removal, so on the device thread it runs after the removal work
                // posted above; it reads the device's push flag to decide which refresh to send.
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSelGlobalDevice.getIsPushOn()) {
                            mSelGlobalDevice.setIsPushOn(true);
                            mView.refreshUiAfterSetPush(true, false);
                        } else {
                            GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                            mSelGlobalDevice.setIsPushOn(false);
                            mView.refreshUiAfterSetPush(false, true);
                        }
                    }
                });
            }
        } else {
            if (mSelGlobalDevice == null) {
                return;
            }
            Log.e(getClass().toString(), "(itemPushButtonClick) ---enable push");

            final String pushType = PushManager.getPushAdapter().getType();
            // With the "reo_fcm" adapter, push is refused at once when getIsSupportGsf is false
            // for this activity; no device request is made.
            if (pushType.equals("reo_fcm") && !GlobalApplication.getInstance().getIsSupportGsf(mView.getMyActivity())) {
                mSelGlobalDevice.setIsPushOn(false);
                mView.refreshUiAfterSetPush(false, false);
            } else {
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!checkDeviceOpen(mSelGlobalDevice)) {
                            mView.refreshUiAfterSetPush(false, false);
                            return;
                        }
                        if (mSelGlobalDevice == null) {
                            return;
                        }
                        boolean isSuccess;
                        // A return value of 0 means the request was sent; the final result comes
                        // later through mPushOpenCallback.
                        int ret = mSelGlobalDevice.addPushToServer(true);
                        if (ret == 0) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                        if (!isSuccess) {
                            mView.refreshUiAfterSetPush(false, false);
                        } else {
                            if (mPushOpenCallback == null) {
                                mPushOpenCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object o, int i) {
                                        // On success push is marked on, the next-time suggestion
                                        // is cleared and the device is saved to the database
                                        // before the UI is told.
                                        mSelGlobalDevice.setIsPushOn(true);
                                        mSelGlobalDevice.setPushSuggestOpenNextTime(false);
                                        GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                        mView.refreshUiAfterSetPush(true, true);
                                    }

                                    @Override
                                    public void failCallback(Object o, int i) {
                                        Log.d(getClass().toString(), "addPushToServer failCallback: " + i);
                                        pushAddFailed();
                                    }

                                    @Override
                                    public void timeoutCallback(Object o, int i) {
                                        Log.d(getClass().toString(), "addPushToServer timeoutCallback: " + i);
                                        pushAddFailed();
                                    }

                                    private void pushAddFailed() {
                                        mView.refreshUiAfterSetPush(false, false);
                                    }
                                };
                            }
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_PUSH_ADD, mSelGlobalDevice, mPushOpenCallback, true, 10);
                        }
                    }
                });
            }
        }
    }

    /**
     * Used only on the delete path. Type-0 devices with full credentials get a prompt to close
     * push by hand, and this method does not call doDeleteDevice on that branch. HTTP-type devices
     * remove their token synchronously and are then deleted.
     */
    private void disablePush() {
        if (mSelGlobalDevice.getPushType() == 0) {
            if (null != mSelGlobalDevice.getPushUID() && !mSelGlobalDevice.getPushUID().isEmpty()
                    && -1 != mSelGlobalDevice.getPushHandle() && null != mSelGlobalDevice.getPushUIDKey() && !mSelGlobalDevice.getPushUIDKey().isEmpty()) {
                mView.showNeedToCloseManually();
            }
        } else if (mSelGlobalDevice.getIsHttpPushType()) {
            // The argument here is true, while the push toggle path passes false; an
            // IllegalAccessException is logged and deletion goes ahead anyway.
            try {
                mSelGlobalDevice.HTTPRemovePushTokenFromServer(true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            doDeleteDevice();
        } else {
            Log.e(getClass().toString(), "(deleteDevice) --- error device push type");
        }
    }

    /**
     * Calls openDevice synchronously and reports whether the device then reached
     * BC_DEVICE_STATE_OPEN_SUCCEED; a null device yields false. It blocks, so callers only use it
     * inside Device.post runnables.
     */
    private boolean checkDeviceOpen(Device device) {
        boolean isOpen = false;
        if (device != null) {
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                isOpen = true;
            }
        }
        return isOpen;
    }

}
