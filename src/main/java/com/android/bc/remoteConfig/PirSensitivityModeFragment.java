/*
 * Lets the user pick a low, mid or high PIR sensitivity on a vertical seek bar and sends the
 * choice to the current device's RF detector. onActivityCreated sets the bar from the detector's
 * stored mode. While the bar is dragged, the label follows it. On release the bar snaps to the
 * mode's position and setRfInfo sends the full detector configuration with the new mode. The
 * callback for that request is kept in mCallback so it can be unregistered before a new one is
 * made and when the fragment is destroyed.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

public class PirSensitivityModeFragment extends BCFragment {

    private BCNavigationBar mTitleBar;
    private BCSeekBar mSeekBar;
    private TextView mValueTv;

    /**
     * Callback of the most recent set request. It is removed from UIHandler before it is replaced
     * and in onDestroy.
     */
    private ICallbackDelegate mCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sensitivity_mode_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mTitleBar = (BCNavigationBar) view.findViewById(R.id.navigator);
        mValueTv = (TextView) view.findViewById(R.id.sensitivity_value);
        mSeekBar = (BCSeekBar) view.findViewById(R.id.seek_bar);
        mSeekBar.setIsMagnifyWhenTouched(false);
        mSeekBar.setUnpressedRollerHeight((int) Utility.dip2px(30));
        mSeekBar.setRollerStyle(1);
        mTitleBar.setTitle(R.string.device_pir_settings_sensitivity_settings_page_title);
        mTitleBar.hideSaveButton();

        RFDetector rfDetector = getRfDetector();
        // With no detector the bar keeps its defaults and gets no listener, so nothing is ever
        // sent.
        if (rfDetector == null) {
            Log.e(getClass().getName(),"(onActivityCreated) --- rfDetector is null");
        } else {
            // With a maximum of 99, the modes map to positions 0, 49 (99 / 2f truncated) and 99.
            // An unknown mode leaves the bar at 0.
            mSeekBar.setMax(99L);
            int progress = 0;
            switch (rfDetector.getSensitivityMode()) {
                /* low */
                case 0: {
                    progress = 0;
                    break;
                }
                /* mid */
                case 1: {
                    progress = (int) (mSeekBar.getMaxProgress() / 2f);
                    break;
                }
                /* high */
                case 2: {
                    progress = (int) mSeekBar.getMaxProgress();
                    break;
                }
                default:
                    break;
            }
            mSeekBar.setProgress(progress);
            mSeekBar.setVertical(true);
            setListener();
            refreshItemBySensitivity(rfDetector.getSensitivityMode());
        }
    }

    /**
     * Returns null when there is no current device. The NullPointerException from the chained call
     * is caught for that case.
     */
    private RFDetector getRfDetector() {
        RFDetector detector = null;
        try {
            detector = GlobalAppManager.getInstance().
                    getCurrentGlDevice().getRFDetector();
        } catch (NullPointerException npe) {
            // no current device: detector stays null
        }
        return detector;
    }

    private void setListener() {
        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                // Positions 0 to 33 give low (0), 67 to 99 give high (2), and everything else
                // gives mid (1). For example, 50 gives mid and 70 gives high. Only the label is
                // updated while dragging.
                int senseMode = progress > 66 && progress < 100 ? 2 :
                        progress >= 0 && progress <= 33? 0 : 1;
                refreshItemBySensitivity(senseMode);
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                int progress = (int) seekBar.getProgress();
                Log.d(getClass().getName(),"fortest (onStopTrackingTouch) --- progress = " + progress);
                int senseMode = progress > 66 && progress < 100 ? 2 :
                        progress >= 0 && progress <= 33? 0 : 1;
                // Snaps to the mode's fixed position: 0, 49 (integer division of 99) or 99.
                // Because of this, the saved sensitivity is one of three modes, not a free value.
                float finalProgress = 0;
                switch (senseMode) {
                    case 0:
                        finalProgress = 0f;
                        break;
                    case 1:
                        finalProgress = (int) mSeekBar.getMaxProgress() / 2;
                        break;
                    case 2:
                    default:
                        finalProgress = mSeekBar.getMaxProgress();
                }
                refreshItemBySensitivity(senseMode);
                mSeekBar.setProgress((int) finalProgress);
                // A request is sent on every release, even when the mode has not changed.
                setRfInfo(senseMode);
            }
        });

        mTitleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(),mCallback);
        super.onDestroy();
    }

    /**
     * Any mode other than 0, 1 or 2 shows the high label.
     */
    private void refreshItemBySensitivity(int mode) {
        int modeRes = R.string.alarm_settings_page_sensitivity_high;
        switch (mode) {
            /* low */
            case 0:
                modeRes = R.string.alarm_settings_page_sensitivity_low;
                break;
            /* mid */
            case 1:
                modeRes = R.string.alarm_settings_page_sensitivity_mid;
                break;
            /* high */
            case 2:
                modeRes = R.string.alarm_settings_page_sensitivity_high;
                break;
            default:
                break;
        }

        mValueTv.setText(modeRes);
    }

    /**
     * Re-reads the detector, resends all of its current settings with only the sensitivity mode
     * replaced, and writes the mode into the local detector only on success. Failure and timeout
     * leave the local mode unchanged, so the bar can show a mode the device did not accept until
     * the page is rebuilt. Removing the previous callback first means an earlier request's result
     * no longer reaches this fragment once a new one is sent.
     */
    public void setRfInfo(final  int senseMode) {
        final RFDetector detector = getRfDetector();
        if (detector != null) {
            final Device selGlobalDevice = getGlobalSelDevice();

            UIHandler.getInstance().removeCallback(selGlobalDevice, mCallback);
            mCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object obj, int rep) {
                    Log.d(getClass().getName(),"fortest (successCallback) --- senseMode = " + senseMode);
                    // Looks the detector up again instead of using the captured one, so the new
                    // mode goes to whichever detector the current device holds when the reply
                    // arrives.
                    getRfDetector().setSensitivityMode(senseMode);
                }

                @Override
                public void failCallback(Object obj, int rep) {

                }

                @Override
                public void timeoutCallback(Object obj, int rep) {

                }
            };
            selGlobalDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return selGlobalDevice.remoteSetRfAlarmCfgJni(
                            detector.isCopyTo(),
                            detector.getRfId(),
                            detector.getIsEnable(),
                            detector.getInvalid(),
                            detector.getIsAudioWarning(),
                            detector.getIsSendPush(),
                            detector.getIsSendEmail(),
                            detector.getIsRecord(),
                            detector.getTimeTable(),
                            senseMode,
                            detector.getSensitivityValue(),
                            detector.isReduceFalseAlarm()
                    );
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {

                }
            }, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mCallback);
        }
    }

}
