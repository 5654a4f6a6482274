/*
 * Loads a channel's on-screen text (OSD) settings, image (ISP) settings, optional camera mode and
 * encode settings from the selected device, and writes edited values back. Each load or save is
 * posted to the device, sent through the channel's JNI request methods, and answered through an
 * ICallbackDelegate registered with UIHandler for the matching BC_CMD_E as success, fail or
 * timeout. The loads are tracked together by a MultiTaskStateMonitor, and the view is refreshed
 * from the channel's cached data only when all of them succeed. The view edits cloned working
 * copies, which reach the channel cache only after a set succeeds.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteDisplayContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_CAMERA;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_COMPRESS;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_OSD;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_CAMERA;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_CAMERA_CFG;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_OSD;
import static com.android.bc.sdkdata.device.BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR;

/**
 * Presenter half of RemoteDisplayContract; the view calls getData on entry, edits the objects
 * returned by the getTemp methods, then calls one of the set methods to send them.
 */
public class RemoteDisplayPresenterImpl implements RemoteDisplayContract.presenter {


    /**
     * Receives every load, refresh and failure notification; it is also given this presenter in
     * the constructor.
     */
    private RemoteDisplayContract.View mView;
    /**
     * Captured once at construction from GlobalAppManager and never re-read, so a later change of
     * the current channel is not seen by this presenter.
     */
    private Channel mSelGlobalChannel;

    /**
     * Device that owns mSelGlobalChannel; all requests are posted to it and it is opened before
     * each request batch.
     */
    private Device mSelGlobalDevice;

    /**
     * Editable clone of the channel's cached ISP data, filled by the get success callback;
     * setIspData and setAdvanceIspData send it, and failed basic sets overwrite it from the cache
     * again.
     */
    private CameraISPData tempIspData;

    /**
     * Editable clone of the cached OSD data; setOsdData sends it and copies a clone of it into the
     * cache on success.
     */
    private OSDData tempOSD;

    /**
     * Editable clone of the cached camera mode, filled only when the channel supports camera mode;
     * stays null otherwise.
     */
    private CameraModeInfo tempCameraModeData;

    /**
     * The cached ISP object held by the channel manager just before an advanced set, put back into
     * the cache if that set fails or times out.
     */
    private CameraISPData mIspDataBeforeAdvanceSet;

    /**
     * Each callback field below is created on the first request of its kind whose send did not
     * fail at once, then reused for later requests; the anonymous classes read the temp fields
     * when they fire, not when they were built.
     */
    private ICallbackDelegate mGetIspCallback;

    private ICallbackDelegate mSetIspCallback;

    private ICallbackDelegate mSetAdvanceIspCallback;

    private ICallbackDelegate mGetOsdCallback;

    private ICallbackDelegate mSetOSDCallback;

    private ICallbackDelegate mGetEncodeDataCallback;

    private ICallbackDelegate mGetCameraModeCallback;

    private ICallbackDelegate mSetCameraModeCallback;




    /**
     * Collects the results of the three or four get requests started by getData and reports once
     * all have finished.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    /**
     * Links the view to this presenter before capturing the device and channel, so the view can
     * call back into it straight away.
     */
    public RemoteDisplayPresenterImpl(RemoteDisplayContract.View view) {
        mView = view;
        view.setPresenter(this);

        initDeviceAndChannel();
    }

    /**
     * Reads the app-wide current device and channel; either may be null, and getData only checks
     * the device.
     */
    private void initDeviceAndChannel() {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void getData() {

        // Without a device nothing is requested and the view gets neither loadSuccess nor
        // loadFail.
        if (null == mSelGlobalDevice) {
            Log.e(getClass().toString(), "(callGetDataOnEnterPage) --- is null");

            return;
        }

        // Read before posting so the task list and the camera mode request inside the runnable
        // agree on whether the camera mode task exists.
        final boolean isNeedToGetCameraMode = mSelGlobalChannel.getIsSupportCameraMode();
        mMultiTaskStateMonitor.init();
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                // The device must be opened before any request; if opening fails no task is
                // registered and loadFail is posted through UIHandler instead.
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);
                if (openDeviceRet) {

                    // Reset again inside the runnable so the task list below starts from a clean
                    // monitor, even if an earlier load on this presenter left tasks unfinished.
                    mMultiTaskStateMonitor.init();
                    // Task ids are the BC_CMD_E values the requests report under; for example a
                    // channel without camera mode support gives three tasks (OSD, camera,
                    // compress) and one with support gives four.
                    List<Integer> taskList = new ArrayList<>();
                    taskList.add(E_BC_CMD_GET_OSD.getValue());
                    taskList.add(E_BC_CMD_GET_CAMERA.getValue());
                    if (isNeedToGetCameraMode) {
                        taskList.add(E_BC_CMD_GET_CAMERA_CFG.getValue());
                    }
                    taskList.add(E_BC_CMD_GET_COMPRESS.getValue());

                    // The listener must be set before the requests are sent, since a request whose
                    // send fails at once calls taskFailed right away.
                    mMultiTaskStateMonitor.setMonitorMulTasks(taskList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                        @Override
                        public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                            // Success redraws every item from the channel cache; any other outcome
                            // shows the load failure view.
                            if (isAllSuccess) {
                                Log.d(getClass().toString(), "onMultiTasksAllFinish: ");
                                refreshDataAndItems();
                            } else {
                                mView.loadFail();
                            }
                        }
                    });

