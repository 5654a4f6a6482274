/*
 * Loads, shows, compares and test-sends the email alert settings of the currently selected global
 * device. loadEmailData asks the device for its email config and, on the UIHandler success
 * callback, getEmailData reads the cached EmailInfo into the view. setEmailInfo stores a clone as
 * the baseline that isSenderAndRecipientDifferent compares against the live cached object.
 * testEmail opens the device on its own thread and sends the cached settings back through
 * remoteSetEmailCfgJni.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteEmailSettingContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

public class RemoteEmailSettingPresenterImpl implements RemoteEmailSettingContract.presenter
{
    protected Device mSelGlobalDevice;
    protected Channel mSelGlobalChannel;

    private RemoteEmailSettingContract.View mView;

    /**
     * Snapshot set through setEmailInfo; stays null until the view supplies one, in which case the
     * comparison returns false.
     */
    private EmailInfo originalEmailInfo;
    /**
     * The EmailInfo read from the remote manager cache by getEmailData; the check methods below
     * read it.
     */
    private EmailInfo globalEmailInfo;
    private ICallbackDelegate mGetCallback;

    public RemoteEmailSettingPresenterImpl(RemoteEmailSettingContract.View view)
    {
        initData();
        mView = view;
        view.setPresenter(this);
    }

    private void initData()
    {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void getEmailData()
    {
        // Whether the device supports the email interval setting is passed to the view together
        // with the data, so the view can decide whether to show that field.
        boolean isShowEmailInterval = mSelGlobalDevice.getIsSupportEmailIntervalSDK();
        try {
            globalEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
        } catch (Exception e) {
            e.printStackTrace();
            mView.onLoadFailed();
            return;
        }

        if (null == globalEmailInfo) {
            mView.onLoadFailed();
        } else {
            mView.refreshViewAfterGetEmailData(globalEmailInfo, isShowEmailInterval);
        }
    }

    @Override
    public void setEmailInfo(EmailInfo info)
    {
        // A clone, so that later edits made through the object passed in are measured against the
        // values at the time of this call.
        originalEmailInfo = (EmailInfo) info.clone();
    }


    @Override
    public void removeCallBack()
    {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetCallback);
    }

    @Override
    public boolean isEmailInfoNull()
    {
        return null == globalEmailInfo;

    }

    @Override
    public void testEmail(BC_CMD_E bcCmdE)
    {
        if (null == mSelGlobalDevice) {
            Log.e(this.getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            return;
        }

        // Without admin permission the test returns silently and gives the view no feedback.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            return;
        }

        final EmailInfo editData = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
        if (null == editData) {
            Log.e(this.getClass().toString(), "(testEmailInfo) --- editData is null");
        } else {
            mSelGlobalDevice.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // checkDeviceOpen opens the device synchronously inside the posted runnable
                    // and returns false if it did not reach the open state, in which case nothing
                    // is sent.
                    if (checkDeviceOpen(mSelGlobalDevice)) {
                        EmailInfo editEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
                        int smptPort = 0;
                        try {
                            // A missing or non-numeric SMTP port is sent as 0, not treated as an
                            // error.
                            smptPort = Integer.parseInt(editEmailInfo.getSMTPPort());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The cached settings are sent as they are, with true in the flag after
                        // the interval; the result is not passed back to the view here.
                        mSelGlobalDevice.remoteSetEmailCfgJni(editEmailInfo.getIsEnableSSl(),
                                editEmailInfo.getSMTPServer(),
                                smptPort,
                                editEmailInfo.getSenderAddress(),
                                editEmailInfo.getPassword(),
                                editEmailInfo.getRecAdd1(),
                                editEmailInfo.getRecAdd2(),
                                editEmailInfo.getRecAdd3(),
                                editEmailInfo.getAttachType(),
                                editEmailInfo.getInterval(),
                                true, editEmailInfo.getPictureAttachType(),
                                editEmailInfo.getSenderNickname());

                    }
                }
            });
        }
    }

    @Override
    public void loadEmailData()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_EMAIL;
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = mSelGlobalDevice.remoteGetEmailCfgJni();
                // A no-callback code fails at once; otherwise the callback is registered once and
                // reused on later loads.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    Log.d(this.getClass().toString(), "getEmailInfo taskFailed: ");
                    mView.onLoadFailed();
                } else {
                    if (null == mGetCallback) {
                        mGetCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int code)
                            {
                                Log.d(this.getClass().toString(), "getEmailInfo successCallback: ");
                                // A success only means the cache is filled, and getEmailData then
                                // reads it and can still report failure if it is null.
                                getEmailData();
                            }

                            @Override
                            public void failCallback(Object callbackObj, int code)
                            {
                                Log.d(this.getClass().toString(), "getEmailInfo failCallback: ");
                                mView.onLoadFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int code)
                            {
                                Log.d(this.getClass().toString(), "getEmailInfo timeoutCallback: ");
                                mView.onLoadFailed();
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE,
                            mSelGlobalDevice, mGetCallback);

                }
            }
        });

    }

    @Override
    public boolean haveSenderAndRecipient()
    {
        // Needs getEmailData to have loaded globalEmailInfo first. Example: sender "a@x" with
        // recipients "", "b@y", "" gives true; an empty sender gives false whatever the recipients
        // are.
        return !(globalEmailInfo.getSenderAddress().equals(""))
                && (!globalEmailInfo.getRecAdd1().equals("")
                || !globalEmailInfo.getRecAdd2().equals("")
                || !globalEmailInfo.getRecAdd3().equals(""));
    }

    @Override
    public boolean isSenderAndRecipientDifferent()
    {
        EmailInfo beforeInfo = originalEmailInfo;
        EmailInfo afterInfo = globalEmailInfo;
        // Without both a baseline and loaded data, nothing counts as changed.
        if (null == globalEmailInfo || null == originalEmailInfo) {
            return false;
        }
        // The sender counts as changed on any difference, but a recipient only when it changed to
        // a non-empty value. Example: recipient 2 going from "b@y" to "" does not count, while ""
        // to "c@z" does.
        return !beforeInfo.getSenderAddress().equals(afterInfo.getSenderAddress())
                || (!beforeInfo.getRecAdd1().equals(afterInfo.getRecAdd1()) && !afterInfo.getRecAdd1().equals(""))
                || (!beforeInfo.getRecAdd2().equals(afterInfo.getRecAdd2()) && !afterInfo.getRecAdd2().equals(""))
                || (!beforeInfo.getRecAdd3().equals(afterInfo.getRecAdd3()) && !afterInfo.getRecAdd3().equals(""));
    }

    /**
     * Returns true only for a non-null device whose state after openDevice is
     * BC_DEVICE_STATE_OPEN_SUCCEED.
     */
    private boolean checkDeviceOpen(Device mEditDevice)
    {
        boolean result = false;
        if (null != mEditDevice) {
            mEditDevice.openDevice();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ==
                    mEditDevice.getDeviceState()) {
                result = true;
            }
        }
        return result;
    }


}
