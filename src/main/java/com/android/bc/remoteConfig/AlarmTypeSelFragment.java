package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

/**
 * What raises a motion alarm on a camera with a PIR sensor: motion alone (usePIR 0) or motion
 * confirmed by the PIR sensor (usePIR 1). A choice is sent at once with the rest of the motion
 * config unchanged, and kept only after the device confirms.
 */
public class AlarmTypeSelFragment extends RemotePositionSelBaseFragment
        implements RemotePositionSelPage.IPositionPageDelegate {

    private static final String TAG = "AlarmTypeSelFragment";
    private static final int MOTION_INDEX = 0;
    private static final int MOTION_WITH_PIR_INDEX = 1;

    private boolean mIsMdWithPir;
    private boolean mPendingIsMdWithPir;

    private final ICallbackDelegate mSetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            getGlobalSelChannel().getChannelRemoteManager().getMDDetector().setUsePIR(mPendingIsMdWithPir ? 1 : 0);
            mIsMdWithPir = mPendingIsMdWithPir;
            setNavProgress(false);
            backToLastFragment();
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            showFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            showFailed();
        }
    };

    public void setIsMdWithPir(boolean isMdWithPir) {
        mIsMdWithPir = isMdWithPir;
    }

    @Override
    public void initViews() {
        super.initViews();
        mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        if (null == mStringList) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }
        mPage.getNavigationBar().setTitle(R.string.motion_config_page_trigger_alarm);
        mStringList.clear();
        mStringList.add(MOTION_INDEX, Utility.getResString(R.string.res_motion));
        mStringList.add(MOTION_WITH_PIR_INDEX, Utility.getResString(R.string.alarm_type_page_motion_and_pir));
        mSelIndex = mIsMdWithPir ? MOTION_WITH_PIR_INDEX : MOTION_INDEX;
        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void listItemClick(View view, int position) {
        final boolean isMdWithPir = position == MOTION_WITH_PIR_INDEX;
        if (isMdWithPir == mIsMdWithPir) {
            return;
        }
        mPage.refreshSel(position);
        final Channel channel = getGlobalSelChannel();
        if (channel == null || channel.getChannelRemoteManager().getMDDetector() == null) {
            showFailed();
            return;
        }
        final Device device = channel.getDevice();
        final int usePir = isMdWithPir ? 1 : 0;
        mPendingIsMdWithPir = isMdWithPir;
        setNavProgress(true);
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                MDetector detector = (MDetector) channel.getChannelRemoteManager().getMDDetector().clone();
                detector.setUsePIR(usePir);
                return channel.remoteSetMotionJni(detector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                showFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, channel, mSetCallback);
    }

    /**
     * The list goes back to the confirmed choice.
     */
    @Override
    protected void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iniData();
            }
        });
        super.showFailed();
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetCallback);
        super.onDestroy();
    }
}
