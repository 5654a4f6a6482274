/*
 * Decides, per device, whether a board upgrade and an urgent upload package are on offer, and
 * manages the cached package files. checkIfNeedOnlineUpgrade asks the device for its online update
 * status over JNI. It then posts a board-upgrade request and, on Wi-Fi for devices that support
 * upload upgrades, asks the server about an urgent package. A matching package is reused or
 * downloaded into the cache directory, recorded on the device and announced through UIHandler
 * unless the battery is low. Downloads of one link are shared through mDevicesWaitingForDownload,
 * and a cached file is deleted only once no device still points to it.
 */
package com.android.bc.devicemanager;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.EmergencyUpdateBoard.BoardUpgradeRequest;
import com.android.bc.URLRequest.EmergencyUpdateBoard.IfUrgentUploadUpdateRequest;
import com.android.bc.URLRequest.EmergencyUpdateBoard.ReportUpdateSuccessRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.DownloadFileTask;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton whose state lives in static maps, so every caller shares the same
 * counters and waiting lists.
 */
public class CheckUpgradeBoardManager {
    private static final String TAG = "CheckUpgradeBoardManager";
    private static final CheckUpgradeBoardManager sInstance = new CheckUpgradeBoardManager();
    /**
     * Per-UID record of status checks already started. Nothing in this class removes entries, so a
     * UID that has one is not checked again while the process lives.
     */
    private static final ArrayMap<String, Integer> mRequestCounter = new ArrayMap<>();
    private static final int REQUEST_COUNT = 1;
    /**
     * Keyed by download link. Devices offered a package that another device is already
     * downloading wait here until that download ends.
     */
    private static final ArrayMap<String, List<Device>> mDevicesWaitingForDownload = new ArrayMap<>();

    private CheckUpgradeBoardManager() {
    }

    public static CheckUpgradeBoardManager getInstance() {
        return sInstance;
    }

