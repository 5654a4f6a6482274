/*
 * Checks device login against the users the device itself holds. A recorder logs in with four
 * channels and admin rights, and its admin password is then changed through a user-config command.
 * Reopening with the old password gives a password error. While the device is in that state, a
 * posted request fails with that state and no page callback. Setting the new password on the
 * Device lets the next open succeed.
 */
package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.TestApp;
import com.android.bc.TestApp.Answers;
import com.android.bc.TestApp.Command;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void logsInAgainstTheDevicesOwnUsers() throws Exception {
        final Device recorder = TestApp.addDevice("NVR00LOGIN0001");
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, recorder.getDeviceState());
        assertEquals(4, recorder.getChannelCount());
        assertTrue(recorder.getHasAdminPermission());

        // The admin password is changed on the device; this phone still holds the old one.
        final Answers page = new Answers();
        // The change is posted like a settings page would post it, and the test waits for the
        // page's answer before closing, so the new password is in place on the device.
        recorder.postAsync(new Command(() -> recorder.setUserCfgJni(new String[]{"admin"}, new String[]{"s3cret"},
                new int[]{3}, new int[]{1})), BC_CMD_E.E_BC_CMD_SET_USERCFG, page);
        TestApp.waitUntil("the change", () -> !page.calls.isEmpty());
        // Closing first makes TestApp.open perform a fresh login with the old password that the
        // Device still holds.
        recorder.closeDeviceAsync();
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, TestApp.open(recorder));

        // A request can't be sent then: the screen hears of it with the reason.
        final Answers refused = new Answers();
        final Command get = new Command(recorder::remoteGetHddJni);
        recorder.postAsync(get, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, refused);
        // failState is set on the Command when the request cannot be sent; in that case the page's
        // Answers gets no call.
        TestApp.waitUntil("the refusal", () -> get.failState != null);
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, get.failState);
        assertTrue(refused.calls.isEmpty());

        recorder.setPassword("s3cret");
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, TestApp.open(recorder));
    }
}
