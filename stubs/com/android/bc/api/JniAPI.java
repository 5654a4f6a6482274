// Stand-in for the camera SDK's native library: simulated devices kept in memory, answering on the SDK's own thread.
package com.android.bc.api;

import android.util.Log;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.component.Cruise.CruiseItemData;
import com.android.bc.deviceconfig.P2PDebugInfo;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BaseTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's boundary to the camera SDK. A device handle talks to one simulated device, found by its
 * UID or address and made on first contact: it checks logins against its own user list (admin, with
 * an empty password until one is set), keeps every setting it is sent and answers a get with what it
 * holds (factory values until then), lists the recordings its record schedule made, and hands out
 * frames. Every request returns at once (0 sent, -1 refused) and is answered later on the SDK thread
 * through the Callback the app set, as the native library's callbacks into Java would.
 */
public class JniAPI {
    private static final String TAG = "JniAPI";
    /** Round trip of the simulated network. */
    private static final int ANSWER_DELAY_MS = 100;
    private static final int FRAME_INTERVAL_MS = 200;
    private static final int FRAME_WIDTH = 64;
    private static final int FRAME_HEIGHT = 36;
    public static final int RET_OK = 0;
    public static final int RET_FAILED = -1;
    /** Login answer of a wrong user name or password. */
    public static final int RET_PASSWORD_ERROR = 1;
    /** nativePtzControl's action of moving to a saved preset; the PTZ commands are below it. */
    public static final int PTZ_GOTO_PRESET = 100;
    /**
     * Marks an hour without output in a schedule time table; it holds no BC_ALARM_IN_TYPE bit, so
     * clearing an input's bit from it leaves it as it is.
     */
    private static final int INVALID_HOUR = 0x80;
    private static final int PRESET_COUNT = 16;
    /** The Wi-Fi networks in reach of the simulated cameras; the first is the one they join at the factory. */
    private static final List<BCUdid> NETWORKS_IN_REACH = Arrays.asList(new BCUdid("Home", 0, true, false),
            new BCUdid("Office", 2, true, false), new BCUdid("Guest", 3, false, true));
    private static final int MOTION_AREA_CELLS = 16 * 12;
    private static final String P2P_VERSION = "1.0 (simulated)";
    private static final int LOG_LINES = 50;
    private static final int ANALYSIS_DAYS = 7;
    /** How long a battery camera works on one percent of its charge. */
    private static final int WORK_SECONDS_PER_PERCENT = 360;

    /**
     * How the SDK reaches the app. channelId is -1 for an answer about the device itself.
     */
    public interface Callback {
        void onCommandResult(int handle, int channelId, int cmd, int ret, Object data);

        /**
         * One decoded YUV420 frame of live (isPlayback false) or playback video; pts in ms from the
         * start of the stream.
         */
        void onFrame(int handle, int channelId, boolean isPlayback, int width, int height, byte[] yuv, long pts);
    }

    private static final ScheduledExecutorService sSdkThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson sGson = new Gson();
    private static final Map<String, SimDevice> sSimDevices = new HashMap<>();
    private static final Map<Integer, Session> sSessions = new HashMap<>();
    private static Callback sCallback;
    private static int sNextHandle = 1;
    /** No frames are decoded for an app in the background. */
    private static boolean sIsAppInBackground;
    private static String sRecordFolder;
    /** The latest connection events, for the diagnose page. */
    private static final LinkedList<String> sConnectionLogs = new LinkedList<>();

    /**
     * One simulated device. Its kind comes from its UID: "NVR..." is a 4-channel recorder ("NVRRF..." one
     * with an RF alarm), "BAT..." a battery camera ("GO..." one on a cellular network, "OFF..." one that
     * never comes online), "BASE..." a base station with 4 seats for battery cameras, anything else a
     * single-channel IP camera.
     */
    private static class SimDevice {
        final String mKey;
        final String mModel;
        final int mChannelCount;
        final BC_SONG_P2P_TYPE_E mSongType;
        /** It never comes online: a login gets no answer. */
        final boolean mIsOffline;
        final Set<String> mAbilities = new HashSet<>();
        /** User name to {password, level}; level 1 is an administrator. */
        final Map<String, Object[]> mUsers = new LinkedHashMap<>();
        final Map<String, Object> mSettings = new HashMap<>();
        final long mInstallTime = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        final float[] mHddFree = {900f};
        /** Its address (the one it was added by, else one of the simulated LAN), MAC and SIM. */
        final String mIp;
        final String mMac;
        final String mImei;
        final String mIccid;
        /** A base station's bound cameras by UID, in seat (channel) order. */
        final List<String> mBoundUids = new ArrayList<>();
        String mFirmwareVersion = "v2.0.0.1000_20010100";
        /** Version of its RF (PIR) alarm; 0 without one. */
        int mRfVersion;
        boolean mIsInitialized;
        int mBatteryPercent = 80;

