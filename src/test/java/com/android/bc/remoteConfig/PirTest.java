/*
 * Drives the PIR alarm page of a battery camera and of a recorder through the UI, rereading the RF
 * config after each step with read. For the battery camera the switch is checked off and on, then
 * the value page's slider and switch. For the recorder only the mode page's slider is checked.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.slide;
import static com.android.bc.TestApp.tap;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PIR (RF) alarm: a battery camera's off and on and its sensitivity value, a recorder's
 * sensitivity mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PirTest {

    @Test
    public void pirAlarmOffAndOnAndItsSensitivityValue() throws Exception {
        MainActivity main = openSettings("BAT0PIR00001");
        Device device = device("BAT0PIR00001");
        tap(main, R.id.pir_alarm_item_layout);
        shown(main, RFFragment.class);
        tap(main, R.id.im_remote_toggle);
        // No wait is needed after the tap, because read fetches the config and blocks until the
        // device answers.
        assertFalse(read(device).getIsEnable());
        tap(main, R.id.im_remote_toggle);
        assertTrue(read(device).getIsEnable());

        // Its PIR is of version 4, which sets the sensitivity by value.
        tap(main, R.id.sensitivity_value_item);
        shown(main, PirSensitivityValueAdjustFragment.class);
        slide(main, R.id.seek_bar, 30);
        tap(main, R.id.im_remote_toggle);
        RFDetector detector = read(device);
        // Sliding to 30 is expected to store a sensitivity value of 70, and the page's switch to
        // turn on reduce false alarm.
        assertEquals(70, detector.getSensitivityValue());
        assertTrue(detector.isReduceFalseAlarm());
    }

    @Test
    public void aRecordersOlderPirSetsTheSensitivityMode() throws Exception {
        MainActivity main = openSettings("NVRRF0PIR001");
        Device device = device("NVRRF0PIR001");
        tap(main, R.id.pir_alarm_item_layout);
        shown(main, RFFragment.class);
        tap(main, R.id.sensitivity_value_item);
        shown(main, PirSensitivityModeFragment.class);
        slide(main, R.id.seek_bar, 90);
        // Sliding to 90 on the mode page is expected to store mode 2.
        assertEquals(2, read(device).getSensitivityMode());
    }

    /**
     * Reruns the app's RF get call for index 0 and returns the detector the Device holds
     * afterwards.
     */
    private static RFDetector read(Device device) throws Exception {
        fetch(device, BC_CMD_E.E_BC_CMD_GET_RF_CFG, device, () -> device.remoteGetRfAlarmCfgJni(0));
        return device.getRFDetector();
    }
}
