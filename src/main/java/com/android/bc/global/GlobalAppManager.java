package com.android.bc.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.database.DBChannelInfo;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.PlaybackSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state: the device list (through DeviceManager and the database), the device and
 * channel being edited or watched, the playback search cache, and keeping the devices logged in
 * while the app is in front.
 */
public class GlobalAppManager {
    private static final String TAG = "GlobalAppManager";
    /** How often closed devices are tried again while auto open is on. */
    private static final int AUTO_OPEN_INTERVAL_MS = 30 * 1000;
    private static final GlobalAppManager sInstance = new GlobalAppManager();

    private Device mEditDevice;
    private Channel mEditChannel;
    private final Map<String, PlaybackSearchInfo> mPlaybackFilesCache = new HashMap<>();

    private final Runnable mAutoOpenRunnable = new Runnable() {
        @Override
        public void run() {
            for (Device device : getDeviceList()) {
                // Battery cameras sleep until someone watches them.
                if (!device.isBatteryDevice() && !device.isDeviceOpen()) {
                    device.openDeviceAsync();
                }
            }
            UIHandler.getInstance().postDelayed(this, AUTO_OPEN_INTERVAL_MS);
        }
    };

    public static GlobalAppManager getInstance() {
        return sInstance;
    }

    /**
     * Opens the database and reads the devices from it.
     */
    public void init(Context context, String dbName) {
        DBManager.getInstance().init(context, dbName);
        DeviceManager.getInstance().loadDevicesFromDB();
    }

    /**
     * Logs out of every device and lets go of their SDK handles.
     */
    public void release() {
        stopDeviceAutoOpen(true);
        for (Device device : getDeviceList()) {
            DeviceManager.getInstance().removeDeviceFromSdk(device);
        }
        mPlaybackFilesCache.clear();
    }

    // ---------------------------------------------------------------- the device list

    public List<Device> getDeviceList() {
        return DeviceManager.getInstance().getDeviceList();
    }

    public ArrayList<Device> getDeviceListWithoutBase() {
        return DeviceManager.getInstance().getDeviceListWithoutBase();
    }

    public int getDevicesCount() {
        return getDeviceListWithoutBase().size();
    }

    /**
     * Position in getDeviceListWithoutBase, null when out of range.
     */
    public Device getDeviceAtIndex(int index) {
        List<Device> devices = getDeviceListWithoutBase();
        return index >= 0 && index < devices.size() ? devices.get(index) : null;
    }

