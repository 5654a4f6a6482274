/*
 * Lets the user tune the sensitivity and the reduce-false-alarm flag of the RF detector held by
 * the current global device, using a vertical seek bar, a value label and a toggle.
 * onActivityCreated reads the detector, maps its sensitivity onto the seek bar and wires the
 * listeners. Dragging only updates the label, while releasing the bar or clicking the toggle calls
 * setRfInfo with both current values. setRfInfo sends the full RF alarm configuration
 * asynchronously and writes the new values into the cached detector only when the device reports
 * success. The pending callback is kept in mCallback so each new request, and onDestroy, can
 * unregister the previous one.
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
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

/**
 * Fragment to adjust the sensitivity value of a PIR device.
 */
public class PirSensitivityValueAdjustFragment extends BCFragment {
    // UI components.
    private BCNavigationBar                        mTitleBar;
    private BCSeekBar                              mSeekBar;
    private RemoteToggleView mReduceFalseAlarmItem;
    private TextView                               mValueTv;
    /**
     * Callback of the latest setRfInfo request; it is replaced on every call and unregistered from
     * UIHandler before replacement and in onDestroy.
     */
    private ICallbackDelegate mCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sensitivity_adjust_layout, container, false);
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
        mReduceFalseAlarmItem = (RemoteToggleView) view.findViewById(R.id.reduce_false_alarm_toggle);
        // Sets up title bar.
        mTitleBar.setTitle(R.string.device_pir_settings_sensitivity_settings_page_title);
        mTitleBar.hideSaveButton();
        // Gets valid data.
        RFDetector rfDetector = getRfDetector();
        // Without a detector the method stops before the seek bar is set up and before
        // setListener, so the seek bar and toggle never send commands.
        if (rfDetector == null) {
            Log.e(getClass().getName(), "(onActivityCreated) --- rfDetector is null");
            return;
        }
        // Inits seek bar.
        mSeekBar.setMax(99);
        // With a max of 99, sensitivity 100 becomes progress 0 and sensitivity 1 becomes progress
        // 99; the label then shows progress + 1, that is 1 and 100.
        int progress = sensitivityToProgress(rfDetector.getSensitivityValue());
        mSeekBar.setProgress(progress);
        mSeekBar.setVertical(true);
        // Sets up listener.
        setListener();
        // Updates items.
        refreshItemBySensitivity(progress + 1);
        // The toggle is filled from the cached detector, which setRfInfo updates only after a
        // successful reply.
        mReduceFalseAlarmItem.setData(R.string.device_pir_settings_sensitivity_settings_page_reduce_false_positives,
                rfDetector.isReduceFalseAlarm(), true);
    }

    /**
     * Inverse of progressToSensitivity: sensitivity 30 gives progress 70, and
     * progressToSensitivity(70) gives 30 back.
     */
    private int sensitivityToProgress(int sensitivity) {
        return 100 - sensitivity;
    }

    private RFDetector getRfDetector() {
        RFDetector rfDetector = null;
        // A null link anywhere in this chain surfaces as a NullPointerException, which is
        // swallowed so callers only need to check for a null result.
        try {
            rfDetector = GlobalAppManager.getInstance().getCurrentGlDevice().getRFDetector();
        } catch (NullPointerException ignore) {
        }
        return rfDetector;
    }

    private void setListener() {
        mReduceFalseAlarmItem.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                // A toggle click resends the whole setting, pairing the new flag with the
                // sensitivity derived from the bar's current position.
                setRfInfo(isToggleOnAfterClick, progressToSensitivity((int) mSeekBar.getProgress()));
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar bCSeekBar, int progress, boolean fromUser) {
                // While dragging only the label changes; no command is sent until the touch ends.
                refreshItemBySensitivity(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar bCSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(BCSeekBar bCSeekBar) {
                int progress = (int) bCSeekBar.getProgress();
                Log.d(getClass().getName(), "fortest (onStopTrackingTouch) --- progress = " + progress);
                refreshItemBySensitivity(progress + 1);
                // Releasing the bar sends the new sensitivity with the toggle's current state,
                // e.g. progress 70 sends sensitivity 30.
                setRfInfo(mReduceFalseAlarmItem.getIsToggleOn(), progressToSensitivity(progress));
            }
        });

        mTitleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private int progressToSensitivity(int progress) {
        return 100 - progress;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        // Drops any pending set callback so it cannot run after the fragment is destroyed.
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mCallback);
        super.onDestroy();
    }

    /**
     * The argument is the displayed value (progress + 1), not the device sensitivity.
     */
    private void refreshItemBySensitivity(int sensitivity) {
        mValueTv.setText(sensitivity + "");
    }

    /**
     * Does nothing when no detector is available. Failures and timeouts have empty handlers, so
     * the cached detector keeps its old values and the controls are not reverted.
     */
    public void setRfInfo(final boolean isReduce, final int senseValue) {
        // Updates rf detector data.
        final RFDetector detector = getRfDetector();
        if (detector == null) {
            return;
        }
        final Device selGlobalDevice = getGlobalSelDevice();

        // Unregisters the callback of any earlier request so only the latest reply updates the
        // detector.
        UIHandler.getInstance().removeCallback(selGlobalDevice, mCallback);
        mCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int param) {
                // The detector is fetched again rather than captured, so the values land on
                // whatever detector the current device holds when the reply arrives.
                getRfDetector().setIsReduceFalseAlarm(isReduce);
                getRfDetector().setSensitivityValue(senseValue);
            }

            @Override
            public void failCallback(Object callbackObj, int param) {

            }

            @Override
            public void timeoutCallback(Object callbackObj, int param) {

            }
        };
        // Posts command to set value.
        selGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Every other RF setting is copied from the cached detector, so only the
                // sensitivity and the reduce-false-alarm flag differ from what is stored locally.
                return selGlobalDevice.remoteSetRfAlarmCfgJni(detector.isCopyTo(),
                        detector.getRfId(),
                        detector.getIsEnable(),
                        detector.getInvalid(),
                        detector.getIsAudioWarning(),
                        detector.getIsSendPush(),
                        detector.getIsSendEmail(),
                        detector.getIsRecord(),
                        detector.getTimeTable(),
                        detector.getSensitivityMode(),
                        senseValue,
                        isReduce);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int errorCode) {

            }

        }, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mCallback);
    }
}