    /**
     * Starts the upgrade check for one device UID. It returns silently when the UID is unknown or
     * was already checked. callback only learns the outcome of the board-upgrade request, never
     * the urgent-package result.
     */
    public void checkIfNeedOnlineUpgrade(String uid, String version, NeedUpgradeCallback callback) {
        Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
        if (device == null) {
            Log.e(TAG, "(checkIfNeedOnlineUpgrade) --- device is null");
            return;
        }
        // On the first call for a UID, 1 is stored and the check proceeds. A later call reads 1,
        // meets count >= 1 and returns, so the increment branch runs only for a stored value below
        // 1.
        Integer count = mRequestCounter.get(uid);
        if (null == count) {
            mRequestCounter.put(uid, 1);
        } else {
            if (count >= 1) {
                return;
            } else {
                mRequestCounter.put(uid, count + 1);
            }
        }
        // Only a return of 0 registers the status callback. With any other value the check ends
        // here, with the counter already set for this UID.
        int ret = device.remoteGetOnlineUpdateStatusJni();
        Log.d(TAG, "(checkIfNeedOnlineUpgrade)UpgradeBoard " +
                " --- remoteGetOnlineUpdateStatusJni" + ret);
        if (ret == 0) {
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS, device, new ICallbackDelegate() {
                @Override
                public void successCallback(Object o, int i) {
                    // Status info is read from the device once the command succeeds; when it is
                    // null, nothing further happens.
                    if (device.getSoloUpdateStatusInfo() != null) {
                        Log.d(TAG, "UpgradeBoard (successCallback) " +
                                "--- uid = " + device.getDeviceUid() + ".getUpgradeStatus : "
                                + device.getSoloUpdateStatusInfo().getUpgradeStatus());
                        // An upgrade status of 3, 4 or 7 ends the check before any server request
                        // is made.
                        if (device.getSoloUpdateStatusInfo().getUpgradeStatus() == 3 ||
                                device.getSoloUpdateStatusInfo().getUpgradeStatus() == 4 ||
                                device.getSoloUpdateStatusInfo().getUpgradeStatus() == 7) {
                            return;
                        }

                        // Both server requests are posted through device.post rather than sent
                        // from inside the status callback.
                        device.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only this request's answer reaches callback. The urgent-package
                                // query below is sent straight after it without waiting for that
                                // answer.
                                new BoardUpgradeRequest(uid, version).request(new BaseRequest.Delegate() {
                                    @Override
                                    public void onConfirm(String response) {
                                        callback.onConfirm();
                                    }

                                    @Override
                                    public void onReject(int errorCode, String error) {
                                        callback.onReject();
                                    }
                                });
                                // The urgent-package query needs Wi-Fi and device support for
                                // upload upgrades. Otherwise the board request is the only one
                                // sent.
                                if (BC_NET_TYPE.BCSDK_NET_TYPE_WIFI != GlobalApplication.getInstance().getNetworkType()) {
                                    Log.d(getClass().getName(), "fortest (run) --- BC_NET_TYPE.BCSDK_NET_TYPE_WIFI != GlobalApplication.getInstance().getNetworkType()");
                                } else if (!device.getIsSupportUploadUpgradeSDK()) {
                                } else {
                                    new IfUrgentUploadUpdateRequest(uid, version).request(new BaseRequest.Delegate() {
                                        @Override
                                        public void onConfirm(String response) {
                                            try {
                                                // A null parse result is sent to onReject, and a
                                                // parse error reaches the outer catch, which also
                                                // calls onReject. Either way the response is
                                                // dropped, because onReject does nothing.
                                                IfUrgentUploadUpdateRequest.Bean result = new Gson().fromJson(response, IfUrgentUploadUpdateRequest.Bean.class);
                                                if (null == result) {
                                                    onReject(-1, "data error");
                                                } else if (!result.getAssist()) {
                                                    // The server wants no assist, so the cached package
                                                    // is forgotten. The saved path, ignored path and
                                                    // target version are cleared before
                                                    // deleteUrgentUploadFileIfUseless runs, so this
                                                    // device no longer counts as a user of the old file.
                                                    device.isUrgentUpdateAvailable = false;
                                                    //isAssist为false，删除之前缓存的升级包
                                                    if (device != null) {
                                                        if (!TextUtils.isEmpty(device.getUrgentUploadUpdateFilePath())) {
                                                            String oldFilePath = device.getUrgentUploadUpdateFilePath();
                                                            device.saveUrgentUploadUpdateFilePath("", true);
                                                            device.saveIgnoreUrgentUploadUpdateFilePathDb("");
                                                            device.urgentUpdateTargetVersion = "";
                                                            Log.d(getClass().getName(), "fortestupgrade (onConfirm) --- check getAssist");
                                                            deleteUrgentUploadFileIfUseless(oldFilePath);
                                                        }
                                                    }
                                                } else {
                                                    // A package is handled only when the image has a
                                                    // non-empty link.
                                                    if (null != result.getImage() && !TextUtils.isEmpty(result.getImage().getLink()) && null != device) {
                                                        if (!TextUtils.isEmpty(result.getImage().getVersion())) {
                                                            // An empty version keeps the earlier target version.
                                                            device.urgentUpdateTargetVersion = result.getImage().getVersion();
                                                        }

                                                        String downloadLink = result.getImage().getLink();
                                                        // The file name is the link with a fixed URL prefix
                                                        // removed. A link with a different prefix keeps its
                                                        // full text, which the directory check below then
                                                        // judges.
                                                        String fileNameNoDir = downloadLink.replace("https://downloads.example/", "");
                                                        final String filePathName = GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir() + fileNameNoDir;
                                                        // Drops names that resolve outside the cache
                                                        // directory. For example, a remainder of ../x
                                                        // canonicalises to a sibling of the directory, so
                                                        // the response is ignored.
                                                        if (!isInsideDir(GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir(), filePathName)) {
                                                            Log.e(getClass().getName(), "(onConfirm) --- invalid file name in link");
                                                            return;
                                                        }
                                                        // Stops when this path equals the device's saved
                                                        // ignored-package path, so that package is not
                                                        // offered again.
                                                        if (device.getIgnoreUrgentUploadUpdateFilePath().equals(filePathName)) {
                                                            Log.d(getClass().getName(), "fortest (onConfirm) --- device.getIgnoreUrgentUploadUpdateFilePath().equals(filePathName)");
                                                            return;
                                                        }
                                                        File dir = new File(GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir());
                                                        // The cache directory must exist before the download
                                                        // task writes fileNameNoDir into it.
                                                        if (!dir.exists()) {
                                                            dir.mkdirs();
                                                        }
                                                        final File file = new File(filePathName);
                                                        // A file already on disk whose length equals the
                                                        // server's size is offered without downloading. A
                                                        // partial file, say 1000 bytes for a 5000-byte
                                                        // image, falls through to a fresh download.
                                                        if (file.exists() && file.length() == result.getImage().getSize()) {
                                                            Log.d(getClass().getName(), "fortest (onConfirm) --- file exist");
                                                            offerPackage(device, filePathName);
                                                        } else {
                                                            // The isUnderDownloading test and the add to the
                                                            // waiting list hold the same lock that both download
                                                            // callbacks take to remove a link's list. This keeps
                                                            // the add from interleaving with that removal.
                                                            synchronized (mDevicesWaitingForDownload) {
                                                                if (DownloadFileTask.isUnderDownloading(downloadLink)) {
                                                                    Log.d(getClass().getName(), "fortestupgrade (onConfirm) --- already downloading");
                                                                    List<Device> waitingDevices = mDevicesWaitingForDownload.get(downloadLink);
                                                                    if (null == waitingDevices) {
                                                                        waitingDevices = new ArrayList<>();
                                                                        mDevicesWaitingForDownload.put(downloadLink, waitingDevices);
                                                                    }
                                                                    // This device gets the file from the other
                                                                    // download's success callback, which looks up the
                                                                    // same link.
                                                                    waitingDevices.add(device);
                                                                    return;
                                                                }
                                                            }
                                                            //文件存在则删除
                                                            if (file.exists()) {
                                                                // Removes the stale file of the wrong size so the
                                                                // download writes a new one.
                                                                file.delete();
                                                            }
                                                            // Clears the device's saved path before the file is
                                                            // rewritten. This also clears
                                                            // isUrgentUpdateAvailable and may delete the old
                                                            // package.
                                                            updateUrgentUploadUpdateFilePath(device, "");
                                                            // The file is written into the cache directory as
                                                            // fileNameNoDir, so on success it sits at
                                                            // filePathName.
                                                            new DownloadFileTask().download(downloadLink,
                                                                    GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir(),
                                                                    fileNameNoDir,
                                                                    new DownloadFileTask.OnDownloadListener() {
                                                                        @Override
                                                                        public void onDownloadSuccess(String fileName) {
                                                                            // Waiting devices are taken out under the lock but
                                                                            // offered after it is released, so offerPackage's
                                                                            // disk and UI work runs outside the lock.
                                                                            List<Device> waitingDevices;
                                                                            synchronized (mDevicesWaitingForDownload) {
                                                                                waitingDevices = mDevicesWaitingForDownload.remove(downloadLink);
                                                                            }
                                                                            if (null != waitingDevices) {
                                                                                for (Device waitingDevice : waitingDevices) {
                                                                                    offerPackage(waitingDevice, filePathName);
                                                                                }
                                                                            }
                                                                            if (null == device) {
                                                                                Log.e(getClass().getName(), "(onDownloadSuccess) --- is null");
                                                                                return;
                                                                            }
                                                                            offerPackage(device, filePathName);
                                                                        }

                                                                        @Override
                                                                        public void onDownloading(int progress) {
                                                                            Log.d(getClass().getName(), "fortest (onDownloading) --- " + " =" + progress);
                                                                        }

                                                                        @Override
                                                                        public void onDownloadFailed(String fileName) {
                                                                            Log.d(getClass().getName(), "fortest (onDownloadFailed) --- " + "fileName =" + fileName);
                                                                            // On failure the waiting devices are discarded
                                                                            // without being offered or told, and the partial
                                                                            // file is removed.
                                                                            synchronized (mDevicesWaitingForDownload) {
                                                                                mDevicesWaitingForDownload.remove(downloadLink);
                                                                            }
                                                                            try {
                                                                                if (null != file && file.exists()) {
                                                                                    file.delete();
                                                                                }
                                                                            } catch (Exception e) {

                                                                            }

                                                                        }
                                                                    });

                                                        }
                                                    }

                                                }
                                            } catch (Exception e) {
                                                onReject(-1, e.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onReject(int errorCode, String error) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                @Override
                public void failCallback(Object o, int i) {

                }

                @Override
                public void timeoutCallback(Object o, int i) {

                }
            }, true, 6);
        }
    }

    /**
     * Records the package for the device and, where getIsAllowUpgrade allows, offers it.
     */
    private void offerPackage(Device device, String filePathName) {
        // The path is recorded even when the upgrade is refused, so the cached file still counts
        // as in use and is kept. Only the flag and the UI message depend on getIsAllowUpgrade.
        updateUrgentUploadUpdateFilePath(device, filePathName);
        if (getIsAllowUpgrade(device)) {
            device.isUrgentUpdateAvailable = true;
            UIHandler.getInstance().postMessage(device, BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE.getValue(), 0);
        }
    }

    /**
     * Does nothing for a null device or an unchanged path. Otherwise it saves the new path first
     * and only then checks the old file, so this device no longer counts as its user. For example,
     * moving from a.bin to b.bin saves b.bin, then deletes a.bin if no other device holds it. An
     * empty new path also clears isUrgentUpdateAvailable.
     */
    private void updateUrgentUploadUpdateFilePath(Device device, String newFilePathName) {
        if (null == device) {
            Log.e(getClass().getName(), "(updateUrgentUploadUpdateFilePath) --- device is null");
            return;
        }
        if (!device.getUrgentUploadUpdateFilePath().equals(newFilePathName)) {
            final String oldUrgentUploadUpdateFilePath = device.getUrgentUploadUpdateFilePath();
            device.saveUrgentUploadUpdateFilePath(newFilePathName, true);
            if (!TextUtils.isEmpty(oldUrgentUploadUpdateFilePath)) {
                deleteUrgentUploadFileIfUseless(oldUrgentUploadUpdateFilePath);
            }
            if (TextUtils.isEmpty(newFilePathName)) {
                device.isUrgentUpdateAvailable = false;
            }
        }
    }

    /**
     * Canonicalises both paths, which resolves .. segments, then requires the target to start with
     * the base plus a separator. For example, base /c/pkg and target /c/pkgs/a share a bare prefix
     * but fail against /c/pkg/. An IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Refuses the upgrade only for a battery device with at least one channel whose first unsorted
     * channel reports low power. A null device, or a device with no channels, is allowed.
     */
    private boolean getIsAllowUpgrade(Device device) {
        boolean isLowPower = device != null && device.isBatteryDevice()
                && device.getChannelCount() > 0
                && device.getChannelAtIndexUnsorted(0).mIsLowPower;
        Log.d(getClass().getName(), "fortestupgrade (getIsAllowUpgrade) ---" + "isLowPower " + isLowPower);
        //是否允许升级：电量不足时，不允许升级
        boolean isAllowUpgrade = true;
        if (isLowPower) {
            isAllowUpgrade = false;
        }
        return isAllowUpgrade;
    }


    /**
     * 删除cache中文件
     */
    public void deleteUrgentUploadFileIfUseless(String filePath) {
        // An empty path does nothing. Otherwise the file is deleted only when no device in
        // GlobalAppManager's list has this exact path saved, so callers clear the device's own
        // path first.
        if (TextUtils.isEmpty(filePath)) {
            //不存在升级文件
            return;
        }
        boolean isAnyDeviceNeedsFile = false;
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device deviceToCheck : deviceList) {
            if (filePath.equals(deviceToCheck.getUrgentUploadUpdateFilePath())) {
                isAnyDeviceNeedsFile = true;
                break;
            }
        }
        if (isAnyDeviceNeedsFile) {
            //确认是否存在正在使用此文件的device
            return;
        } else {
            Log.d(getClass().getName(), "fortest (onUploadSuccess) --- file.delete();");
            try {
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a report that an upgrade finished, without waiting for the answer. The reply and any
     * error are only logged.
     */
    public void reportToServerUpgradeSuccess(String mDeviceUid, String version, String newIma_version, long uploadId) {
        Log.d(getClass().getName(), " (reportToServerUpgradeSuccess) --- reportToServerUpgradeSuccess :"
                + version + " ;targetVersion =" + newIma_version);
        ReportUpdateSuccessRequest reportUpdateSuccessRequest = new ReportUpdateSuccessRequest(mDeviceUid, version, newIma_version, uploadId,
                new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String response) {
                        Log.d(getClass().getName(), "fortest ReportUpdateSuccessRequest (onConfirm) --- " + response);
                    }

                    @Override
                    public void onReject(int errorCode, String error) {
                        Log.d(getClass().getName(), "fortest (onReject) --- " + errorCode + "; msg =" + error);
                    }
                });
        reportUpdateSuccessRequest.sendRequestAsync();
    }

    /**
     * Receives only whether the board-upgrade request was confirmed or rejected.
     */
    interface NeedUpgradeCallback {
        void onConfirm();

        void onReject();
    }
}
