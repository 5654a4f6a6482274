package com.android.bc.global;

import android.text.TextUtils;

import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.database.DBDeviceInfo;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The devices the app keeps in its database, each with its SDK handle, and the SDK's way back
 * into them: answers and frames from the SDK thread are handed to the device of their handle.
 */
public class DeviceManager implements JniAPI.Callback {
    private static final String TAG = "DeviceManager";
    private static final DeviceManager sInstance = new DeviceManager();

    private final ArrayList<Device> mDeviceList = new ArrayList<>();

    private DeviceManager() {
        JniAPI.nativeSetCallback(this);
    }

    public static DeviceManager getInstance() {
        return sInstance;
    }

    /**
     * Replaces the list with the devices stored in the database, in the order the user saved, else
     * in the order they were added.
     */
    public void loadDevicesFromDB() {
        ArrayList<Device> devices = new ArrayList<>();
        for (DBDeviceInfo info : DBManager.getInstance().getAllDevices()) {
            Device device = new Device(info);
            addDeviceToSdk(device);
            devices.add(device);
        }
        synchronized (this) {
            mDeviceList.clear();
            mDeviceList.addAll(devices);
        }
        sortByOrder((String) Utility.getShareFileData(GlobalApplication.getInstance(), GlobalApplication.SHARE_FILE_KEY_DEVICE_ORDER, ""));
    }

    /**
     * Puts the list in the order of the device ids joined by '-'; devices not named there follow,
     * in the order they had.
     */
    public synchronized void sortByOrder(String order) {
        if (TextUtils.isEmpty(order)) {
            return;
        }
        final List<String> ids = Arrays.asList(order.split("-"));
        Collections.sort(mDeviceList, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                return Integer.compare(rank(ids, a), rank(ids, b));
            }
        });
    }

    private static int rank(List<String> ids, Device device) {
        int index = ids.indexOf(String.valueOf(device.getDeviceId()));
        return index < 0 ? ids.size() : index;
    }

    /**
     * Gives the device its SDK handle, reaching it by UID or else by address.
     */
    public void addDeviceToSdk(Device device) {
        if (device.getDeviceHandle() < 0) {
            device.setDeviceHandle(JniAPI.nativeAddDevice(device.getDeviceUid(), device.getDeviceIp(), device.getDevicePort()));
            // A UID on the SONG network tells its kind (battery camera, base station...).
            if (!TextUtils.isEmpty(device.getDeviceUid())
                    && JniAPI.nativeGetDeviceUIDType(device.getDeviceUid()) == BC_P2P_TYPE_E.SONG.getValue()) {
                JniAPI.nativeGetSongDeviceInfo(device.getDeviceUid(), device);
            }
        }
    }

    /**
     * After a change of UID or address the handle reaches the device now named; it logs in anew.
     */
    public void updateDeviceInSdk(Device device) {
        if (device.getDeviceHandle() < 0) {
            addDeviceToSdk(device);
        } else {
            JniAPI.nativeModifyDevice(device.getDeviceHandle(), device.getDeviceUid(), device.getDeviceIp(), device.getDevicePort());
        }
    }

    public void removeDeviceFromSdk(Device device) {
        if (device.getDeviceHandle() >= 0) {
            JniAPI.nativeRemoveDevice(device.getDeviceHandle());
            device.setDeviceHandle(-1);
        }
    }

    synchronized void add(Device device) {
        if (!mDeviceList.contains(device)) {
            mDeviceList.add(device);
        }
    }

    synchronized void remove(Device device) {
        mDeviceList.remove(device);
    }

    public synchronized ArrayList<Device> getDeviceList() {
        return new ArrayList<>(mDeviceList);
    }

    /**
     * The devices shown on their own: all but the cameras bound to a base station in the list,
     * which show as its channels.
     */
    public synchronized ArrayList<Device> getDeviceListWithoutBase() {
        ArrayList<String> boundUids = new ArrayList<>();
        for (Device device : mDeviceList) {
            if (device.getIsBaseStationDevice()) {
                for (Channel channel : device.getChannelListUnsorted()) {
                    boundUids.add(channel.getBaseBindingChannelUID());
                }
            }
        }
        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : mDeviceList) {
            if (TextUtils.isEmpty(device.getDeviceUid()) || !boundUids.contains(device.getDeviceUid())) {
                devices.add(device);
            }
        }
        return devices;
    }

    public synchronized Device getDeviceByDeviceID(int deviceId) {
        for (Device device : mDeviceList) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    public synchronized Device getDeviceByHandle(int handle) {
        for (Device device : mDeviceList) {
            if (device.getDeviceHandle() == handle) {
                return device;
            }
        }
        return null;
    }

    /**
     * Devices being added are not in the list yet, so the edited device is asked too.
     */
    private Device findByHandle(int handle) {
        Device device = getDeviceByHandle(handle);
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (device == null && editDevice != null && editDevice.getDeviceHandle() == handle) {
            device = editDevice;
        }
        return device;
    }

    @Override
    public void onCommandResult(int handle, int channelId, int cmd, int ret, Object data) {
        Device device = findByHandle(handle);
        if (device != null) {
            device.onSdkAnswer(channelId, cmd, ret, data);
        }
    }

    @Override
    public void onFrame(int handle, int channelId, boolean isPlayback, int width, int height, byte[] yuv, long pts) {
        Device device = findByHandle(handle);
        Channel channel = device == null ? null : device.getChannelById(channelId);
        if (channel != null) {
            channel.onFrame(isPlayback, new YUVFrameData(width, height, yuv, pts), yuv);
        }
    }
}
