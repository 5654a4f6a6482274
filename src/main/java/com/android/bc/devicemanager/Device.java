package com.android.bc.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.database.DBChannelInfo;
import com.android.bc.database.DBDeviceInfo;
import com.android.bc.database.DBManager;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One camera, recorder or base station: how to reach it (kept in the database through its
 * DBDeviceInfo), its login state, what it can do, its channels and the settings read from it.
 * Work that talks to the device runs on the device's own single-thread queue (post); each remote
 * request returns at once and its answer comes through UIHandler under the command's BC_CMD_E, with
 * this device or one of its channels as the handle, after the data it carries has been stored here.
 */
public class Device implements Parcelable, Cloneable {
    private static final String TAG = "Device";
    private static final String DEFAULT_DEVICE_NAME = "Camera";
    private static final String DEFAULT_USER_NAME = "admin";
    private static final String DEFAULT_PASSWORD = "";
    /** Seconds openDevice waits for the login answer. */
    private static final int OPEN_TIMEOUT_SECONDS = 10;

    private DBDeviceInfo mDBDeviceInfo = new DBDeviceInfo();
    private int mDeviceHandle = -1;
    private volatile BC_DEVICE_STATE_E mDeviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
    private BC_SONG_P2P_TYPE_E mSongP2PType = BC_SONG_P2P_TYPE_E.NONE;
    private int mLoginType;
    private ArrayList<Channel> mChannels = new ArrayList<>();
    /** What the device said it can do at its last login; null until then. */
    private Set<String> mAbilities;
    private String mModel = "";
    private String mFirmwareVer = "";
    private String mFwVersionBeforeUpgrade = "";
    private boolean mIsAdmin;
    private boolean mIsInitialized = true;
    /** Version of its RF (PIR) alarm, from its last login; 0 without one. */
    private int mRfVersion;
    private boolean mIsSmartHomeOpenOnCloud;
    private boolean mIsPushSuggestOpenNextTime = true;
    private DeviceRemoteManager mDeviceRemoteManager;
    private ArrayList<BCUser> mUserList;
    private ArrayList<HDDInfo> mHDDList;
    /** For playback: 0 the storage is fine, 1 there is none, 2 it must be formatted first. */
    private int mPlaybackHddState;
    private RFDetector mRFDetector;
    private BaseBindInfoList mBaseBindInfo;
    private SoloUpdateStatusInfo mSoloUpdateStatusInfo;
    private FtpConfigBean mFtpConfigBean = new FtpConfigBean();
    private HashMap<Integer, ChannelRecordFileDayInfo> mRecordFileDayInfo = new HashMap<>();
    private Calendar mCurPlaybackOpenTime;
    private String mUrgentUploadUpdateFilePath;
    public FirmwareUpgradeProgress firmwareUpgradeProgress;
    public boolean isUrgentUpdateAvailable;
    public String urgentUpdateTargetVersion = "";
    public MobileNetworkInfo mMobileNetworkInfo;

    private ScheduledThreadPoolExecutor mQueue;
    private Map<Runnable, List<ScheduledFuture<?>>> mDelayed;
    private final List<DeviceObserver> mObservers = new CopyOnWriteArrayList<>();
    /** What to store from each awaited answer, by command value and channel. */
    private final Map<String, AnswerHandler> mAnswerHandlers = new ConcurrentHashMap<>();
    private CountDownLatch mOpenLatch;

    /**
     * A request to run once the device is open; returns the SDK's return code.
     */
    public interface DeviceCommand {
        int sendCommand();

        /**
         * The device could not be opened, or the command was refused; runs on the main thread.
         */
        void onFail(BC_DEVICE_STATE_E deviceState, int ret);
    }

    /**
     * A screen's command and the answer to it, where a refusal, a failure and a timeout all end
     * in onFailed.
     */
    public abstract static class AnsweredCommand implements DeviceCommand, ICallbackDelegate {
        protected abstract void onFailed();

        @Override
        public void failCallback(Object callbackObj, int ret) {
            onFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            onFailed();
        }