                    // The first three requests are sent inline on this runnable; getEncodeData
                    // posts its own runnable, so its request is sent after this one ends.
                    getOsdData();
                    getIspData();
                    if (isNeedToGetCameraMode) {
                        getCameraModeData();
                    }
                    getEncodeData();
                } else {
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mView.loadFail();
                        }
                    });
                }
            }
        });
    }

    @Override
    public OSDData getTempOSD() {
        return tempOSD;
    }

    @Override
    public CameraISPData getTempISP() {
        return tempIspData;
    }

    @Override
    public CameraModeInfo getTempCameraModeData() {
        return tempCameraModeData;
    }

    @Override
    public void removeCallback() {
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetOsdCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetCameraModeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetOSDCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetIspCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetAdvanceIspCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetIspCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetCameraModeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetEncodeDataCallback);

    }

    @Override
    public Device getSelectedDevice() {

        return mSelGlobalDevice;
    }

    @Override
    public Channel getSelectedChannel() {

        return mSelGlobalChannel;
    }

    private void refreshDataAndItems() {

        mView.loadSuccess();

        // Reads the channel cache, not the temp copies, so the UI shows the last values confirmed
        // by the device.
        OSDData osdData = mSelGlobalChannel.getChannelRemoteManager().getOSDData();
        CameraISPData cameraISPData = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();
        CameraModeInfo cameraModeInfo = mSelGlobalChannel.getChannelRemoteManager().getCameraModeInfo();
        mSelGlobalChannel.getIsSupportCameraMode();
        boolean isDataError = false;
        // OSD and ISP data are both required; camera mode may be null and is handled by
        // refreshShowModeItem hiding its item.
        if (null == osdData) {
            Log.e(getClass().getName(), "(refreshDataAndItems) fortest --- osdData is null");
            isDataError = true;
        }

        if (null == cameraISPData) {
            Log.e(getClass().getName(), "(refreshDataAndItems) fortest --- cameraISPData is null");
            isDataError = true;
        }

        if (isDataError) {
            return;
        }

        // Each item call below hands the view a support flag plus the current value, and the view
        // decides whether to show the item.
        refreshDisplayNameItems(osdData);
        refreshDisplayDateItems(osdData);
        refreshShowBackgroundItem(osdData);
        refreshShowWaterMaskItem(osdData);

        refreshShowModeItem(cameraModeInfo);
        refreshAntiFlick(cameraISPData);
        refreshRotationAndMirroringItem(cameraISPData);
        refreshExposureItem(cameraISPData);
        refreshBalanceItem(cameraISPData);
        refreshGrayItem(cameraISPData);
        refreshBacklightItem(cameraISPData);
        refresh3DItem(cameraISPData);

    }

    /*是否支持3D降噪功能*/
    private void refresh3DItem(CameraISPData cameraISPData) {
        // Shown only when the channel's ability info reports 3D noise reduction support.
        mView.set3dUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIsp3dnr(), cameraISPData);
    }

    /*是否支持宽动态*/
    private void refreshBacklightItem(CameraISPData cameraISPData) {
        // Uses the channel ability flag for backlight support.
        mView.setBacklightUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspBacklight(), cameraISPData);
    }

    /*是否支持灰度*/
    private void refreshGrayItem(CameraISPData cameraISPData) {

        // Unlike the other ISP items, the support value comes from the stored DB channel info's
        // day/night type rather than the ability info.
        mView.setGrayUi(mSelGlobalChannel.getDBChannelInfo().getSupportDayNightType(), cameraISPData);
    }

    private void refreshBalanceItem(CameraISPData cameraISPData) {
        // The white balance item uses the ability flag getIsSupportIspWhiteBalance.
        mView.setBalanceUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspWhiteBalance(), cameraISPData);
    }

    private void refreshExposureItem(CameraISPData cameraISPData) {
        // The exposure item uses the ability flag getIsSupportIspExposureMode.
        mView.setExposureUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspExposureMode(), cameraISPData);
    }

    private void refreshAntiFlick(CameraISPData cameraISPData) {
        // The anti-flicker item uses the ability flag getIsSupportIspAntiFlick.
        mView.setAntiFlickUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspAntiFlick(), cameraISPData);
    }

    private void refreshShowModeItem(CameraModeInfo cameraModeInfo) {
        // Both conditions are needed: a channel that supports camera mode but whose mode data
        // never arrived still hides the item.
        boolean isShowModeItem = mSelGlobalChannel.getIsSupportCameraMode() && (null != cameraModeInfo);

        mView.setModeUi(isShowModeItem, cameraModeInfo);
    }

    /*是否支持水印*/
    private void refreshShowWaterMaskItem(OSDData osdData) {
        // The watermark support flag comes from the channel's SDK support, and the value from the
        // cached OSD data.
        mView.setWaterMaskUi(mSelGlobalChannel.getSupportOsdWaterMaskSDK(), osdData.isWaterMask());
    }

    /*翻转和镜像*/
    private void refreshRotationAndMirroringItem(CameraISPData cameraISPData) {

        // Mirror and flip support are passed separately, so either control can be shown without
        // the other.
        mView.setRotationAndMirroringUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspMirror(),
                mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspFlip(),
                cameraISPData.isMirror(),
                cameraISPData.isFlip());
    }

    /*文字背景*/
    private void refreshShowBackgroundItem(OSDData osdData) {
        // The text background item uses the channel's OSD padding support flag and the cached
        // background setting.
        mView.setTextBackgroundUi(mSelGlobalChannel.getSupportOsdPaddingSDK(), osdData.isUseBackground());
    }

    /*刷新日期位置*/
    private void refreshDisplayDateItems(OSDData osdData) {
        if (null == osdData) {
            Log.e(getClass().getName(), "(refreshDisplayDateItems) --- osdData is null");
            return;
        }

        // Boxed Boolean, so a missing value is passed to the view as null rather than unboxed
        // here.
        Boolean isDisPlayDate = osdData.getIsDisPlayDate();

        mView.setDatePositionUi(isDisPlayDate);
    }

    /*刷新名字位置*/
    private void refreshDisplayNameItems(OSDData osdData) {

        if (null == osdData) {
            Log.e(getClass().getName(), "(refreshDisplayNameItems) --- osdData is null");
            return;
        }

        // Passes only whether the name is displayed; the position itself stays in the OSD data.
        mView.setNamePositionUi(osdData.getIsDisplayName());
    }

    private void getOsdData() {
        BC_CMD_E bcCmdE = E_BC_CMD_GET_OSD;
        // A non-zero-looking return is not checked directly; isFailedNoCallback decides whether
        // the request failed before any reply, in which case no callback will come and the task is
        // failed at once.
        int ret = mSelGlobalChannel.remoteGetOSDJni();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_OSD.getValue());
        } else {
            if (null == mGetOsdCallback) {
                mGetOsdCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {

                        Log.d(getClass().toString(), "(getOsdData successCallback) --- ");
                        // Cloning keeps the view's edits to tempOSD away from the cached object
                        // until a set succeeds.
                        tempOSD = (OSDData) mSelGlobalChannel.getChannelRemoteManager().getOSDData().clone();
                        mMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_OSD.getValue());
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().toString(), "(getOsdData failCallback) --- ");
                        mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_OSD.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().toString(), "(getOsdData timeoutCallback) --- ");
                        mMultiTaskStateMonitor.taskTimeout(E_BC_CMD_GET_OSD.getValue());
                    }
                };
            }

            // Registered after the request is sent; the delegate is keyed by command and channel.
            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                    mGetOsdCallback);
        }

    }

    @Override
    public void setOsdData() {

        // Taken from the field now, so edits made after this call but before the runnable runs are
        // not sent, although the success handler later clones the field itself.
        final OSDData editOSDData = tempOSD;
        OSDData osdData = mSelGlobalChannel.getChannelRemoteManager().getOSDData();
        if (null == osdData || null == editOSDData) {
            Log.e(getClass().toString(), "(onClick) --- null == osdData || null == editOSDData");
            return;
        }
        int namePosition = editOSDData.getNamePos();
        int datePosition = editOSDData.getDatePosition();

        // Equal name and date positions are rejected silently; for example both at position 2
        // sends nothing and shows no failure.
        if (namePosition == datePosition) {
            return;
        }

        final BC_CMD_E bcCmdE = E_BC_CMD_SET_OSD;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                // A failed open shows the OSD failure view and sends nothing.
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    mView.showSetOsdFailedUi();
                    return;
                }

                // Starts as an empty array, so if UTF-8 encoding throws, an empty channel name is
                // sent rather than aborting.
                byte[] channelNameBytes = new byte[0];
                try {
                    channelNameBytes = editOSDData.getChannelName().getBytes("utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // The seven arguments must stay in this order to match the JNI method's parameter
                // list.
                int ret = mSelGlobalChannel.remoteSetOSDJni(channelNameBytes
                        ,editOSDData.getIsDisplayName()
                        ,editOSDData.getNamePos()
                        ,editOSDData.getIsDisPlayDate()
                        ,editOSDData.getDatePosition()
                        ,editOSDData.isUseBackground()
                        ,editOSDData.isWaterMask());
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.showSetOsdFailedUi();
                } else {
                    if (null == mSetOSDCallback) {
                        mSetOSDCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {

                                // Only after the device confirms is the cache updated, then the
                                // whole page is redrawn from it.
                                mSelGlobalChannel.getChannelRemoteManager().setOSDData((OSDData) tempOSD.clone());
                                refreshDataAndItems();
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                // On failure or timeout the cache and tempOSD are left as they
                                // were, so the edited values stay in the view.
                                mView.showSetOsdFailedUi();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mView.showSetOsdFailedUi();
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                            mSetOSDCallback);
                }
            }
        });
    }

    private void getIspData() {
        BC_CMD_E bcCmdE = E_BC_CMD_GET_CAMERA;
        // Requests the channel's ISP configuration; the reply is handled by mGetIspCallback.
        int ret = mSelGlobalChannel.remoteGetIspCfgJni();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_CAMERA.getValue());
        } else {

            if (null == mGetIspCallback) {
                mGetIspCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {

                        Log.d(getClass().toString(), "(getIspData successCallback) --- ");
                        // Clone of the freshly cached ISP data becomes the editable copy.
                        tempIspData = (CameraISPData) mSelGlobalChannel.getChannelRemoteManager().getCameraISPData().clone();
                        mMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_CAMERA.getValue());
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().toString(), "(getIspData failCallback) --- ");
                        mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_CAMERA.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().toString(), "(getIspData timeoutCallback) --- ");
                        mMultiTaskStateMonitor.taskTimeout(E_BC_CMD_GET_CAMERA.getValue());
                    }
                };
            }

            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                    mGetIspCallback);
        }
    }

    @Override
    public void setIspData() {

        final BC_CMD_E bcCmdE = E_BC_CMD_SET_CAMERA;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                // Same open-then-check step as the other setters; without an open device no
                // request is sent.
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    Log.d(getClass().toString(), "setIpsData fail: ");
                    mView.showSetIpsFailedUi();
                    return;
                }

                // Sends the basic ISP values from tempIspData as nine separate arguments, in the
                // JNI method's parameter order.
                int ret = mSelGlobalChannel.remoteSetChannelIspCfgJni(tempIspData.getBrightness()
                        , tempIspData.getContrast()
                        , tempIspData.getSaturation()
                        , tempIspData.getHue()
                        , tempIspData.getSharpen()
                        , tempIspData.getAntiFlick()
                        , tempIspData.isSupportAdvanced()
                        , tempIspData.isMirror()
                        , tempIspData.isFlip());
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    Log.d(getClass().toString(), "setIpsData fail: ");
                    mView.showSetIpsFailedUi();
                } else {

                    if (null == mSetIspCallback) {
                        mSetIspCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {

                                // Cache gets a clone of the sent values; the view is not redrawn
                                // here because it already shows them.
                                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData((CameraISPData) tempIspData.clone());
                                Log.d(getClass().toString(), "setIpsData successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {

                                Log.d(getClass().toString(), "setIpsData failCallback: ");
                                // Failure rolls tempIspData back to the cached values and redraws,
                                // so the controls return to the last confirmed settings before the
                                // failure view is shown.
                                tempIspData = (CameraISPData) mSelGlobalChannel.getChannelRemoteManager().getCameraISPData().clone();
                                refreshDataAndItems();
                                mView.showSetIpsFailedUi();

                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setIpsData timeoutCallback: ");
                                tempIspData = (CameraISPData) mSelGlobalChannel.getChannelRemoteManager().getCameraISPData().clone();
                                refreshDataAndItems();
                                mView.showSetIpsFailedUi();
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                            mSetIspCallback);
                }
            }
        });

    }

    private void getEncodeData() {
        // Posted as its own device runnable, so when called from getData it is sent after the
        // other three requests.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                int ret = mSelGlobalChannel.remoteGetEncodeCfgJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_COMPRESS.getValue());
                } else {

                    if (null == mGetEncodeDataCallback) {
                        mGetEncodeDataCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {

                                // Unlike the other delegates, these handlers act only when the
                                // reply is for the selected channel; a reply for another channel
                                // leaves the task open.
                                if (callbackObj == mSelGlobalChannel) {
                                    mMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_COMPRESS.getValue());
                                    Log.d(getClass().toString(), "(successCallback) --- SOUND_TOGGLE_ITEM_KEY");
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                if (callbackObj == mSelGlobalChannel) {
                                    mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_COMPRESS.getValue());
                                    Log.e(getClass().toString(), "(failCallback) --- SOUND_TOGGLE_ITEM_KEY" + ret);

                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                if (callbackObj == mSelGlobalChannel) {
                                    mMultiTaskStateMonitor.taskTimeout(E_BC_CMD_GET_COMPRESS.getValue());
                                    Log.e(getClass().toString(), "(failCallback) --- SOUND_TOGGLE_ITEM_KEY" + ret);

                                }
                            }
                        };
                    }

                    // No encode values are kept here; this task only has to succeed for the page
                    // load to count as successful.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_COMPRESS, mSelGlobalChannel, mGetEncodeDataCallback);

                }
            }
        });

    }

    @Override
    public void setAdvanceIspData() {

        // Missing device or channel shows the advanced ISP failure view without posting anything.
        if (null == mSelGlobalChannel || null == mSelGlobalDevice) {
            Log.e(getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            Log.d(getClass().toString(), "setAdvanceIspData:  fail");
            mView.showSetAdvanceIspFailedUi();
            return;
        }

        // 普通用户校验
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            Log.d(getClass().toString(), "setAdvanceIspData:  fail");
            mView.showSetAdvanceIspFailedUi();
            return;
        }

        final BC_CMD_E bcCmdE = E_BC_CMD_SET_CAMERA;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    mView.showSetAdvanceIspFailedUi();
                    return;
                }

                // This is the cached object itself, not a clone; the setCameraISPData call below
                // replaces the cache entry, so this reference keeps the earlier values.
                mIspDataBeforeAdvanceSet = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();
                // A clone of tempIspData is stored in the channel manager before the no-argument
                // set call, and the previous stored data is kept so a failed set can restore it.
                // The success handler then replaces it with a fresh clone.
                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData((CameraISPData) tempIspData.clone());
                // The no-argument call carries no values itself; the data was placed in the
                // channel cache just before it.
                int ret = mSelGlobalChannel.remoteSetChannelIspCfgJni();
                if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                    if (null == mSetAdvanceIspCallback) {
                        mSetAdvanceIspCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {

                                Log.d(getClass().toString(), "setAdvanceIspData:  successCallback");
                                // A fresh clone is stored so later edits to tempIspData do not
                                // change the cached data.
                                CameraISPData updateData = (CameraISPData) tempIspData.clone();
                                mSelGlobalChannel.getChannelRemoteManager()
                                        .setCameraISPData(updateData);
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setAdvanceIspData:  failCallback");
                                // The cache gets back the values it held before the set, while
                                // tempIspData keeps the edits and the view is not redrawn.
                                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData(mIspDataBeforeAdvanceSet);
                                mView.showSetAdvanceIspFailedUi();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setAdvanceIspData:  timeoutCallback");
                                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData(mIspDataBeforeAdvanceSet);
                                mView.showSetAdvanceIspFailedUi();
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                            mSetAdvanceIspCallback);

                } else {
                    // Immediate send failure also restores the earlier cache entry, since no
                    // callback will come to do it.
                    mSelGlobalChannel.getChannelRemoteManager().setCameraISPData(mIspDataBeforeAdvanceSet);
                    mView.showSetAdvanceIspFailedUi();
                }
            }
        });

    }

    @Override
    public void setCameraModeData() {
        // The null check covers channels without camera mode support, where the get never filled
        // this field.
        final CameraModeInfo editCameraModeData = tempCameraModeData;
        if (null == editCameraModeData) {
            Log.e(getClass().toString(), "(onClick) --- null == editCameraModeData || null == cameraModeData");
            mView.showSetCameraModeFailedUi();
            return;
        }

        final BC_CMD_E bcCmdE = E_BC_CMD_SET_CAMERA_CFG;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    mView.showSetCameraModeFailedUi();
                    return;
                }

                // The mode is read from the field again here when the runnable runs, not from the
                // local copy checked above.
                int ret = mSelGlobalChannel.remoteSetCameraMode(
                        tempCameraModeData.getCameraMode());

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    // Immediate failure rolls the working copy back to the cached mode and
                    // redraws, then posts the failure view through UIHandler.
                    tempCameraModeData = (CameraModeInfo) mSelGlobalChannel.getChannelRemoteManager().getCameraModeInfo().clone();
                    refreshDataAndItems();
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mView.showSetCameraModeFailedUi();
                        }
                    });
                } else {
                    if (null == mSetCameraModeCallback) {
                        mSetCameraModeCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {

                                // Success only updates the cache; the view is not redrawn.
                                mSelGlobalChannel.getChannelRemoteManager().setCameraModeInfo((CameraModeInfo) tempCameraModeData.clone());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {

                                // Failure or timeout after sending leaves the edited mode in
                                // tempCameraModeData and only shows the failure view.
                                mView.showSetCameraModeFailedUi();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mView.showSetCameraModeFailedUi();
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                            mSetCameraModeCallback);
                }
            }
        });

    }

    private void getCameraModeData() {
        BC_CMD_E bcCmdE = E_BC_CMD_GET_CAMERA_CFG;
        // Called from getData only when the channel supports camera mode, so the monitor holds the
        // matching task.
        int ret = mSelGlobalChannel.remoteGetCameraMode();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_CAMERA_CFG.getValue());
        } else {
            if (null == mGetCameraModeCallback) {
                mGetCameraModeCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        Log.d(getClass().toString(), "(getCameraModeData successCallback) --- ");
                        // Clone keeps view edits separate from the cached mode until a set
                        // succeeds.
                        tempCameraModeData = (CameraModeInfo) mSelGlobalChannel.getChannelRemoteManager().getCameraModeInfo().clone();
                        mMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_CAMERA_CFG.getValue());
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().toString(), "(getCameraModeData failCallback) --- ");
                        mMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_CAMERA_CFG.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().toString(), "(getCameraModeData timeoutCallback) --- ");
                        mMultiTaskStateMonitor.taskTimeout(E_BC_CMD_GET_CAMERA_CFG.getValue());
                    }
                };
            }

            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel,
                    mGetCameraModeCallback);
        }
    }


    /*get设备打开设备*/
    protected boolean openDeviceAndRefreshUIBeforeGet(Device device) {
        // Returns true only when, after openDevice, the device state is OPEN_SUCCEED; a null
        // device gives false.
        boolean isOpenSuccess = false;

        if (null == device) {
            return isOpenSuccess;
        }

        // Called on every load, whether or not the device is already open.
        device.openDevice();

        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            isOpenSuccess = true;
        } else {
            BC_DEVICE_STATE_E deviceState = device.getDeviceState();
            if (deviceState == BC_DEVICE_STATE_PASSWORD_ERROR) {
                // nothing is done here for a password error
            }
        }
        return isOpenSuccess;
    }

    /*set设备打开设备*/
    protected boolean openDeviceAndRefreshUIBeforeSet(Device device, boolean isShowFailToast) {
        // Same check as the get version: open the device, then report success only for
        // OPEN_SUCCEED; a null device is logged and gives false.
        boolean isOpenSuccess = false;
        if (null == device) {
            Log.e(getClass().toString(), "(openDeviceBeforeSendCmd) ---device is null");
            return isOpenSuccess;
        }

        device.openDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            isOpenSuccess = true;
        }

        return isOpenSuccess;
    }

}