        SimDevice(String key) {
            mKey = key;
            String upper = key.toUpperCase();
            mUsers.put("admin", new Object[]{"", 1});
            int id = key.hashCode() & 0x7fffffff;
            mIp = key.contains(":") ? key.substring(0, key.lastIndexOf(':'))
                    : String.format("192.168.%d.%d", (id >> 8) % 256, 2 + id % 250);
            mMac = String.format("02:00:%02X:%02X:%02X:%02X", id >>> 24, (id >> 16) & 0xFF, (id >> 8) & 0xFF, id & 0xFF);
            mImei = String.format("86%013d", id);
            mIccid = String.format("8986%015d", id);
            mIsOffline = upper.startsWith("OFF");
            mAbilities.addAll(Arrays.asList("push", "email", "emailTask", "emailInterval", "pushTask", "motion",
                    "mdRecord", "playback", "recordConfig", "recordSchedule", "timingRecord", "ftp", "userAddDel",
                    "reboot", "wifi", "isp", "audio", "audioAlarm", "talk", "clip", "autoUpdate", "videoStandard",
                    "upload", "cloud"));
            if (upper.startsWith("NVR")) {
                mModel = "NVR";
                mChannelCount = 4;
                mSongType = BC_SONG_P2P_TYPE_E.NONE;
                mAbilities.addAll(Arrays.asList("hdd", "ptz", "zoom", "subStreamPlayback", "replaySpeedUp",
                        "alarmVideoMark", "alarmIn", "smartHome"));
                mAbilities.removeAll(Arrays.asList("wifi", "emailTask"));
                if (upper.startsWith("NVRRF")) {
                    mAbilities.addAll(Arrays.asList("rf", "pir"));
                    mRfVersion = 2;
                }
            } else if (upper.startsWith("BAT") || upper.startsWith("GO") || mIsOffline) {
                mModel = "Battery Camera";
                mChannelCount = 1;
                mSongType = upper.startsWith("GO") ? BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO
                        : BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_2;
                mAbilities.addAll(Arrays.asList("battery", "rf", "pir", "sdCard", "indicatorLight", "nasBind"));
                mAbilities.removeAll(Arrays.asList("ftp", "email", "emailTask", "userAddDel"));
                mRfVersion = 4;
            } else if (upper.startsWith("BASE")) {
                // Its channels are the seats of the cameras bound to it; it records them on its disk.
                mModel = "Base Station";
                mChannelCount = 4;
                mSongType = BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE;
                mAbilities.add("hdd");
                mAbilities.removeAll(Arrays.asList("wifi", "isp", "talk", "clip", "audio", "audioAlarm"));
            } else {
                mModel = "IPC";
                mChannelCount = 1;
                mSongType = BC_SONG_P2P_TYPE_E.NONE;
                mAbilities.addAll(Arrays.asList("sdCard", "infraredLed", "ispDayNight", "manualAlarm", "cameraMode",
                        "extendStream", "smartHome"));
            }
        }
    }

    /**
     * The app's connection to a simulated device.
     */
    private static class Session {
        final SimDevice mDevice;
        String mUserName;
        final Map<Integer, ScheduledFuture<?>> mLiveStreams = new HashMap<>();
        ScheduledFuture<?> mPlayback;
        long mPlaybackPts;
        boolean mIsPlaybackPaused;

        Session(SimDevice device) {
            mDevice = device;
        }
    }

    public static synchronized void nativeSetCallback(Callback callback) {
        sCallback = callback;
    }

    // ---------------------------------------------------------------- app-wide settings

    public static synchronized void nativeSetIsAppInBackground(boolean isInBackground) {
        sIsAppInBackground = isInBackground;
    }

    /**
     * The simulated devices hand out decoded frames, so the decoder choice changes nothing.
     */
    public static void nativeSetUseHardwareDecoder(boolean isUse) {
    }

    /**
     * The simulated network is the same whatever network the phone is on.
     */
    public static void nativeSetNetworkType(int netType) {
    }

    /**
     * Where local recordings of live video go.
     */
    public static synchronized int nativeSetRecordFolder(String folder, int maxSizeMb, int reserved) {
        if (folder == null || folder.isEmpty()) {
            return RET_FAILED;
        }
        sRecordFolder = folder;
        return RET_OK;
    }

    public static int nativeSetRecordCallback() {
        return sRecordFolder == null ? RET_FAILED : RET_OK;
    }

    // ---------------------------------------------------------------- UIDs

    /**
     * Battery cameras and base stations live on the SONG P2P network.
     */
    public static synchronized int nativeGetDeviceUIDType(String uid) {
        SimDevice device = findOrMake(uid, "", 0);
        return device.mSongType == BC_SONG_P2P_TYPE_E.NONE ? BC_P2P_TYPE_E.UNKNOWN.getValue() : BC_P2P_TYPE_E.SONG.getValue();
    }

    public static synchronized int nativeGetSongDeviceInfo(String uid, Device device) {
        SimDevice sim = findOrMake(uid, "", 0);
        if (sim.mSongType == BC_SONG_P2P_TYPE_E.NONE) {
            return RET_FAILED;
        }
        device.setSongP2PType(sim.mSongType);
        return RET_OK;
    }

    // ---------------------------------------------------------------- handles and login

    private static SimDevice findOrMake(String uid, String address, int port) {
        String key = (uid != null && !uid.isEmpty()) ? uid : address + ":" + port;
        SimDevice device = sSimDevices.get(key);
        if (device == null) {
            device = new SimDevice(key);
            sSimDevices.put(key, device);
        }
        return device;
    }

    /**
     * @return the new handle
     */
    public static synchronized int nativeAddDevice(String uid, String address, int port) {
        int handle = sNextHandle++;
        sSessions.put(handle, new Session(findOrMake(uid, address, port)));
        return handle;
    }

    /**
     * Points the handle at the device now named by uid or address; it has to log in again.
     */
    public static synchronized int nativeModifyDevice(int handle, String uid, String address, int port) {
        if (!sSessions.containsKey(handle)) {
            return RET_FAILED;
        }
        nativeCloseDevice(handle);
        sSessions.put(handle, new Session(findOrMake(uid, address, port)));
        return RET_OK;
    }

    public static synchronized void nativeRemoveDevice(int handle) {
        nativeCloseDevice(handle);
        sSessions.remove(handle);
    }