        @Override
        public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
            onFailed();
        }
    }

    /**
     * Result of openDeviceAsync; runs on the main thread.
     */
    public interface OpenResultCallback {
        void onSuccess();

        void onError(int reason);

        void onWrongPassword();
    }

    /**
     * Stores the data of one answer.
     */
    interface AnswerHandler {
        void onAnswer(Object data);
    }

    /**
     * State of the device's online (self-fetched) firmware upgrade.
     */
    public static class SoloUpdateStatusInfo {
        private int mUpgradeStatus;

        public SoloUpdateStatusInfo(int upgradeStatus) {
            mUpgradeStatus = upgradeStatus;
        }

        public int getUpgradeStatus() {
            return mUpgradeStatus;
        }
    }

    /**
     * The device's FTP server settings, and whether it can test them.
     */
    public static class FtpConfigBean {
        public boolean bSupportTest = true;
        public String cServer = "";
        public int iPort = 21;
        public String cUsername = "";
        public String cPassword = "";
        public String cRemoteDir = "";
    }

    /**
     * What the device said it can do, as a whole.
     */
    public class DeviceAbilityInfo {
        public boolean getIsEverHaveAbility() {
            return isHasAbilityData();
        }

        /**
         * 1 when the device pushes its alarms, else 0.
         */
        public int getPushAlarm() {
            return getIsSupportPush() ? 1 : 0;
        }
    }

    public Device() {
        mDBDeviceInfo.setDeviceName(DEFAULT_DEVICE_NAME);
        mDBDeviceInfo.setUserName(DEFAULT_USER_NAME);
    }

    /**
     * A device read back from the database, with its stored channels.
     */
    public Device(DBDeviceInfo info) {
        mDBDeviceInfo = info;
        setChannelCount(info.getChannelCount());
        for (DBChannelInfo channelInfo : DBManager.getInstance().getChannelInfos(info.getDeviceId())) {
            Channel channel = getChannelById(channelInfo.getChannelId());
            if (channel != null) {
                channel.setDBChannelInfo(channelInfo);
            }
        }
    }

    /**
     * The copy shares the queue, the awaited answers and the observers, so answers to requests
     * made through it reach it.
     */
    @Override
    public Object clone() {
        getQueue();
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only the id travels; the receiver gets the live device of the app's list (or the one being
     * added).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getDeviceId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            int deviceId = source.readInt();
            Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
            Device editDevice = GlobalAppManager.getInstance().getEditDevice();
            return device == null && editDevice != null && editDevice.getDeviceId() == deviceId ? editDevice : device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * A copy made by clone stands for the same device.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Device && getDeviceId() >= 0 && getDeviceId() == ((Device) o).getDeviceId());
    }

    @Override
    public int hashCode() {
        return getDeviceId();
    }

    // ---------------------------------------------------------------- the device's queue

    /**
     * One daemon thread per device; copies made by clone share it.
     */
    private synchronized ScheduledThreadPoolExecutor getQueue() {
        if (mQueue == null) {
            mQueue = new ScheduledThreadPoolExecutor(1, runnable -> {
                Thread thread = new Thread(runnable, TAG + "-" + getDeviceUid());
                thread.setDaemon(true);
                return thread;
            });
            mDelayed = new HashMap<>();
        }
        return mQueue;
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(final Runnable runnable, long delayMillis) {
        final ScheduledThreadPoolExecutor queue = getQueue();
        synchronized (queue) {
            final ScheduledFuture<?>[] future = new ScheduledFuture<?>[1];
            future[0] = queue.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (queue) {
                        List<ScheduledFuture<?>> futures = mDelayed.get(runnable);
                        if (futures != null && futures.remove(future[0]) && futures.isEmpty()) {
                            mDelayed.remove(runnable);
                        }
                    }
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "(post) --- " + getDeviceName(), e);
                    }
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
            List<ScheduledFuture<?>> futures = mDelayed.get(runnable);
            if (futures == null) {
                futures = new ArrayList<>();
                mDelayed.put(runnable, futures);
            }
            futures.add(future[0]);
        }
    }

    /**
     * Drops the runnable's posts that have not started yet.
     */
    public void removeCallbacks(Runnable runnable) {
        ScheduledThreadPoolExecutor queue = getQueue();
        List<ScheduledFuture<?>> futures;
        synchronized (queue) {
            futures = mDelayed.remove(runnable);
        }
        if (futures != null) {
            for (ScheduledFuture<?> future : futures) {
                future.cancel(false);
            }
        }
    }

    public void postAsync(DeviceCommand command, BC_CMD_E cmd, ICallbackDelegate delegate) {
        postAsync(command, cmd, this, delegate, -1);
    }

    public void postAsync(DeviceCommand command, BC_CMD_E cmd, ICallbackDelegate delegate, int timeoutSeconds) {
        postAsync(command, cmd, this, delegate, timeoutSeconds);
    }

    public void postAsync(DeviceCommand command, BC_CMD_E cmd, Object handle, ICallbackDelegate delegate) {
        postAsync(command, cmd, handle, delegate, -1);
    }

    /**
     * isRemoveAfterCallback false keeps the delegate for every later answer, without timeout.
     */
    public void postAsync(DeviceCommand command, BC_CMD_E cmd, ICallbackDelegate delegate, boolean isRemoveAfterCallback) {
        postAsync(command, cmd, this, delegate, isRemoveAfterCallback ? -1 : 0);
    }

    /**
     * On the queue: opens the device if needed, registers delegate for cmd's answer about handle
     * and sends the command. When the device can't be opened or the command is refused at once,
     * the delegate is dropped and command.onFail runs on the main thread.
     *
     * @param timeoutSeconds -1 for UIHandler's default, 0 to keep the delegate without timeout
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final Object handle,
                          final ICallbackDelegate delegate, final int timeoutSeconds) {
        post(new Runnable() {
            @Override
            public void run() {
                int ret = BC_RSP_CODE.E_BC_RSP_FAILED;
                if (openDevice()) {
                    if (timeoutSeconds == -1) {
                        UIHandler.getInstance().addCallback(cmd, handle, delegate);
                    } else {
                        UIHandler.getInstance().addCallback(cmd, handle, delegate, timeoutSeconds != 0, timeoutSeconds);
                    }
                    ret = command.sendCommand();
                    if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                        return;
                    }
                    UIHandler.getInstance().removeCallback(handle, delegate);
                }
                final BC_DEVICE_STATE_E state = getDeviceState();
                final int failRet = ret;
                UIHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        command.onFail(state, failRet);
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- login

    /**
     * Logs in with the stored user and password and waits for the answer; call it on the
     * device's queue. True when the device is open.
     */
    public boolean openDevice() {
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mDeviceState) {
            return true;
        }
        if (mDeviceHandle < 0) {
            DeviceManager.getInstance().addDeviceToSdk(this);
        }
        CountDownLatch latch = new CountDownLatch(1);
        mOpenLatch = latch;
        setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING);
        if (JniAPI.nativeOpenDevice(mDeviceHandle, getUserName(), getPassword()) != BC_RSP_CODE.E_BC_RSP_OK) {
            setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED);
            return false;
        }
        try {
            if (!latch.await(OPEN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mDeviceState;
    }

    public void openDeviceAsync() {
        openDeviceAsync(null);
    }

    public void openDeviceAsync(final OpenResultCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                final boolean isOpen = openDevice();
                if (callback == null) {
                    return;
                }
                // Callers change views and navigate in the result, so it runs on the main thread.
                UIHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            callback.onSuccess();
                        } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == mDeviceState) {
                            callback.onWrongPassword();
                        } else {
                            callback.onError(BC_RSP_CODE.E_BC_RSP_FAILED);
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs out; call it on the device's queue.
     */
    public void closeDevice() {
        if (mDeviceHandle >= 0) {
            JniAPI.nativeCloseDevice(mDeviceHandle);
        }
        for (Channel channel : getChannelListUnsorted()) {
            channel.onDeviceClosed();
        }
        setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED);
    }

    public void closeDeviceAsync() {
        post(new Runnable() {
            @Override
            public void run() {
                closeDevice();
            }
        });
    }

    public void close() {
        closeDeviceAsync();
    }

    public boolean isDeviceOpen() {
        return BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mDeviceState;
    }

    public BC_DEVICE_STATE_E getDeviceState() {
        return mDeviceState;
    }

    /**
     * Observers and the E_BC_CMD_CONNECTION_STATE_CHANGE listeners hear of every change.
     */
    private void setDeviceState(BC_DEVICE_STATE_E state) {
        if (state == mDeviceState) {
            return;
        }
        mDeviceState = state;
        UIHandler.getInstance().postMessage(this, BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue(), 0);
        notifyObservers(false);
    }

    /**
     * The login answer: its info gives the channels and abilities. After an upload upgrade, a
     * firmware still the same as before it tells that the upgrade failed on the device.
     */
    @SuppressWarnings("unchecked")
    private void onLoginAnswer(int ret, Object data) {
        if (ret == JniAPI.RET_OK && data instanceof Map) {
            Map<String, Object> info = (Map<String, Object>) data;
            boolean isFirstAbility = mAbilities == null;
            mAbilities = (Set<String>) info.get("abilities");
            mModel = (String) info.get("model");
            mFirmwareVer = (String) info.get("firmwareVersion");
            mIsAdmin = (Boolean) info.get("isAdmin");
            mIsInitialized = (Boolean) info.get("isInitialized");
            int count = (Integer) info.get("channelCount");
            if (count != getChannelCount()) {
                setChannelCount(count);
                mDBDeviceInfo.setChannelCount(count);
                GlobalAppManager.getInstance().updateDeviceInDB(this);
                for (Channel channel : getChannelListUnsorted()) {
                    GlobalAppManager.getInstance().updateChannelInfoInDB(channel.getDBChannelInfo());
                }
            }
            mRfVersion = (Integer) info.get("rfVersion");
            mDBDeviceInfo.setRfNumbers(getRfNumbersFromSDK());
            for (Channel channel : getChannelListUnsorted()) {
                channel.getDBChannelInfo().setSupportDayNightType(channel.isSupportDayNightMode());
            }
            if (!mFwVersionBeforeUpgrade.isEmpty()) {
                if (mFwVersionBeforeUpgrade.equals(mFirmwareVer)) {
                    UIHandler.getInstance().postMessage(this, BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED.getValue(), 0);
                }
                mFwVersionBeforeUpgrade = "";
            }
            setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED);
            // Once per device and run, the cloud is asked for an urgent board upgrade; one found
            // is offered through NEED_URGENT_UPLOAD_UPDATE.
            CheckUpgradeBoardManager.getInstance().checkIfNeedOnlineUpgrade(getDeviceUid(), mFirmwareVer,
                    new CheckUpgradeBoardManager.NeedUpgradeCallback() {
                        @Override
                        public void onConfirm() {
                            Log.d(TAG, "(onLoginAnswer) --- board upgrade available for " + getDeviceUid());
                        }

                        @Override
                        public void onReject() {
                        }
                    });
            if (isFirstAbility) {
                notifyObservers(true);
            }
            // The device list shows each channel's latest picture.
            for (Channel channel : getChannelListUnsorted()) {
                channel.requestSnap();
            }
        } else {
            setDeviceState(ret == JniAPI.RET_PASSWORD_ERROR ? BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR
                    : BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED);
        }
        CountDownLatch latch = mOpenLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    // ---------------------------------------------------------------- answers from the SDK

    /**
     * Sends one request for this device (channelId -1) or one of its channels; handler, when given,
     * stores the answer's data before the delegates hear of it.
     */
    int remoteCommand(BC_CMD_E cmd, int channelId, Object param, AnswerHandler handler) {
        String key = cmd.getValue() + "#" + channelId;
        if (handler != null) {
            mAnswerHandlers.put(key, handler);
        }
        int ret = JniAPI.nativeSendCommand(mDeviceHandle, channelId, cmd.getValue(), param);
        if (BC_RSP_CODE.isFailedNoCallback(ret) && handler != null) {
            mAnswerHandlers.remove(key);
        }
        return ret;
    }

    /**
     * An answer from the SDK, on its thread: stores the data, then posts the result with the
     * channel (or this device) as handle. A camera's battery comes unasked too (at its login).
     */
    public void onSdkAnswer(int channelId, int cmdValue, int ret, Object data) {
        if (BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue() == cmdValue) {
            onLoginAnswer(ret, data);
            return;
        }
        String key = cmdValue + "#" + channelId;
        boolean isLast = BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS.getValue() != cmdValue;
        AnswerHandler handler = isLast ? mAnswerHandlers.remove(key) : mAnswerHandlers.get(key);
        Channel channel = getChannelById(channelId);
        if (handler == null && channel != null && BC_CMD_E.BATTERY_INFO_CHANGE.getValue() == cmdValue) {
            handler = channel::onBatteryInfo;
        }
        if (ret == JniAPI.RET_OK && handler != null) {
            handler.onAnswer(data);
        }
        UIHandler.getInstance().postMessage(channel != null ? channel : this, cmdValue, ret);
    }

    // ---------------------------------------------------------------- observers

    public void addObserver(DeviceObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void deleteObserver(DeviceObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Tells the observers, on the main thread, that the login state or the abilities changed.
     */
    private void notifyObservers(final boolean isAbility) {
        final List<DeviceObserver> observers = new ArrayList<>(mObservers);
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DeviceObserver observer : observers) {
                    if (isAbility) {
                        observer.deviceAbilityChanged(Device.this);
                    } else {
                        observer.deviceLoginStateChanged(Device.this);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- identity, kept in the database

    public DBDeviceInfo getDBDeviceInfo() {
        return mDBDeviceInfo;
    }

    public int getDeviceId() {
        return mDBDeviceInfo.getDeviceId();
    }

    public int getDeviceHandle() {
        return mDeviceHandle;
    }

    public void setDeviceHandle(int handle) {
        mDeviceHandle = handle;
    }

    public static String getDefaultDeviceName() {
        return DEFAULT_DEVICE_NAME;
    }

    public String getDeviceName() {
        return mDBDeviceInfo.getDeviceName();
    }

    public String getName() {
        return getDeviceName();
    }

    public void setDeviceName(String name) {
        mDBDeviceInfo.setDeviceName(name);
    }

    public String getDeviceUid() {
        return mDBDeviceInfo.getDeviceUid();
    }

    public String getDeviceUidUpperCase() {
        return getDeviceUid().toUpperCase(Locale.ROOT);
    }

    public void setDeviceUid(String uid) {
        mDBDeviceInfo.setDeviceUid(uid == null ? "" : uid);
    }

    public String getDeviceIp() {
        return mDBDeviceInfo.getIpAddress();
    }

    public void setDeviceIp(String ip) {
        mDBDeviceInfo.setIpAddress(ip == null ? "" : ip);
    }

    public int getDevicePort() {
        return mDBDeviceInfo.getPort();
    }

    public void setDevicePort(int port) {
        mDBDeviceInfo.setPort(port);
    }

    public String getUserName() {
        return mDBDeviceInfo.getUserName();
    }

    public void setUserName(String userName) {
        mDBDeviceInfo.setUserName(userName);
    }

    public String getPassword() {
        return mDBDeviceInfo.getPassword();
    }

    public void setPassword(String password) {
        mDBDeviceInfo.setPassword(password);
    }

    public String getDefaultPassword() {
        return DEFAULT_PASSWORD;
    }

    public boolean isDeviceUsernamePasswordDefault() {
        return DEFAULT_USER_NAME.equals(getUserName()) && DEFAULT_PASSWORD.equals(getPassword());
    }

    /**
     * An empty (factory) password is unsafe.
     */
    public boolean getIsUnsafePassword() {
        return DEFAULT_PASSWORD.equals(getPassword());
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public BC_SONG_P2P_TYPE_E getSongP2PType() {
        return mSongP2PType;
    }

    public void setSongP2PType(BC_SONG_P2P_TYPE_E type) {
        mSongP2PType = type;
    }

    public boolean getIsBindToAccountDb() {
        return mDBDeviceInfo.getIsBindToAccount();
    }

    public void setIsBindToAccountDb(boolean isBind) {
        mDBDeviceInfo.setIsBindToAccount(isBind);
        mDBDeviceInfo.setIsCloudBind(isBind);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void setIsSignatureOpenDb(boolean isOpen) {
        mDBDeviceInfo.setIsSignatureOpen(isOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void setIsSmartHomeOpenOnCloud(boolean isOpen) {
        mIsSmartHomeOpenOnCloud = isOpen;
    }

    public boolean getIsSmartHomeOpen() {
        return mDBDeviceInfo.getIsSignatureOpen() && mIsSmartHomeOpenOnCloud;
    }

    /**
     * Stores the chosen channel order as "count-i0-i1-...".
     */
    public void setIndexArray(int[] indexArray) {
        StringBuilder map = new StringBuilder().append(indexArray.length);
        for (int index : indexArray) {
            map.append('-').append(index);
        }
        mDBDeviceInfo.setIndexMap(map.toString());
    }

    // ---------------------------------------------------------------- what the device is and can do

    /**
     * Null until the device first logged in.
     */
    public DeviceAbilityInfo getDeviceAbilityInfo() {
        return isHasAbilityData() ? new DeviceAbilityInfo() : null;
    }

    public boolean isHasAbilityData() {
        return mAbilities != null;
    }

    boolean hasAbility(String ability) {
        Set<String> abilities = mAbilities;
        return abilities != null && abilities.contains(ability);
    }

    public boolean getHasAdminPermission() {
        return mIsAdmin;
    }

    public boolean getIsSuperAdmin() {
        return mIsAdmin && DEFAULT_USER_NAME.equals(getUserName());
    }

    /**
     * A device never set up (its admin password still the factory one) goes through the wizard.
     */
    public boolean getIsShowSetupWizard() {
        return isHasAbilityData() && !mIsInitialized;
    }

    public String getFirmwareVer() {
        return mFirmwareVer;
    }

    public void saveFwVersionBeforeUpgradeForCompare(String version) {
        mFwVersionBeforeUpgrade = version;
    }

    public String getModel() {
        return mModel;
    }

    public String getModelNameForUrl() {
        return mModel.replace(' ', '-');
    }

    public boolean isBatteryDevice() {
        return hasAbility("battery");
    }

    public boolean getIsBaseStationDevice() {
        return BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE == mSongP2PType;
    }

    public boolean getIsIPCDevice() {
        return getChannelCount() <= 1 && !getIsBaseStationDevice();
    }

    public boolean getIsSupportAccountBind() {
        return hasAbility("cloud");
    }

    public boolean getIsSupportCloud() {
        return hasAbility("cloud");
    }

    public boolean getIsCanUpdateToSupportCloud() {
        return hasAbility("cloudUpgrade");
    }

    public boolean getIsSupportSmartHome() {
        return hasAbility("smartHome");
    }

    public boolean getIsSupportAutoUpdate() {
        return hasAbility("autoUpdate");
    }

    public boolean getIsSupportEmailIntervalSDK() {
        return hasAbility("emailInterval");
    }

    public boolean isSupportEmailTask() {
        return hasAbility("emailTask");
    }

    public boolean getIsSupportHDD() {
        return hasAbility("hdd");
    }

    public boolean getIsSupportSDCard() {
        return hasAbility("sdCard");
    }

    public boolean getIsSupportPirCfg() {
        return hasAbility("pir");
    }

    public boolean getIsSupportRf() {
        return hasAbility("rf");
    }

    public int getRfVersion() {
        return mRfVersion;
    }

    public int getRfNumbersFromSDK() {
        return getIsSupportRf() ? 1 : 0;
    }

    public boolean getIsSupportPlayback() {
        return hasAbility("playback");
    }

    public boolean getIsSupportSubStreamPlayback() {
        return hasAbility("subStreamPlayback");
    }

    public boolean getIsSupportReplaySpeedUp() {
        return hasAbility("replaySpeedUp");
    }

    public boolean getCanNotSupportPlaybackSeek() {
        return hasAbility("noPlaybackSeek");
    }

    public boolean getIsSupporAlarmVideoMark() {
        return hasAbility("alarmVideoMark");
    }

    public boolean getIsSupportPush() {
        return hasAbility("push");
    }

    public boolean isSupportPushTask() {
        return hasAbility("pushTask");
    }

    public boolean getIsSupportReboot() {
        return hasAbility("reboot");
    }

    public boolean getIsSupportRecordConfig() {
        return hasAbility("recordConfig");
    }

    public boolean getIsSupportRecordScheduleConfig() {
        return hasAbility("recordSchedule");
    }

    public boolean getIsSupportTimingRecordFromSDK() {
        return hasAbility("timingRecord");
    }

    public boolean getIsSupportUploadUpgradeSDK() {
        return hasAbility("upload");
    }

    public boolean getIsSupportVideoStandard() {
        return hasAbility("videoStandard");
    }

    public boolean getIsSupportWifi() {
        return hasAbility("wifi");
    }

    public boolean isDeviceSupportFTPFromSDK() {
        return hasAbility("ftp");
    }

    public boolean isSupportClipUpgrade() {
        return hasAbility("clipUpgrade");
    }

    public boolean isSupportNasBind() {
        return hasAbility("nasBind");
    }

    public boolean isSupportUserAddDel() {
        return hasAbility("userAddDel");
    }

    public boolean isSupportQRCode() {
        return mDBDeviceInfo.getIsSupportQRCode();
    }

    public int getAlarmInPortCount() {
        return hasAbility("alarmIn") ? 1 : 0;
    }

    public boolean getIsAnyChannelSupportMotion() {
        for (Channel channel : getChannelListUnsorted()) {
            if (channel.getIsSupportMotion()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- channels

    /**
     * Keeps the channels that still exist and makes the missing ones, with what the database holds
     * of them.
     */
    private synchronized void setChannelCount(int count) {
        ArrayList<Channel> channels = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            channels.add(i < mChannels.size() ? mChannels.get(i) : new Channel(this, i));
        }
        mChannels = channels;
    }

    public synchronized int getChannelCount() {
        return mChannels.size();
    }

    public synchronized ArrayList<Channel> getChannelListUnsorted() {
        return new ArrayList<>(mChannels);
    }

    public synchronized Channel getChannelAtIndexUnsorted(int index) {
        return index >= 0 && index < mChannels.size() ? mChannels.get(index) : null;
    }

    public Channel getChannelById(int channelId) {
        return getChannelAtIndexUnsorted(channelId);
    }

    /**
     * In the order the user chose (the index map), or by channel number when none was chosen.
     */
    public synchronized ArrayList<Channel> getChannelListSorted() {
        ArrayList<Channel> sorted = new ArrayList<>(mChannels);
        String[] map = mDBDeviceInfo.getIndexMap().split("-");
        if (map.length == mChannels.size() + 1 && String.valueOf(mChannels.size()).equals(map[0])) {
            for (int i = 1; i < map.length; i++) {
                sorted.set(Integer.parseInt(map[i]), mChannels.get(i - 1));
            }
        }
        return sorted;
    }

    public Channel getChannelAtIndexSorted(int index) {
        ArrayList<Channel> channels = getChannelListSorted();
        return index >= 0 && index < channels.size() ? channels.get(index) : null;
    }

    /**
     * The sorted channels that have a camera.
     */
    public ArrayList<Channel> getAvailableChannelListSorted() {
        ArrayList<Channel> channels = new ArrayList<>();
        for (Channel channel : getChannelListSorted()) {
            if (channel.getIsHasCamera()) {
                channels.add(channel);
            }
        }
        return channels;
    }

    public int getAvailableChannelCount() {
        return getAvailableChannelListSorted().size();
    }

    public Channel getFirstChannelWithCamera() {
        ArrayList<Channel> channels = getAvailableChannelListSorted();
        return channels.isEmpty() ? null : channels.get(0);
    }

    /**
     * The channels named by a push's alarm channel list ("0,2").
     */
    public ArrayList<Channel> getPushChannels(String alarmChannels) {
        ArrayList<Channel> channels = new ArrayList<>();
        if (!TextUtils.isEmpty(alarmChannels)) {
            for (String number : alarmChannels.split("\\D+")) {
                Channel channel = number.isEmpty() ? null : getChannelById(Integer.parseInt(number));
                if (channel != null && !channels.contains(channel)) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    /**
     * Gives the device and each channel a fresh set of remote settings to fill.
     */
    public void initRemoteManagerOfDeviceAndChannels() {
        mDeviceRemoteManager = new DeviceRemoteManager();
        for (Channel channel : getChannelListUnsorted()) {
            channel.initChannelRemoteManager();
        }
    }

    public DeviceRemoteManager getDeviceRemoteManager() {
        return mDeviceRemoteManager;
    }

    public void setDeviceRemoteManager(DeviceRemoteManager manager) {
        mDeviceRemoteManager = manager;
    }

    private DeviceRemoteManager remoteManager() {
        if (mDeviceRemoteManager == null) {
            mDeviceRemoteManager = new DeviceRemoteManager();
        }
        return mDeviceRemoteManager;
    }

    /**
     * Restarts the open live streams, so they use the decoder now chosen.
     */
    public void updateDevicesUseIFrameInfo() {
        post(new Runnable() {
            @Override
            public void run() {
                for (Channel channel : getChannelListUnsorted()) {
                    if (channel.getIsLiveOpen()) {
                        channel.stopLive();
                        channel.startDisplayLive();
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- remote settings of the device

    public int remoteGetSystemVersionJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_VERSION, -1, null, data -> remoteManager().setSystemInfo(
                (com.android.bc.sdkdata.remoteConfig.system.SystemInfo) data));
    }

    public int remoteGetSysGeneralCfgJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_SYS, -1, null, data -> remoteManager().setSysGeneral(
                (com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral) data));
    }

    /**
     * Date, time, name and video standard; the caller keeps general once the device took it.
     */
    public int remoteSetSysGeneralCfgJni(com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral general) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_SYS, -1, general, null);
    }

    public int remoteGetNetworkInfoJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_LOCAL, -1, null, data -> remoteManager().setNetworkStateInfo(
                (com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo) data));
    }

    public int getSimModuleInfoJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO, -1, null, data -> remoteManager().simModuleInfo =
                (com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo) data);
    }

    public int remoteGetEmailCfgJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_EMAIL, -1, null, data -> remoteManager().setEmailInfo((EmailInfo) data));
    }

    public int remoteSetEmailCfgJni(boolean isEnableSSl, String smtpServer, int smtpPort, String senderAddress,
                                    String password, String recAdd1, String recAdd2, String recAdd3,
                                    int attachType, int interval, boolean isNeedHtml, int pictureAttachType,
                                    String senderNickname) {
        EmailInfo held = remoteManager().getEmailInfo();
        EmailInfo info = new EmailInfo(isEnableSSl, smtpServer, String.valueOf(smtpPort), senderAddress, password,
                senderNickname, recAdd1, recAdd2, recAdd3, attachType, pictureAttachType, interval,
                held == null ? 0 : held.getEmailAddressMaxLength());
        // isNeedHtml true has the device send a test mail with these settings rather than keep them.
        return remoteCommand(isNeedHtml ? BC_CMD_E.E_BC_CMD_EMAILTEST : BC_CMD_E.E_BC_CMD_SET_EMAIL, -1, info, null);
    }

    public int remoteGetRecordGenConfigSDK() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_ADVRECORD, -1, null, data -> remoteManager().setRecord((Record) data));
    }

    public int remoteSetRecordGenConfigSDK(boolean isOverWrite, int recordDur, int postRecord, boolean isPreRecord) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, -1, new Record(isOverWrite, recordDur, postRecord, isPreRecord), null);
    }

    public int remoteGetWifiInfoJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, -1, null, data -> remoteManager().setWifiInfo((BCWifiInfo) data));
    }

    public int remoteSetWifiInfoJni(String ssid, String password) {
        return remoteSetWifiInfoJni(ssid, password, 0, 0, 0, 0);
    }

    public int remoteSetWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authmod, int encryptType) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, -1,
                new BCWifiInfo(ssid, password, mode, channelIndex, authmod, encryptType, new ArrayList<>()), null);
    }

    /**
     * Asks the device to try the network before it is saved.
     */
    public int remoteTestWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authmod, int encryptType) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_WIFI_TEST, -1,
                new BCWifiInfo(ssid, password, mode, channelIndex, authmod, encryptType, new ArrayList<>()), null);
    }

    public int remoteGetWifiSignalJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL, -1, null,
                data -> remoteManager().setBCWifiSignalInfo(new DeviceRemoteManager.BCWifiSignalInfo((Integer) data)));
    }

    public int getCloudCfgJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG, -1, null,
                data -> remoteManager().cloudConfigInfo = (DeviceRemoteManager.CloudConfigInfo) data);
    }

    public int setCloudCfgJni(int[] selectedStreamList, boolean isAutoUpload) {
        DeviceRemoteManager.CloudConfigInfo info = new DeviceRemoteManager.CloudConfigInfo();
        DeviceRemoteManager.CloudConfigInfo current = remoteManager().cloudConfigInfo;
        info.streamAbilityList = current == null ? new int[0] : current.streamAbilityList;
        info.selectedStreamList = selectedStreamList;
        info.isAutoUpload = isAutoUpload;
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, -1, info, null);
    }

    /**
     * Re-reads the cloud settings, which carry the account the device is bound to.
     */
    public int getCloudAccountJni() {
        return getCloudCfgJni();
    }

    public int bindAccountJni(String authCode) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_BIND_CLOUD, -1, authCode, null);
    }

    public int setSignatureLoginCfgJni(boolean isOpen) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, -1, isOpen, null);
    }

    public int remoteGetHddJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, -1, null, data -> setHDDInfoList((ArrayList<HDDInfo>) data));
    }

    /**
     * Formats the count disks numbered in hddNumbers.
     */
    public int remoteInitHddJni(int[] hddNumbers, int count, int[] storageTypes) {
        int[] numbers = new int[count];
        System.arraycopy(hddNumbers, 0, numbers, 0, count);
        return remoteCommand(BC_CMD_E.E_BC_CMD_INIT_HDD, -1, numbers, null);
    }

    public ArrayList<HDDInfo> getHDDList() {
        return mHDDList;
    }

    public void setHDDInfoList(ArrayList<HDDInfo> hddList) {
        mHDDList = hddList;
        // Null (the storage page's "not read yet") leaves the playback state as it was.
        if (hddList != null) {
            mPlaybackHddState = hddList.isEmpty() ? 1 : isHasAnyNeedFormatHDD() ? 2 : 0;
        }
    }

    public boolean isHasAnyNeedFormatHDD() {
        if (mHDDList != null) {
            for (HDDInfo hdd : mHDDList) {
                if (hdd.getIsShouldFormat()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getPlaybackHddState() {
        return mPlaybackHddState;
    }

    public void setPlaybackHddState(int state) {
        mPlaybackHddState = state;
    }

    public int getUserCfgJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_USERCFG, -1, null, data -> mUserList = (ArrayList<BCUser>) data);
    }

    /**
     * Operation 1 adds a user, 2 deletes one, 3 changes its password.
     */
    public int setUserCfgJni(String[] userNames, String[] passwords, int[] operations, int[] userLevels) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_USERCFG, -1, new Object[]{userNames, passwords, operations, userLevels}, null);
    }

    public ArrayList<BCUser> getUserList() {
        return mUserList;
    }

    /**
     * Sets the admin password of a device never set up.
     */
    public int remoteModifyDevicePassword(String password) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, -1, password, data -> mIsInitialized = true);
    }

    public int remoteGetRfAlarmCfgJni(int rfId) {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_RF_CFG, -1, rfId, data -> mRFDetector = (RFDetector) data);
    }

    public int remoteSetRfAlarmCfgJni(boolean isCopyTo, int rfId, boolean isEnable, int invalid, boolean isAudioWarning,
                                      boolean isSendPush, boolean isSendEmail, boolean isRecord, int[] timeTable,
                                      int sensitivityMode, int sensitivityValue, boolean isReduceFalseAlarm) {
        RFDetector detector = new RFDetector(isCopyTo, rfId, isEnable, invalid, isAudioWarning, isSendPush, isSendEmail,
                isRecord, timeTable, sensitivityMode, sensitivityValue, isReduceFalseAlarm,
                mRFDetector == null || mRFDetector.isSupportSensitivity());
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_RF_CFG, -1, detector, null);
    }

    public RFDetector getRFDetector() {
        return mRFDetector;
    }

    public void setRFDetector(RFDetector detector) {
        mRFDetector = detector;
    }

    public int remoteGetBindInfo() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, -1, null, data -> mBaseBindInfo = (BaseBindInfoList) data);
    }

    public BaseBindInfoList getBasebindInfo() {
        return mBaseBindInfo;
    }

    /**
     * Binds this camera to the base station whose SDK handle is given; the base answers.
     */
    public int bindToBaseNasJni(int baseHandle) {
        Device base = DeviceManager.getInstance().getDeviceByHandle(baseHandle);
        return base == null ? BC_RSP_CODE.E_BC_RSP_FAILED
                : base.remoteCommand(BC_CMD_E.E_BC_CMD_NAS_BIND, -1, getDeviceUid(), null);
    }

    public int remoteGetOnlineUpdateStatusJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS, -1, null,
                data -> mSoloUpdateStatusInfo = (SoloUpdateStatusInfo) data);
    }

    public SoloUpdateStatusInfo getSoloUpdateStatusInfo() {
        return mSoloUpdateStatusInfo;
    }

    /**
     * Has the device fetch and install its new firmware itself; answered like an upload.
     */
    public int remoteOnlineUpdateJni(boolean isForce) {
        return firmwareUpdateJni(null, 0);
    }

    /**
     * Uploads the firmware file (the SDK reads it); E_BC_CMD_UPGRADE_PROGRESS answers come while
     * it goes, then E_BC_CMD_UPGRADE with the new version.
     */
    public int firmwareUpdateJni(String fileName, long fileSize) {
        firmwareUpgradeProgress = null;
        remoteCommand(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, -1, null, data -> {
            FirmwareUpgradeProgress progress = new FirmwareUpgradeProgress();
            progress.currentSize = ((long[]) data)[0];
            progress.totalSize = ((long[]) data)[1];
            firmwareUpgradeProgress = progress;
        });
        return remoteCommand(BC_CMD_E.E_BC_CMD_UPGRADE, -1, fileName, data -> {
            mAnswerHandlers.remove(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS.getValue() + "#-1");
            mFirmwareVer = (String) data;
        });
    }

    /**
     * The device restarts (or, restored, starts afresh), so its session ends.
     */
    public int remoteRebootDeviceJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_REBOOT, -1, null, data -> closeDeviceAsync());
    }

    public int remoteRestoreDeviceJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_RESTORE, -1, null, data -> closeDeviceAsync());
    }

    public FtpConfigBean getFtpConfigBean() {
        return mFtpConfigBean;
    }

    public int remoteGetFtpCfgJni() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_GET_FTP, -1, null, data -> mFtpConfigBean = (FtpConfigBean) data);
    }

    public int remoteSetFtpCfgJni(String server, int port, String userName, String password, String remoteDir) {
        FtpConfigBean config = new FtpConfigBean();
        config.bSupportTest = mFtpConfigBean.bSupportTest;
        config.cServer = server;
        config.iPort = port;
        config.cUsername = userName;
        config.cPassword = password;
        config.cRemoteDir = remoteDir;
        return remoteCommand(BC_CMD_E.E_BC_CMD_SET_FTP, -1, config, null);
    }

    /**
     * Has the device try its FTP settings.
     */
    public int testFtpConfig() {
        return remoteCommand(BC_CMD_E.E_BC_CMD_FTP_TEST, -1, mFtpConfigBean.cServer, null);
    }

    /**
     * Asks which days of the month starting at startTime have recordings on the channel;
     * answered for this device. False when the request could not be sent.
     */
    public boolean getRecordFileDayInfo(final int channelId, final Calendar startTime, Calendar endTime, String baseBindingUid) {
        return !BC_RSP_CODE.isFailedNoCallback(remoteCommand(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE, -1,
                new Object[]{channelId, startTime}, data -> {
                    synchronized (Device.this) {
                        mRecordFileDayInfo.put(channelId, new ChannelRecordFileDayInfo(startTime, (ArrayList<Integer>) data));
                    }
                }));
    }

    public synchronized HashMap<Integer, ChannelRecordFileDayInfo> getRecordFileDayInfo() {
        return new HashMap<>(mRecordFileDayInfo);
    }

    public Calendar getCurPlaybackOpenTime() {
        return mCurPlaybackOpenTime;
    }

    void setCurPlaybackOpenTime(Calendar time) {
        mCurPlaybackOpenTime = time;
    }

    // ---------------------------------------------------------------- push

    public boolean getIsPushOn() {
        return mDBDeviceInfo.getIsPushOn();
    }

    public void setIsPushOn(boolean isOn) {
        mDBDeviceInfo.setIsPushOn(isOn);
    }

    public boolean getPushSuggestOpenNextTime() {
        return mIsPushSuggestOpenNextTime;
    }

    public void setPushSuggestOpenNextTime(boolean isSuggest) {
        mIsPushSuggestOpenNextTime = isSuggest;
    }

    /**
     * 0: the device sends its alarms by UDP; 1: through the HTTP push server.
     */
    public int getPushType() {
        return hasAbility("httpPush") ? 1 : 0;
    }

    public boolean getIsHttpPushType() {
        return getPushType() == 1;
    }

    public String getRemoteUid() {
        return getDeviceUid();
    }

    public String getPushUID() {
        return TextUtils.isEmpty(getDeviceUid()) ? getDeviceIp() : getDeviceUid();
    }

    /** The token this phone's push was added to the device with; empty while none is. */
    public String getPushUIDKey() {
        return mDBDeviceInfo.getFCMPushToken();
    }

    /**
     * The SDK handle the push was added through, -1 while push is off.
     */
    public int getPushHandle() {
        return getIsPushOn() ? mDeviceHandle : -1;
    }

    public String getPushSecretCode() {
        return mDBDeviceInfo.getPushSecretCode();
    }

    public void setPushSecretCodeDb(String secretCode) {
        mDBDeviceInfo.setPushSecretCode(secretCode);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public String getPushServerDb() {
        return mDBDeviceInfo.getPushServer();
    }

    /**
     * Gives the device this phone's push token, so it sends its alarms here.
     */
    public int addPushToServer(boolean isAdd) {
        final String token = isAdd ? PushManager.getPushAdapter().getToken(GlobalApplication.getInstance()) : "";
        return remoteCommand(BC_CMD_E.E_BC_CMD_PUSH_ADD, -1, token, data -> mDBDeviceInfo.setFCMPushToken(token));
    }

    /**
     * Takes this phone's token off the device, so no more alarms come; isSaveToDb also stores
     * push as off. Runs on the device's queue.
     */
    public void UDPRemovePushFromServer(boolean isSaveToDb) {
        if (isDeviceOpen()) {
            remoteCommand(BC_CMD_E.E_BC_CMD_PUSH_ADD, -1, "", null);
        }
        setIsPushOn(false);
        mDBDeviceInfo.setFCMPushToken("");
        if (isSaveToDb) {
            GlobalAppManager.getInstance().updateDeviceInDB(this);
        }
    }

    public void HTTPRemovePushTokenFromServer(boolean isSaveToDb) throws IllegalAccessException {
        HTTPRemovePushTokenFromServer(null, isSaveToDb);
    }

    public void HTTPRemovePushTokenFromServer(Runnable successRunnable, boolean isSaveToDb) throws IllegalAccessException {
        UDPRemovePushFromServer(isSaveToDb);
        if (successRunnable != null) {
            successRunnable.run();
        }
    }

    // ---------------------------------------------------------------- urgent upgrade package

    private String prefKey(String name) {
        return "device_" + getDeviceId() + "_" + name;
    }

    public String getUrgentUploadUpdateFilePath() {
        if (mUrgentUploadUpdateFilePath == null) {
            mUrgentUploadUpdateFilePath = (String) Utility.getShareFileData(GlobalApplication.getInstance(), prefKey("urgent_path"), "");
        }
        return mUrgentUploadUpdateFilePath;
    }

    /**
     * isSave also keeps the path across restarts.
     */
    public void saveUrgentUploadUpdateFilePath(String path, boolean isSave) {
        mUrgentUploadUpdateFilePath = path;
        if (isSave) {
            Utility.setShareFileData(GlobalApplication.getInstance(), prefKey("urgent_path"), path);
        }
    }

    public String getIgnoreUrgentUploadUpdateFilePath() {
        return (String) Utility.getShareFileData(GlobalApplication.getInstance(), prefKey("ignore_path"), "");
    }

    public void saveIgnoreUrgentUploadUpdateFilePathDb(String path) {
        Utility.setShareFileData(GlobalApplication.getInstance(), prefKey("ignore_path"), path);
    }
}
