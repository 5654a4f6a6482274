/*
 * Fetches a base's bind info in one request and reports the outcome to a caller-supplied delegate.
 * remoteGetBindInfo opens the device asynchronously and, once it is open, sends the query on the
 * device's queue. It then registers bindInfoCallbackDelegate with UIHandler for the reply, and
 * removeCallBack unregisters that same object. The delegate field must be set before the request,
 * since every path calls it without a null check.
 */
package com.android.bc.account.view;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class BaseBindInfoRequest {
    private Device mSelDevice;
    private BaseBindInfoList baseBindInfo;

    public BaseBindInfoRequestDelegate delegate;
    private ICallbackDelegate bindInfoCallbackDelegate;

    public BaseBindInfoRequest(Device selDevice) {
        this.mSelDevice = selDevice;
        // The callback is built once per instance, so removeCallBack unregisters the same object
        // that was registered.
        if (bindInfoCallbackDelegate == null) {
            bindInfoCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "BaseBindInfoRequest successCallback: ");
                    delegate.onGetBaseBindInfoSuccess();
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "BaseBindInfoRequest failCallback: ");
                    delegate.onGetBaseBindInfoFailed();
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "BaseBindInfoRequest timeoutCallback: ");
                    delegate.onGetBaseBindInfoFailed();
                }
            };
        }
    }

    public void remoteGetBindInfo() {
        // With no device, only a log line is written and the delegate is never called, so a caller
        // waiting on it gets no answer.
        if (mSelDevice == null) {
            Log.d(getClass().toString(), "mSelDevice is null: ");
        } else {
            if (mSelDevice.getDeviceRemoteManager() == null) {
                mSelDevice.setDeviceRemoteManager(new DeviceRemoteManager());
            }

            // An open error and a wrong password both end in onGetBaseBindInfoFailed, so the
            // delegate cannot tell them apart from a failed or timed-out query.
            mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    Log.d(getClass().toString(), "onSuccess: ");
                    mSelDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            int ret = mSelDevice.remoteGetBindInfo();
                            Log.d(getClass().toString(), "send remoteGetBindInfo ");
                            // A send result that expects no callback is reported at once.
                            // Otherwise the reply arrives through UIHandler, keyed by the command
                            // and this device.
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                delegate.onGetBaseBindInfoFailed();
                                Log.d(getClass().toString(), "send error remoteGetBindInfo ");
                            } else {
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO,
                                        mSelDevice,
                                        bindInfoCallbackDelegate);
                            }
                        }
                    });
                }

                @Override
                public void onError(int ret) {
                    Log.d(getClass().toString(), "onError: ");
                    delegate.onGetBaseBindInfoFailed();
                }

                @Override
                public void onWrongPassword() {
                    Log.d(getClass().toString(), "onWrongPassword: ");
                    delegate.onGetBaseBindInfoFailed();
                }
            });
        }
    }

    public void removeCallBack() {
        // Removes this device's reply callback, so later replies no longer reach the delegate
        // through it.
        UIHandler.getInstance().removeCallback(mSelDevice, bindInfoCallbackDelegate);
    }


    public interface BaseBindInfoRequestDelegate {
        public void onGetBaseBindInfoSuccess();

        public void onGetBaseBindInfoFailed();
    }
}
