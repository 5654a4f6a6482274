/*
 * Loads the device-information page for the currently selected global device. It opens the device,
 * then sends only the requests that are needed: the device name always, network state for non-GO
 * P2P types, the SIM module for GO types without a cached value, and the version only when system
 * info is not cached. Each request registers a reusable callback with UIHandler and reports
 * success, failure or timeout to a shared MultiTaskStateMonitor under its command id. When the
 * monitor reports the whole batch, the view gets the cached system, SIM and network data or a
 * failure notice; removeCallback must be called to unregister the four callbacks.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteDeviceInfoPresenterImpl implements RemoteDeviceInfoContract.presenter
{

    /**
     * Captured from GlobalAppManager once, in the constructor; every request, callback filter and
     * removeCallback call refers to this same device.
     */
    private Device mSelGlobalDevice;
    private Channel mSelGlobalChannel;
    private RemoteDeviceInfoContract.View mView;

    /**
     * The four callbacks are created lazily on first use and reused on later loads, so
     * removeCallback can unregister exactly the instances that were added.
     */
    private ICallbackDelegate mGetDeviceNameCallback;
    private ICallbackDelegate mGetSysCallback;
    private ICallbackDelegate mGetNetworkDataCallback;
    private ICallbackDelegate mGetSimModuleCallback;

    /**
     * Collects per-command results for one load and calls the finish listener set in
     * callGetDataOnEnterPage.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor;

    public RemoteDeviceInfoPresenterImpl(RemoteDeviceInfoContract.View view)
    {
        // Runs before the view is attached, so the device is known before setPresenter lets the
        // view call back into this presenter.
        initData();
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();
        mView = view;
        view.setPresenter(this);
    }

    @Override
    public void getData()
    {
        callGetDataOnEnterPage();
    }

    protected void initData()
    {

        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void removeCallback()
    {
        // Each callback field may still be null if its request was never sent, such as the SIM
        // callback for a non-GO device.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSysCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSimModuleCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetDeviceNameCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetNetworkDataCallback);
    }

    @Override
    public boolean getHasAdminPermission()
    {
        return mSelGlobalDevice.getHasAdminPermission();
    }

    private void callGetDataOnEnterPage()
    {
        if (null == mSelGlobalDevice) {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- mSelGlobalDevice is null");
            return;
        }

        final List<Integer> taskIdList = new ArrayList<>();

        // The P2P type decides which branch is used: a non-GO device asks for network state
        // (GET_LOCAL), while a GO device asks for SIM module info, and only when none is cached.
        boolean isGetNetworkData = BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO != mSelGlobalDevice.getSongP2PType();
        boolean isGetSimModule = BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO == mSelGlobalDevice.getSongP2PType() &&
                (mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo == null);
        if (isGetSimModule) {
            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO.getValue());
        }
        // Version data is fetched only once per device and then read from the remote manager cache
        // on later visits.
        final boolean isGetSysInfo = (mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo() == null);
        if (isGetSysInfo) {
            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_VERSION.getValue());
        }
        // GET_SYS is always in the batch because getDeviceName is always sent. Example: a GO
        // device with no cached SIM info and cached system info gives [SIM_MODULE_INFO, GET_SYS];
        // a non-GO device with nothing cached gives [GET_VERSION, GET_SYS, GET_LOCAL].
        taskIdList.add(BC_CMD_E.E_BC_CMD_GET_SYS.getValue());
        if (isGetNetworkData) {
            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_LOCAL.getValue());
        }

        // Final copies for the anonymous classes below, which run later on the device's thread.
        final boolean isNetworkDataNeeded = isGetNetworkData;
        final boolean isSimModuleNeeded = isGetSimModule;

        // Opening the device and sending the requests happen in a runnable posted to the device,
        // not on the caller's thread.
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The monitor gets the task ids before any request is sent, so a result
                        // that arrives immediately is still counted in this batch.
                        mMultiTaskStateMonitor.setMonitorMulTasks(taskIdList, new MultiTaskStateMonitor.MultiTaskFinishListener()
                        {
                            @Override
                            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList)
                            {
                                if (isAllSuccess) {
                                    // Results are read from the remote manager cache, which the
                                    // successful requests filled, and not from the callback
                                    // arguments.
                                    SystemInfo systemInfo = mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo();
                                    if (null == systemInfo) {
                                        Log.e(getClass().getName(), "(refreshDataAndItems) --- is null");
                                    } else {
                                        SimModuleInfo simModuleInfo = mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo;
                                        NetworkStateInfo networkStateInfo
                                                = mSelGlobalDevice.getDeviceRemoteManager().getNetworkStateInfo();
                                        // A GO device did not request network state, so any cached
                                        // value is dropped and the view receives null for it.
                                        if (!isNetworkDataNeeded) {
                                            networkStateInfo = null;
                                        }
                                        // Clears the id list that was handed to the monitor once
                                        // the data has been delivered.
                                        taskIdList.clear();

                                        if (mView != null) {
                                            mView.refreshAfterGetData(systemInfo, simModuleInfo, networkStateInfo);
                                        }
                                    }
                                } else if (mView != null) {
                                    mView.showGetInfoFailed();
                                }
                            }
                        });

                        // The send order does not matter, since completion is tracked per command
                        // id and not by arrival order.
                        getDeviceName();
                        if (isNetworkDataNeeded) {
                            getNetworkData();
                        }
                        if (isSimModuleNeeded) {
                            getSimModule();
                        }
                        if (isGetSysInfo) {
                            getSystemData();
                        }
                    }

                    @Override
                    public void onError(int err)
                    {
                        // A failed open or a wrong password shows the same failure as a failed
                        // batch, and in that case no request is sent.
                        mView.showGetInfoFailed();
                    }

                    @Override
                    public void onWrongPassword()
                    {
                        mView.showGetInfoFailed();
                    }
                });
            }
        });
    }


    /**
     * Requests the general system config and uses its device name to rename the stored device, so
     * this is the GET_SYS task in the batch.
     */
    private void getDeviceName()
    {
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
                final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_SYS;

                // A code that promises no callback is counted as a failure right away; otherwise
                // the monitor would wait for a result that never comes.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (null == mGetDeviceNameCallback) {
                        mGetDeviceNameCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int code)
                            {
                                // Only this callback checks that the callback object is the
                                // selected device, so events for other devices are ignored.
                                if (callbackObj == mSelGlobalDevice) {
                                    Log.d(this.getClass().toString(), "getDeviceName  successCallback: ");
                                    BCSYSGeneral osdData;
                                    osdData = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
                                    // A success without cached general data still fails the task,
                                    // so the batch cannot report that everything succeeded.
                                    if (null == osdData) {
                                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                        Log.e(getClass().getName(), "(getDeviceName successCallback) ---  osdData is null");
                                    } else {
                                        // The new name is applied in memory and written to the
                                        // database before the task is marked successful.
                                        mSelGlobalDevice.setDeviceName(osdData.mDeviceName);
                                        GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                        mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                    }
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int code)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                    Log.e(getClass().getName(), "(getDeviceName failCallback) ---  osdData is null");
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int code)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    // This is the only request that reports a timeout as a
                                    // timeout; the other three report timeouts as failures.
                                    mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                                    Log.e(getClass().getName(), "(getDeviceName timeoutCallback) ---  osdData is null");
                                }
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_SYS,
                            mSelGlobalDevice, mGetDeviceNameCallback);
                }
            }
        });
    }

    /**
     * Sent only for GO devices without cached SIM info; its callbacks, unlike the device-name one,
     * do not check which device raised them.
     */
    private void getSimModule()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO;
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = mSelGlobalDevice.getSimModuleInfoJni();

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (null == mGetSimModuleCallback) {
                        mGetSimModuleCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int code)
                            {

                                // Success only marks the task; the SIM data is read later from the
                                // remote manager cache by the finish listener.
                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getSimModule successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int code)
                            {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getSimModule failCallback: ");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int code)
                            {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getSimModule timeoutCallback: ");

                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE,

                            mSelGlobalDevice, mGetSimModuleCallback);
                }
            }
        });
    }

    /**
     * Sent only when system info is not cached, under the GET_VERSION id, so that the listener can
     * read system info afterwards.
     */
    private void getSystemData()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_VERSION;
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = mSelGlobalDevice.remoteGetSystemVersionJni();

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (null == mGetSysCallback) {
                        mGetSysCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int code)
                            {

                                // Marks the version task done; the listener then reads
                                // getSystemInfo, and a null value there still blocks the view
                                // refresh.
                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getSystemData successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int code)
                            {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getSystemData failCallback: ");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int code)
                            {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getSystemData timeoutCallback: ");

                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE,
                            mSelGlobalDevice, mGetSysCallback);
                }
            }
        });
    }

    /**
     * Sent only for non-GO devices; the check order is inverted compared with the other requests,
     * but the outcome is the same: a no-callback code fails the task.
     */
    private void getNetworkData()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_LOCAL;
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = mSelGlobalDevice.remoteGetNetworkInfoJni();

                if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                    if (null == mGetNetworkDataCallback) {
                        mGetNetworkDataCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int code)
                            {

                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getNetworkData successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int code)
                            {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getNetworkData failCallback: ");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int code)
                            {
                                // A timeout is reported as a failure, so the whole batch ends in
                                // showGetInfoFailed.
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(this.getClass().toString(), "getNetworkData timeoutCallback: ");

                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetNetworkDataCallback);
                } else {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                }
            }
        });
    }
}
