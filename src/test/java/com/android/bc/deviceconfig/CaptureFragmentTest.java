/*
 * Checks that a scanned device code leads to the camera configuration page with that UID, and that
 * going online from there logs the device in. The test builds a QR bitmap from the UID and feeds
 * it to the capture page as a raw frame. It then polls the activity until the configuration
 * fragment appears, reads the UID text, and clicks the online button. It waits for the setup
 * wizard activity to start before checking the device's open state through the global manager.
 */
package com.android.bc.deviceconfig;

import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.openCapture;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.shown;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.startMain;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.toFrame;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.waitForStart;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CaptureFragmentTest {
    private static final String UID = "IPC00SCANNED001";

    @Test
    public void aScannedDeviceCodeAddsAndLogsInTheDevice() throws Exception {
        final MainActivity activity = startMain();
        CaptureFragment capture = openCapture(activity);
        // The 240 sets the bitmap's pixel size; its width and height are passed with the frame
        // below so the decoder reads the buffer with the right layout.
        Bitmap code = EncodeHandler.createQRCode(UID, 240);

        capture.decodeFrame(toFrame(code), code.getWidth(), code.getHeight());
        // Decoding can finish after decodeFrame returns, so the test polls until the configuration
        // fragment is shown instead of reading it at once.
        waitUntil("the code is read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, ConfigCameraFragment.class) != null;
            }
        });
        View config = shown(activity, ConfigCameraFragment.class).getView();
        assertTrue(((TextView) config.findViewById(R.id.uid_text)).getText().toString().contains(UID));

        config.findViewById(R.id.online_button).performClick();
        // The device is checked as open only after the wizard activity has been started, so the
        // login is known to have completed.
        waitForStart(activity, InitDeviceActivity.class);
        assertTrue(GlobalAppManager.getInstance().getDeviceByUID(UID).isDeviceOpen());
    }
}