    /**
     * Answered by E_BC_CMD_CONNECTION_STATE_CHANGE: RET_OK with the login info (channel count,
     * abilities, RF version, model, firmware, whether the user is an administrator, whether the
     * device still needs its first setup), or RET_PASSWORD_ERROR; a battery camera then sends
     * BATTERY_INFO_CHANGE. A device that never comes online doesn't answer.
     */
    public static synchronized int nativeOpenDevice(final int handle, final String userName, final String password) {
        final Session session = sSessions.get(handle);
        if (session == null) {
            return RET_FAILED;
        }
        if (session.mDevice.mIsOffline) {
            log(session.mDevice.mKey + " login " + userName + ": no answer");
            return RET_OK;
        }
        Object[] user = session.mDevice.mUsers.get(userName);
        boolean isRight = user != null && user[0].equals(password == null ? "" : password);
        session.mUserName = isRight ? userName : null;
        Map<String, Object> info = null;
        if (isRight) {
            SimDevice device = session.mDevice;
            info = new HashMap<>();
            info.put("channelCount", device.mChannelCount);
            info.put("abilities", new HashSet<>(device.mAbilities));
            info.put("rfVersion", device.mRfVersion);
            info.put("model", device.mModel);
            info.put("firmwareVersion", device.mFirmwareVersion);
            info.put("isAdmin", (Integer) user[1] == 1);
            info.put("isInitialized", device.mIsInitialized);
        }
        log(session.mDevice.mKey + " login " + userName + (isRight ? ": ok" : ": wrong user or password"));
        answer(handle, -1, BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE, isRight ? RET_OK : RET_PASSWORD_ERROR, info);
        if (isRight && session.mDevice.mAbilities.contains("battery")) {
            // A battery camera tells its charge as soon as it is logged in, as a change event.
            answer(handle, 0, BC_CMD_E.BATTERY_INFO_CHANGE, RET_OK, new int[]{session.mDevice.mBatteryPercent, 0, 0});
        }
        return RET_OK;
    }

    public static synchronized int nativeCloseDevice(int handle) {
        Session session = sSessions.get(handle);
        if (session == null) {
            return RET_FAILED;
        }
        for (ScheduledFuture<?> stream : session.mLiveStreams.values()) {
            stream.cancel(false);
        }
        session.mLiveStreams.clear();
        nativeClosePlayback(handle);
        session.mUserName = null;
        return RET_OK;
    }

    // ---------------------------------------------------------------- diagnose

    private static void log(String line) {
        sConnectionLogs.add(String.format("%tT %s", Calendar.getInstance(), line));
        if (sConnectionLogs.size() > LOG_LINES) {
            sConnectionLogs.removeFirst();
        }
    }