    public int getDeviceIndexByDeviceID(int deviceId) {
        List<Device> devices = getDeviceListWithoutBase();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceId() == deviceId) {
                return i;
            }
        }
        return -1;
    }

    public Device getDeviceByDeviceID(int deviceId) {
        return DeviceManager.getInstance().getDeviceByDeviceID(deviceId);
    }

    public Device getDeviceByUID(String uid) {
        for (Device device : getDeviceList()) {
            if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(device.getDeviceUid())) {
                return device;
            }
        }
        return null;
    }

    public Device getDeviceByPushUID(String pushUid) {
        for (Device device : getDeviceList()) {
            if (!TextUtils.isEmpty(pushUid) && pushUid.equalsIgnoreCase(device.getPushUID())) {
                return device;
            }
        }
        return null;
    }

    public boolean isDeviceExist(Device device) {
        return getDeviceList().contains(device);
    }

    public boolean getIsHasBatteryDevice() {
        for (Device device : getDeviceList()) {
            if (device.isBatteryDevice()) {
                return true;
            }
        }
        return false;
    }

    public boolean getIsHasBaseDevice() {
        for (Device device : getDeviceList()) {
            if (device.getIsBaseStationDevice()) {
                return true;
            }
        }
        return false;
    }

    public Channel getChannelByDeviceIdAndChannelId(int deviceId, int channelId) {
        Device device = getDeviceByDeviceID(deviceId);
        return device == null ? null : device.getChannelById(channelId);
    }

    /**
     * The channels chosen for the live preview, device by device.
     */
    public ArrayList<Channel> getPreviewSelChannels() {
        ArrayList<Channel> channels = new ArrayList<>();
        for (Channel channel : getAllSelectableChannels()) {
            if (channel.getIsSelected() == 1) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Every channel with a camera, device by device in the user's channel order.
     */
    public ArrayList<Channel> getAllSelectableChannels() {
        ArrayList<Channel> channels = new ArrayList<>();
        for (Device device : getDeviceListWithoutBase()) {
            channels.addAll(device.getAvailableChannelListSorted());
        }
        return channels;
    }

    /**
     * Stores a new device with its channels, gives it its row id and lists it.
     */
    public void addDeviceToDbAndDeviceList(Device device) {
        if (device.getDeviceId() < 0 && DBManager.getInstance().addDevice(device.getDBDeviceInfo()) < 0) {
            Log.e(TAG, "(addDeviceToDbAndDeviceList) --- failed to store " + device.getDeviceName());
            return;
        }
        for (Channel channel : device.getChannelListUnsorted()) {
            DBManager.getInstance().updateChannelInfo(channel.getDBChannelInfo());
        }
        DeviceManager.getInstance().add(device);
    }

    /**
     * Logs out of the device, drops it from the SDK, the database and the list.
     */
    public void removeDeviceFromDBAndDeviceManagerById(int deviceId) {
        Device device = getDeviceByDeviceID(deviceId);
        if (device == null) {
            Device editDevice = mEditDevice;
            if (editDevice == null || editDevice.getDeviceId() != deviceId) {
                return;
            }
            device = editDevice;
        }
        final Device removed = device;
        removed.post(new Runnable() {
            @Override
            public void run() {
                removed.closeDevice();
                DeviceManager.getInstance().removeDeviceFromSdk(removed);
            }
        });
        DBManager.getInstance().deleteDevice(removed.getDBDeviceInfo());
        DeviceManager.getInstance().remove(removed);
        // A device added again gets a new row id.
        removed.getDBDeviceInfo().setDeviceId(-1);
    }

    public boolean updateDeviceInDB(Device device) {
        return device.getDeviceId() >= 0 && DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
    }

    public void updateChannelInfoInDB(DBChannelInfo info) {
        if (info.getDeviceId() >= 0) {
            DBManager.getInstance().updateChannelInfo(info);
        }
    }

    /**
     * Stores the device's new address or login and tells the SDK, so the next open uses them.
     */
    public Boolean modifyDeviceInDBAndSDK(Device device) {
        boolean isStored = updateDeviceInDB(device);
        DeviceManager.getInstance().updateDeviceInSdk(device);
        device.closeDevice();
        return isStored;
    }

    // ---------------------------------------------------------------- what is being edited or watched

    public Device getEditDevice() {
        return mEditDevice;
    }

    public void setEditDevice(Device device) {
        mEditDevice = device;
    }

    public Channel getEditChannel() {
        return mEditChannel;
    }

    public void setEditChannel(Channel channel) {
        mEditChannel = channel;
    }

    public Device getCurrentGlDevice() {
        return mEditDevice;
    }

    public Channel getCurrentGlobalChannel() {
        return mEditChannel;
    }

    // ---------------------------------------------------------------- playback search cache

    public Map<String, PlaybackSearchInfo> getPlaybackFilesCache() {
        return mPlaybackFilesCache;
    }

    public PlaybackSearchInfo getPlaybackFilesCacheWithKey(String key) {
        return mPlaybackFilesCache.get(key);
    }

    public void putCacheByKey(String key, PlaybackSearchInfo info) {
        mPlaybackFilesCache.put(key, info);
    }

    // ---------------------------------------------------------------- keeping devices open

    /**
     * Opens every device that is not a battery camera now and every 30 s while the app is in front.
     */
    public boolean startDeviceAutoOpen() {
        UIHandler.getInstance().removeCallbacks(mAutoOpenRunnable);
        mAutoOpenRunnable.run();
        return true;
    }

    /**
     * logoutAll also logs out of every device.
     */
    public void stopDeviceAutoOpen(boolean logoutAll) {
        UIHandler.getInstance().removeCallbacks(mAutoOpenRunnable);
        if (logoutAll) {
            for (Device device : getDeviceList()) {
                device.closeDeviceAsync();
            }
        }
    }

    /**
     * Battery cameras are logged out whenever they aren't watched, to spare their battery.
     */
    public void closeBatteryDevicesExcept(Device except) {
        for (Device device : getDeviceList()) {
            if (device.isBatteryDevice() && !device.equals(except)) {
                device.closeDeviceAsync();
            }
        }
    }

    public void closeAllBatteryDevices() {
        closeBatteryDevicesExcept(null);
    }

    /**
     * The SDK's search of the local network for devices to add; the stand-in SDK's network holds
     * no devices but those the app adds, so there is nothing to search for.
     */
    public void startDeviceAutoSearch() {
    }

    public void stopDeviceAutoSearch() {
    }

    public void startDeviceSearchOnce() {
    }
}
