package com.android.bc.deviceconfig.BatteryInfo;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceconfig.BatteryStatisticsFragment;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;

/**
 * Battery page of a cellular (GO) camera. The settings page shows nothing of its battery, so this
 * page asks the camera for its battery state itself, beside the daily statistics.
 */
public class GoBatteryInfoFragment extends BatteryStatisticsFragment {

    private final ICallbackDelegate mBatteryInfoCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            if (isAdded()) {
                showState();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
        }
    };

    @Override
    protected void callGetDataOnEnterPage() {
        super.callGetDataOnEnterPage();
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (mSelGlobalDevice.openDevice()) {
                    UIHandler.getInstance().addCallback(BC_CMD_E.BATTERY_INFO_CHANGE, mChannel, mBatteryInfoCallback);
                    mChannel.requestBatteryInfo();
                }
            }
        });
    }

    /** The state as the camera last reported it. */
    @Override
    protected void showState() {
        int percent = mChannel.getBatteryPercent();
        mPercentTv.setText(percent < 0 ? "" : percent + "%");
        mStateTv.setText(getChargeText(mChannel.mIsCharging, mChannel.getBatteryPluginType()));
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(mChannel, mBatteryInfoCallback);
        super.removeCallbacksOnDestroy();
    }
}