    /**
     * The P2P layer's version, and whether the phone has a global IPv6 address ("1") or not ("0").
     */
    public static synchronized int nativeGetP2PDebug(P2PDebugInfo info) {
        boolean hasV6 = false;
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    hasV6 |= address instanceof Inet6Address && !address.isLinkLocalAddress() && !address.isLoopbackAddress();
                }
            }
        } catch (SocketException e) {
            return RET_FAILED;
        }
        info.setVersion(P2P_VERSION);
        info.setV6Check(hasV6 ? "1" : "0");
        return RET_OK;
    }

    public static synchronized int nativeGetP2PLogs(P2PDebugInfo info) {
        info.getLogs().clear();
        info.getLogs().addAll(sConnectionLogs);
        return RET_OK;
    }

    /**
     * How many devices of the SONG network the app reaches, and how many are logged in.
     */
    public static synchronized int nativeGetSongP2PGetDetail(P2PDebugInfo info) {
        int devices = 0;
        int loggedIn = 0;
        for (Session session : sSessions.values()) {
            if (session.mDevice.mSongType != BC_SONG_P2P_TYPE_E.NONE) {
                devices++;
                loggedIn += session.mUserName != null ? 1 : 0;
            }
        }
        info.setSongP2pDetail("SONG devices: " + devices + ", logged in: " + loggedIn);
        return RET_OK;
    }

    // ---------------------------------------------------------------- requests

    /**
     * Sends one request; refused (-1) when the handle is not logged in. A set keeps a copy of param
     * under its get; a get answers what is kept (or the factory value). The other commands are
     * served below.
     */
    public static synchronized int nativeSendCommand(int handle, int channelId, int cmd, Object param) {
        Session session = sSessions.get(handle);
        BC_CMD_E command = BC_CMD_E.getEnumByValue(cmd);
        if (session == null || session.mUserName == null || command == null) {
            return RET_FAILED;
        }
        SimDevice device = session.mDevice;
        String name = command.name();
        int ret = RET_OK;
        Object data = null;
        switch (command) {
            case E_BC_CMD_SET_USERCFG:
                ret = setUsers(device, (Object[]) param);
                break;
            case E_BC_CMD_FORCE_PASSWORD:
                device.mUsers.get("admin")[0] = param;
                device.mIsInitialized = true;
                break;
            case E_BC_CMD_GET_HDD_CFG:
                data = getHdds(device);
                break;
            case E_BC_CMD_INIT_HDD:
                for (int number : (int[]) param) {
                    device.mHddFree[number] = hddCapacity(device, number);
                }
                break;
            case E_BC_CMD_GET_USERCFG:
                ArrayList<BCUser> users = new ArrayList<>();
                for (Map.Entry<String, Object[]> user : device.mUsers.entrySet()) {
                    users.add(new BCUser(user.getKey(), (String) user.getValue()[0], (Integer) user.getValue()[1]));
                }
                data = users;
                break;
            case E_BC_CMD_GET_VERSION:
                data = new SystemInfo(device.mFirmwareVersion);
                break;
            case E_BC_CMD_RESTORE:
                // Back to factory: settings, users and the first setup.
                device.mSettings.clear();
                device.mUsers.clear();
                device.mUsers.put("admin", new Object[]{"", 1});
                device.mIsInitialized = false;
                break;
            case E_BC_CMD_REBOOT:
                break;
            case E_BC_CMD_UPGRADE:
                upgrade(handle, device, (String) param);
                return RET_OK;
            case E_BC_CMD_SEARCH_RECFILES:
            case E_BC_CMD_SEARCH_ALARM_VIDEOS: {
                long[] range = (long[]) param;
                data = getRecordings(device, (int) range[2], range[0], range[1], command == BC_CMD_E.E_BC_CMD_SEARCH_ALARM_VIDEOS);
                break;
            }
            case E_BC_CMD_GET_RECFILEDATE: {
                Object[] request = (Object[]) param;
                data = getRecordDays(device, (Integer) request[0], (Calendar) request[1]);
                break;
            }
            case E_BC_CMD_SNAP:
                ret = writeSnap((String) param);
                break;
            case BATTERY_INFO_CHANGE:
                // {percent, charge status (0 not charging), adapter (0 none, 1 power, 2 solar)}
                data = device.mAbilities.contains("battery") ? new int[]{device.mBatteryPercent, 0, 0} : null;
                ret = data == null ? RET_FAILED : RET_OK;
                break;
            case E_BC_CMD_GET_BATTERY_ANALYSIS:
                data = device.mAbilities.contains("battery") ? getBatteryAnalysis(device) : null;
                ret = data == null ? RET_FAILED : RET_OK;
                break;
            case E_BC_CMD_GET_LOCAL:
                data = new NetworkStateInfo(device.mIp, device.mMac);
                break;
            case E_BC_CMD_GET_SIM_MODULE_INFO:
                data = new SimModuleInfo(device.mImei, device.mIccid);
                break;
            case E_BC_CMD_GET_WIFI_SIGNAL:
                data = device.mAbilities.contains("wifi") ? 80 : 0;
                break;
            case E_BC_CMD_GET_WIFI_INFO: {
                // The network it joined (the factory one until one is set) and, for a Wi-Fi camera, those in reach.
                Object held = device.mSettings.get(key(name, channelId));
                BCWifiInfo wifi = (BCWifiInfo) (held != null ? copy(held) : FactorySettings.get(command, device.mChannelCount, channelId, param));
                if (device.mAbilities.contains("wifi")) {
                    wifi.getUdidList().addAll(NETWORKS_IN_REACH);
                }
                data = wifi;
                break;
            }
            case E_BC_CMD_WIFI_TEST:
            case E_BC_CMD_FTP_TEST:
            case E_BC_CMD_EMAILTEST:
                // A test passes when the setting it tries names a server (or network).
                ret = isNamed(param instanceof EmailInfo ? ((EmailInfo) param).getSMTPServer()
                        : param instanceof BCWifiInfo ? ((BCWifiInfo) param).getSSid() : param) ? RET_OK : RET_FAILED;
                break;
            case E_BC_CMD_SET_ISP_DAY_NIGHT_MODE:
                device.mSettings.put(key(BC_CMD_E.GET_COLOR_MODE.name(), channelId), param);
                break;
            case E_BC_CMD_DOWNLOAD_RECFILE:
                ret = writeRecordFile(((String[]) param)[1]);
                break;
            case E_BC_CMD_NAS_GET_BIND_INFO: {
                ArrayList<BaseBindInfo> bindings = new ArrayList<>();
                for (String uid : device.mBoundUids) {
                    bindings.add(new BaseBindInfo(uid, 1));
                }
                data = new BaseBindInfoList(bindings);
                break;
            }
            case E_BC_CMD_NAS_BIND:
                ret = bindToBase(device, (String) param);
                break;
            case E_BC_CMD_BIND_CLOUD:
                bindCloud(handle, device, (String) param);
                return RET_OK;
            default:
                if (param instanceof BaseTaskInfo && ((BaseTaskInfo) param).getTimeTable() == null) {
                    // Only the task's switch: the device keeps its schedule.
                    BC_CMD_E get = BC_CMD_E.valueOf(name.replace("_SET_", "_GET_"));
                    Object held = device.mSettings.get(key(get.name(), channelId));
                    BaseTaskInfo task = (BaseTaskInfo) (held != null ? held : FactorySettings.get(get, device.mChannelCount, channelId, null));
                    task.setIsEnable(((BaseTaskInfo) param).getIsEnable());
                    device.mSettings.put(key(get.name(), channelId), task);
                } else if (name.contains("_SET_")) {
                    device.mSettings.put(key(name.replace("_SET_", "_GET_"), channelId), copy(param));
                } else if (name.contains("GET_")) {
                    Object held = device.mSettings.get(key(name, channelId));
                    data = held != null ? copy(held) : FactorySettings.get(command, device.mChannelCount, channelId, param);
                    ret = data != null ? RET_OK : RET_FAILED;
                } else {
                    // Binds, push registrations and the like are kept as they come.
                    device.mSettings.put(key(name, channelId), copy(param));
                }
                break;
        }
        answer(handle, channelId, command, ret, data);
        return RET_OK;
    }

    private static String key(String getName, int channelId) {
        return getName + "#" + channelId;
    }

    /**
     * Deep copy, so the device and the app never share a setting object.
     */
    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Object[]) {
            Object[] array = ((Object[]) value).clone();
            for (int i = 0; i < array.length; i++) {
                array[i] = copy(array[i]);
            }
            return array;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return sGson.fromJson(sGson.toJson(value), value.getClass());
    }

    private static boolean isNamed(Object param) {
        return param instanceof String && !((String) param).trim().isEmpty();
    }

    private static void answer(final int handle, final int channelId, final BC_CMD_E cmd, final int ret, final Object data) {
        sSdkThread.schedule(new Runnable() {
            @Override
            public void run() {
                Callback callback;
                synchronized (JniAPI.class) {
                    callback = sCallback;
                }
                if (callback != null) {
                    callback.onCommandResult(handle, channelId, cmd.getValue(), ret, data);
                }
            }
        }, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * param holds {names[], passwords[], operations[], levels[]}; operation 1 adds, 2 deletes, 3
     * changes the password. The admin can't be deleted.
     */
    private static int setUsers(SimDevice device, Object[] param) {
        String[] names = (String[]) param[0];
        String[] passwords = (String[]) param[1];
        int[] operations = (int[]) param[2];
        int[] levels = (int[]) param[3];
        for (int i = 0; i < names.length; i++) {
            Object[] user = device.mUsers.get(names[i]);
            if (operations[i] == 1 && user == null) {
                device.mUsers.put(names[i], new Object[]{passwords[i], levels[i]});
            } else if (operations[i] == 2 && user != null && !"admin".equals(names[i])) {
                device.mUsers.remove(names[i]);
            } else if (operations[i] == 3 && user != null) {
                user[0] = passwords[i];
            } else {
                return RET_FAILED;
            }
        }
        return RET_OK;
    }

    /**
     * A base station takes a camera it can reach (one already contacted, that binds to bases) into
     * a free seat. A camera sits on one base at a time; binding it again to its own base is kept.
     */
    private static int bindToBase(SimDevice base, String uid) {
        SimDevice camera = uid == null ? null : sSimDevices.get(uid);
        if (base.mSongType != BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE || camera == null
                || !camera.mAbilities.contains("nasBind")) {
            return RET_FAILED;
        }
        for (SimDevice other : sSimDevices.values()) {
            if (other.mBoundUids.contains(uid)) {
                return other == base ? RET_OK : RET_FAILED;
            }
        }
        if (base.mBoundUids.size() >= base.mChannelCount) {
            return RET_FAILED;
        }
        base.mBoundUids.add(uid);
        log(base.mKey + " bound " + uid);
        return RET_OK;
    }

    /**
     * As a real device does, it hands the code the app got for it to the cloud itself, with its UID
     * and name; the cloud is the one the app's HTTP client is pointed at. Answered once the cloud
     * has.
     */
    private static void bindCloud(final int handle, SimDevice device, String code) {
        Object held = device.mSettings.get(key(BC_CMD_E.E_BC_CMD_GET_SYS.name(), -1));
        BCSYSGeneral general = (BCSYSGeneral) (held != null ? held
                : FactorySettings.get(BC_CMD_E.E_BC_CMD_GET_SYS, device.mChannelCount, -1, null));
        final JsonObject body = new JsonObject();
        body.addProperty("uid", device.mKey);
        body.addProperty("code", code);
        body.addProperty("title", general.mDeviceName);
        final String cloud = System.getProperty(HttpClientFactory.CLOUD_URL_PROPERTY);
        sSdkThread.execute(new Runnable() {
            @Override
            public void run() {
                int ret = RET_FAILED;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(cloud + "/v1.0/devices/bind/").openConnection();
                    // The SDK thread answers every device: a silent cloud must not hold it.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
                    ret = connection.getResponseCode() / 100 == 2 ? RET_OK : RET_FAILED;
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "(bindCloud) --- " + e.getMessage());
                }
                answer(handle, -1, BC_CMD_E.E_BC_CMD_BIND_CLOUD, ret, null);
            }
        });
    }

    private static float hddCapacity(SimDevice device, int number) {
        return device.mAbilities.contains("hdd") ? 1000f : 64f;
    }

    private static ArrayList<HDDInfo> getHdds(SimDevice device) {
        ArrayList<HDDInfo> hdds = new ArrayList<>();
        if (device.mAbilities.contains("hdd") || device.mAbilities.contains("sdCard")) {
            int storageType = device.mAbilities.contains("hdd") ? 0 : 1;
            float capacity = hddCapacity(device, 0);
            device.mHddFree[0] = Math.min(device.mHddFree[0], capacity);
            hdds.add(new HDDInfo(0, storageType, storageType == 0 ? "HDD" : "SD", capacity, device.mHddFree[0], true, true));
        }
        return hdds;
    }

    /**
     * The week up to today: the camera used 1 to 3 percent a day, working WORK_SECONDS_PER_PERCENT
     * on each, and ends at the charge it holds now.
     */
    private static Channel.BatteryAnalysis getBatteryAnalysis(SimDevice device) {
        Channel.BatteryAnalysis analysis = new Channel.BatteryAnalysis();
        analysis.startDay = Calendar.getInstance();
        analysis.startDay.set(Calendar.HOUR_OF_DAY, 0);
        analysis.startDay.set(Calendar.MINUTE, 0);
        analysis.startDay.set(Calendar.SECOND, 0);
        analysis.startDay.set(Calendar.MILLISECOND, 0);
        analysis.startDay.add(Calendar.DAY_OF_YEAR, 1 - ANALYSIS_DAYS);
        analysis.remainingPercent = new int[ANALYSIS_DAYS];
        analysis.workSeconds = new int[ANALYSIS_DAYS];
        int percent = device.mBatteryPercent;
        for (int i = ANALYSIS_DAYS - 1; i >= 0; i--) {
            Calendar day = (Calendar) analysis.startDay.clone();
            day.add(Calendar.DAY_OF_YEAR, i);
            int used = 1 + day.get(Calendar.DAY_OF_YEAR) % 3;
            analysis.remainingPercent[i] = percent;
            analysis.workSeconds[i] = used * WORK_SECONDS_PER_PERCENT;
            percent = Math.min(100, percent + used);
        }
        return analysis;
    }

    /**
     * Takes the firmware file the app sent: sends progress every 100 ms, then the new firmware, the
     * version written at the file's head (up to its first zero byte); a file without one is refused.
     * With no file (an online upgrade) the device fetches its next build itself.
     */
    private static void upgrade(final int handle, final SimDevice device, final String file) {
        byte[] image = new byte[0];
        if (file != null) {
            try {
                image = Files.readAllBytes(Paths.get(file));
            } catch (IOException e) {
                Log.e(TAG, "(upgrade) --- " + e.getMessage());
            }
        }
        int versionEnd = 0;
        while (versionEnd < image.length && image[versionEnd] != 0) {
            versionEnd++;
        }
        if (file != null && versionEnd == 0) {
            answer(handle, -1, BC_CMD_E.E_BC_CMD_UPGRADE, RET_FAILED, null);
            return;
        }
        long size = image.length;
        for (int i = 1; i <= 10; i++) {
            answer(handle, -1, BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, RET_OK, new long[]{size * i / 10, size});
        }
        device.mFirmwareVersion = file == null ? device.mFirmwareVersion + "1"
                : new String(image, 0, versionEnd, StandardCharsets.UTF_8);
        answer(handle, -1, BC_CMD_E.E_BC_CMD_UPGRADE, RET_OK, device.mFirmwareVersion);
    }

    // ---------------------------------------------------------------- recordings

    /**
     * What the channel's record schedule (kept setting, enabled every hour by default) recorded in
     * [start, end): a "SChedule" file per timed hour, and for an hour on motion a 5-minute "Alarm"
     * file at half past.
     * Each file is {start ms, end ms, type, name}.
     */
    private static ArrayList<Object[]> getRecordings(SimDevice device, int channelId, long start, long end, boolean isAlarmOnly) {
        ArrayList<Object[]> files = new ArrayList<>();
        Object held = device.mSettings.get(key(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED.name(), channelId));
        RecordTaskInfo task = held instanceof RecordTaskInfo ? (RecordTaskInfo) held : null;
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(Math.max(start, device.mInstallTime));
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        for (; hour.getTimeInMillis() < Math.min(end, now); hour.add(Calendar.HOUR_OF_DAY, 1)) {
            long from = hour.getTimeInMillis();
            int slot = (hour.get(Calendar.DAY_OF_WEEK) - 1) * 24 + hour.get(Calendar.HOUR_OF_DAY);
            int value = task == null ? 0 : (task.getIsEnable() ? task.getTimeTable()[slot] : task.getInvalid());
            String name = String.format("Rec%d_%tY%<tm%<td%<tH%<tM", channelId, hour);
            if (value == 0 && !isAlarmOnly) {
                files.add(new Object[]{from, Math.min(from + 3600 * 1000L, now), "SChedule", name + "00.mp4"});
            } else if (value != 0 && (task == null || value != task.getInvalid()) && from + 35 * 60 * 1000L <= now) {
                files.add(new Object[]{from + 30 * 60 * 1000L, from + 35 * 60 * 1000L, "Alarm", name + "30.mp4"});
            }
        }
        return files;
    }

    /**
     * One entry per day of month's month: 1 when the day has recordings, else 0.
     */
    private static ArrayList<Integer> getRecordDays(SimDevice device, int channelId, Calendar month) {
        ArrayList<Integer> days = new ArrayList<>();
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < count; i++) {
            long from = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            days.add(getRecordings(device, channelId, from, day.getTimeInMillis(), false).isEmpty() ? 0 : 1);
        }
        return days;
    }

    // ---------------------------------------------------------------- frames

    /**
     * A grey test picture whose brightness follows the time, so consecutive frames differ.
     */
    private static byte[] makeFrame(long pts) {
        byte[] yuv = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        Arrays.fill(yuv, 0, FRAME_WIDTH * FRAME_HEIGHT, (byte) (64 + (pts / FRAME_INTERVAL_MS) % 128));
        Arrays.fill(yuv, FRAME_WIDTH * FRAME_HEIGHT, yuv.length, (byte) 128);
        return yuv;
    }

    /**
     * The current picture as a 24-bit BMP file.
     */
    private static int writeSnap(String path) {
        byte gray = makeFrame(System.currentTimeMillis())[0];
        int rowSize = (FRAME_WIDTH * 3 + 3) / 4 * 4;
        int size = 54 + rowSize * FRAME_HEIGHT;
        ByteBuffer bmp = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54)
                .putInt(40).putInt(FRAME_WIDTH).putInt(FRAME_HEIGHT).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * FRAME_HEIGHT).putInt(2835).putInt(2835).putInt(0).putInt(0);
        while (bmp.hasRemaining()) {
            bmp.put(gray);
        }
        return writeFile(path, bmp.array());
    }

    /**
     * A downloaded recording: its frames, one after the other.
     */
    private static int writeRecordFile(String path) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (long pts = 0; pts < 10 * FRAME_INTERVAL_MS; pts += FRAME_INTERVAL_MS) {
            byte[] frame = makeFrame(pts);
            frames.write(frame, 0, frame.length);
        }
        return writeFile(path, frames.toByteArray());
    }

    private static int writeFile(String path, byte[] content) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content);
            return RET_OK;
        } catch (IOException e) {
            Log.e(TAG, "(writeFile) --- " + e.getMessage());
            return RET_FAILED;
        }
    }

    // ---------------------------------------------------------------- talk and PTZ

    public static synchronized int nativeStartTalk(int handle, int channelId) {
        Session session = sSessions.get(handle);
        return session != null && session.mUserName != null && session.mDevice.mAbilities.contains("talk") ? RET_OK : RET_FAILED;
    }

    public static synchronized int nativeStopTalk(int handle, int channelId) {
        return sSessions.containsKey(handle) ? RET_OK : RET_FAILED;
    }

    /**
     * The camera plays the sound; nothing comes back.
     */
    public static synchronized int nativeSendTalkData(int handle, int channelId, byte[] data, int size) {
        Session session = sSessions.get(handle);
        return session != null && session.mUserName != null && size <= data.length ? RET_OK : RET_FAILED;
    }

    /**
     * Moves the camera (action is a PTZ command run at value as speed) or sends it to the preset
     * value (PTZ_GOTO_PRESET); the camera logs what it is told.
     */
    public static synchronized int nativePtzControl(int handle, int channelId, int action, int value) {
        Session session = sSessions.get(handle);
        if (session == null || session.mUserName == null || !session.mDevice.mAbilities.contains("ptz")) {
            return RET_FAILED;
        }
        Log.i(TAG, "(nativePtzControl) --- channel " + channelId + " action " + action + " value " + value);
        return action != PTZ_GOTO_PRESET || (value >= 0 && value < PRESET_COUNT) ? RET_OK : RET_FAILED;
    }

    public static synchronized int nativeStartLive(final int handle, final int channelId, int streamType) {
        Session session = sSessions.get(handle);
        if (session == null || session.mUserName == null || channelId >= session.mDevice.mChannelCount) {
            return RET_FAILED;
        }
        if (!session.mLiveStreams.containsKey(channelId)) {
            final long start = System.currentTimeMillis();
            session.mLiveStreams.put(channelId, sSdkThread.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    long pts = System.currentTimeMillis() - start;
                    frame(handle, channelId, false, pts);
                }
            }, ANSWER_DELAY_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS));
        }
        return RET_OK;
    }

    public static synchronized int nativeStopLive(int handle, int channelId) {
        Session session = sSessions.get(handle);
        ScheduledFuture<?> stream = session == null ? null : session.mLiveStreams.remove(channelId);
        if (stream != null) {
            stream.cancel(false);
        }
        return RET_OK;
    }

    /**
     * Plays the recording from startTime at speed (1 = real time); frames stop at the file's end.
     */
    public static synchronized int nativeOpenPlayback(final int handle, final int channelId, String fileName, final float speed) {
        final Session session = sSessions.get(handle);
        if (session == null || session.mUserName == null || fileName == null || fileName.isEmpty()) {
            return RET_FAILED;
        }
        nativeClosePlayback(handle);
        session.mPlaybackPts = 0;
        session.mIsPlaybackPaused = false;
        session.mPlayback = sSdkThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (session.mIsPlaybackPaused) {
                    return;
                }
                session.mPlaybackPts += (long) (FRAME_INTERVAL_MS * speed);
                frame(handle, channelId, true, session.mPlaybackPts);
            }
        }, ANSWER_DELAY_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return RET_OK;
    }

    public static synchronized int nativePausePlayback(int handle, boolean isPause) {
        Session session = sSessions.get(handle);
        if (session == null || session.mPlayback == null) {
            return RET_FAILED;
        }
        session.mIsPlaybackPaused = isPause;
        return RET_OK;
    }

    public static synchronized int nativeClosePlayback(int handle) {
        Session session = sSessions.get(handle);
        if (session != null && session.mPlayback != null) {
            session.mPlayback.cancel(false);
            session.mPlayback = null;
        }
        return RET_OK;
    }

    private static void frame(int handle, int channelId, boolean isPlayback, long pts) {
        Callback callback;
        synchronized (JniAPI.class) {
            callback = sIsAppInBackground ? null : sCallback;
        }
        if (callback != null) {
            callback.onFrame(handle, channelId, isPlayback, FRAME_WIDTH, FRAME_HEIGHT, makeFrame(pts), pts);
        }
    }

    /**
     * What a simulated device answers a get with before anything was set: its factory settings.
     * Null for a setting the device doesn't have.
     */
    private static class FactorySettings {

        static Object get(BC_CMD_E cmd, int channelCount, int channelId, Object param) {
            int[] everyHourTimed = new int[7 * 24];
            int[] everyHourOnMotion = new int[7 * 24];
            Arrays.fill(everyHourOnMotion, BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
            int[] everyHourArmed = new int[7 * 24];
            Arrays.fill(everyHourArmed, 1);
            switch (cmd) {
                case E_BC_CMD_GET_EMAIL:
                    return new EmailInfo(false, "", "465", "", "", "", "", "", "", 0, 0, 300, 127);
                case E_BC_CMD_GET_ADVRECORD:
                    return new Record(true, 30, 0, true);
                case E_BC_CMD_GET_SYS: {
                    BCSYSGeneral general = new BCSYSGeneral();
                    Calendar now = Calendar.getInstance();
                    general.mYear = now.get(Calendar.YEAR);
                    general.mMonth = now.get(Calendar.MONTH) + 1;
                    general.mDay = now.get(Calendar.DAY_OF_MONTH);
                    general.mHour = now.get(Calendar.HOUR_OF_DAY);
                    general.mMin = now.get(Calendar.MINUTE);
                    general.mSecond = now.get(Calendar.SECOND);
                    general.mDeviceName = "Camera";
                    return general;
                }
                case E_BC_CMD_GET_WIFI_INFO:
                    return new BCWifiInfo(NETWORKS_IN_REACH.get(0).getUdid(), "home1234", 0, 0, 0, 0, new ArrayList<BCUdid>());
                case E_BC_CMD_GET_CLOUD_CFG: {
                    DeviceRemoteManager.CloudConfigInfo cloud = new DeviceRemoteManager.CloudConfigInfo();
                    cloud.streamAbilityList = new int[]{0, 1};
                    cloud.selectedStreamList = new int[]{1};
                    return cloud;
                }
                case E_BC_CMD_GET_FTP:
                    return new Device.FtpConfigBean();
                case E_BC_CMD_GET_ONLINE_UPDATE_STATUS:
                    return new Device.SoloUpdateStatusInfo(0);
                case E_BC_CMD_GET_RF_CFG:
                    return new RFDetector(false, (Integer) param, true, INVALID_HOUR, false, true, false, true,
                            everyHourArmed, 0, 50, false, true);
                case E_BC_CMD_GET_MOTION: {
                    ArrayList<Sensitivity> sensitivities = new ArrayList<>();
                    // A device holds four sensitivity periods that cover the day.
                    sensitivities.add(new Sensitivity(0, 0, 6, 0, 50));
                    sensitivities.add(new Sensitivity(6, 0, 12, 0, 50));
                    sensitivities.add(new Sensitivity(12, 0, 18, 0, 50));
                    sensitivities.add(new Sensitivity(18, 0, 23, 59, 50));
                    byte[] recordChannels = new byte[channelCount];
                    recordChannels[channelId] = 1;
                    return new MDetector(true, sensitivities, everyHourArmed, INVALID_HOUR, recordChannels,
                            false, false, true, 0);
                }
                case E_BC_CMD_GET_MOTION_AREA: {
                    byte[] area = new byte[MOTION_AREA_CELLS];
                    Arrays.fill(area, (byte) 1);
                    return area;
                }
                case E_BC_CMD_GET_RECORDSCHED:
                    return new RecordTaskInfo(true, INVALID_HOUR, everyHourTimed);
                case E_BC_CMD_GET_EMAIL_TASK:
                    return new EmailTaskInfo(false, INVALID_HOUR, everyHourOnMotion);
                case E_BC_CMD_GET_PUSH_TASK:
                    return new PushTaskInfo(true, INVALID_HOUR, everyHourOnMotion);
                case E_BC_CMD_GET_AUDIO_TASK:
                    return new AudioTaskInfo(false, INVALID_HOUR, everyHourOnMotion);
                case E_BC_CMD_GET_FTPTASK:
                    return new ChannelRemoteManager.FtpTaskInfoBean(false, INVALID_HOUR, everyHourTimed);
                case E_BC_CMD_GET_OSD:
                    return new OSDData(channelCount > 1 ? "Camera " + (channelId + 1) : "Camera",
                            true, 0, true, 1, false, false);
                case E_BC_CMD_GET_CAMERA:
                    return new CameraISPData(128, 128, 128, 128, 128, 0, true, false, false);
                case GET_COLOR_MODE:
                case E_BC_CMD_GET_CAMERA_CFG:
                    return cmd == BC_CMD_E.GET_COLOR_MODE ? (Object) 0 : new CameraModeInfo(0);
                case E_BC_CMD_GET_LED_STATE:
                    return new LedState(0, 1, 1);
                case E_BC_CMD_GET_COMPRESS: {
                    ArrayList<EncodeProfile> profiles = new ArrayList<>();
                    profiles.add(new EncodeProfile(stream("2560*1440", 2560, 1440, 6144), stream("640*360", 640, 360, 512),
                            stream("1280*720", 1280, 720, 1536)));
                    EncodeCurrentSel sel = new EncodeCurrentSel(new EncodeSel(new EncodeCFG(true, 0, 25, 6144), 2560, 1440),
                            new EncodeSel(new EncodeCFG(true, 1, 15, 512), 640, 360),
                            new EncodeSel(new EncodeCFG(true, 2, 15, 1536), 1280, 720));
                    return new Object[]{profiles, sel};
                }
                case E_BC_CMD_GET_PTZ_PRESET:
                    return new ArrayList<>(Collections.nCopies(PRESET_COUNT, ""));
                case E_BC_CMD_GET_PTZ_CRUISE:
                    return new ArrayList<CruiseItemData>();
                case E_BC_CMD_GET_CROP_CFG: {
                    CropInfo crop = new CropInfo();
                    crop.mainStreamWidth = 2560;
                    crop.mainStreamHeight = 1440;
                    crop.cropWidth = 1280;
                    crop.cropHeight = 720;
                    crop.topLeftX = 640;
                    crop.topLeftY = 360;
                    crop.subStreamWidth = 640;
                    crop.subStreamHeight = 360;
                    return crop;
                }
                default:
                    return null;
            }
        }

        private static EncodeProfile.StreamProfile stream(String name, int width, int height, long maxBitRate) {
            return new EncodeProfile.StreamProfile(name, width, height, new ArrayList<>(Arrays.asList(15L, 20L, 25L)),
                    new ArrayList<>(Arrays.asList(maxBitRate / 4, maxBitRate / 2, maxBitRate)));
        }
    }
}
