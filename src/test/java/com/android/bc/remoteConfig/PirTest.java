package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.slide;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.TestApp;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PIR (RF) alarm of a battery camera: off and on, its sensitivity mode and its value.
 */
@RunWith(RobolectricTestRunner.class)
public class PirTest {

    @Test
    public void pirAlarmOffSensitivityModeAndValue() throws Exception {
        MainActivity main = openSettings("BAT0PIR00001");
        Device device = device("BAT0PIR00001");
        tap(main, R.id.pir_alarm_item_layout);
        shown(main, RFFragment.class);
        tap(main, R.id.im_remote_toggle);
        assertFalse(read(device).getIsEnable());
        tap(main, R.id.im_remote_toggle);
        assertTrue(read(device).getIsEnable());

        tap(main, R.id.sensitivity_value_item);
        shown(main, PirSensitivityModeFragment.class);
        slide(main, R.id.seek_bar, 90);
        assertEquals(2, read(device).getSensitivityMode());

        // The value page is for newer PIR versions, which no simulated camera has; opened as the
        // row does for them.
        TestApp.back(main);
        ((BCFragment) top(main)).goToSubFragment(new PirSensitivityValueAdjustFragment());
        shown(main, PirSensitivityValueAdjustFragment.class);
        slide(main, R.id.seek_bar, 30);
        tap(main, R.id.im_remote_toggle);
        RFDetector detector = read(device);
        assertEquals(70, detector.getSensitivityValue());
        assertTrue(detector.isReduceFalseAlarm());
    }

    private static RFDetector read(Device device) throws Exception {
        fetch(device, BC_CMD_E.E_BC_CMD_GET_RF_CFG, device, () -> device.remoteGetRfAlarmCfgJni(0));
        return device.getRFDetector();
    }
}
