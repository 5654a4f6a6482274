/*
 * Tests the battery camera's Wi-Fi setup from the main screen. A QR label is generated for a UID
 * and fed to the scanner as a camera frame; taps then lead through the config, reset, Wi-Fi, QR
 * and connect pages. The QR code the app shows is decoded back with ZXing to check the network
 * name and password it carries. The last tap either starts InitDeviceActivity with the device
 * logged in, or, for a device that never answers, raises a login-failed dialog that ends on the
 * fail page. Each test sets mActivity first, because tapAndShow reads it.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import static com.android.bc.TestApp.type;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.openCapture;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.shown;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.startMain;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.toFrame;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.deviceconfig.ConfigCameraFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BatteryWifiSetupTest {
    /**
     * Used both as the scanned label and as the key for finding the added device afterwards.
     */
    private static final String UID = "BAT00WIFISETUP1";

    private MainActivity mActivity;

    /**
     * Taps the button, waits until a fragment of the next type is shown, then looks it up again
     * and returns its view.
     */
    private View tapAndShow(View button, final Class<? extends Fragment> next) throws Exception {
        button.performClick();
        waitUntil(next.getSimpleName() + " shows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(mActivity, next) != null;
            }
        });
        return shown(mActivity, next).getView();
    }

    /**
     * Each help dialog opens over its page and its close button closes it.
     */
    private void assertHelpDialogCloses(View page, int buttonId) {
        page.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.voice_close).performClick();
        // Checked straight after the click, with no idle in between.
        assertFalse(dialog.isShowing());
    }

    /** Scans the camera's label on the main screen and goes on to the Wi-Fi page. */
    private View openWifiPage(String uid) throws Exception {
        // A 240-pixel QR code holding the UID, decoded by the scanner as if the camera had read
        // it.
        Bitmap label = EncodeHandler.createQRCode(uid, 240);
        openCapture(mActivity).decodeFrame(toFrame(label), label.getWidth(), label.getHeight());
        waitUntil("the code is read", () -> shown(mActivity, ConfigCameraFragment.class) != null);
        View reset = tapAndShow(shown(mActivity, ConfigCameraFragment.class).getView().findViewById(R.id.set_wifi_button),
                ResetDeviceFragment.class);
        return tapAndShow(reset.findViewById(R.id.btn_hear), WifiSettingsFragment.class);
    }

    /**
     * Decodes the QR code shown in the image: ARGB pixels go through ZXing's luminance source,
     * binarizer and reader. It throws when no code is found.
     */
    private static String read(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void theCameraReadsTheWifiFromTheScreenAndIsLoggedIn() throws Exception {
        mActivity = startMain();
        // The same steps as openWifiPage, written out here so the help dialog on the reset page
        // can be checked along the way.
        Bitmap label = EncodeHandler.createQRCode(UID, 240);
        openCapture(mActivity).decodeFrame(toFrame(label), label.getWidth(), label.getHeight());
        waitUntil("the code is read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(mActivity, ConfigCameraFragment.class) != null;
            }
        });

        View config = shown(mActivity, ConfigCameraFragment.class).getView();
        View reset = tapAndShow(config.findViewById(R.id.set_wifi_button), ResetDeviceFragment.class);
        assertHelpDialogCloses(reset, R.id.btn_not_hear);
        View wifi = tapAndShow(reset.findViewById(R.id.btn_hear), WifiSettingsFragment.class);
        // The SSID and password fields each wrap a common edit text, so typing targets edt_common
        // inside each one.
        type(wifi.findViewById(R.id.edt_wifi_ssid), R.id.edt_common, "HomeWifi");
        type(wifi.findViewById(R.id.edt_wifi_password), R.id.edt_common, "wifi&pass");

        View qrPage = tapAndShow(wifi.findViewById(R.id.btn_next), ScanBaseQrCodeFragment.class);
        // Lets the QR page finish the work it posted before the image is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The ampersand in the password comes back escaped as &amp;, so the payload stays valid
        // XML.
        assertEquals("<QR><S>HomeWifi</S><P>wifi&amp;pass</P><C>TUP1</C></QR>",
                read((ImageView) qrPage.findViewById(R.id.im_base_qr)));
        assertHelpDialogCloses(qrPage, R.id.btn_not_hear);
        View onConnect = tapAndShow(qrPage.findViewById(R.id.btn_hear), OnConnectFragment.class);
        assertHelpDialogCloses(onConnect, R.id.btn_not_hear);

        onConnect.findViewById(R.id.btn_hear).performClick();
        // Waits for the setup wizard's start and skips any other activity the app starts first.
        waitForStart(mActivity, InitDeviceActivity.class);
        Device device = GlobalAppManager.getInstance().getDeviceByUID(UID);
        assertTrue(device.isDeviceOpen());
        assertTrue(device.isBatteryDevice());
        // The static SSID is expected to be empty once the flow has finished.
        assertEquals("", WifiSettingsFragment.getWifiSettingSSID());
    }

    @Test
    public void aNetworkNameOfThirtyTwoCharactersIsSentWhole() throws Exception {
        mActivity = startMain();
        View wifi = openWifiPage(UID);
        // A 32-character name; the expected payload below carries it with no characters cut.
        type(wifi.findViewById(R.id.edt_wifi_ssid), R.id.edt_common, "HomeWifi-Upstairs-Living-Room-5G");
        type(wifi.findViewById(R.id.edt_wifi_password), R.id.edt_common, "wifipass1");
        View qrPage = tapAndShow(wifi.findViewById(R.id.btn_next), ScanBaseQrCodeFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<QR><S>HomeWifi-Upstairs-Living-Room-5G</S><P>wifipass1</P><C>TUP1</C></QR>",
                read((ImageView) qrPage.findViewById(R.id.im_base_qr)));
    }

    @Test
    public void aCameraThatNeverComesOnlineEndsOnTheFailPageWhichOffersTheWifiAgain() throws Exception {
        mActivity = TestApp.startApp();
        // A UID whose device never comes online, so the login below times out.
        View wifi = openWifiPage("OFF00WIFISETUP1");
        type(wifi.findViewById(R.id.edt_wifi_ssid), R.id.edt_common, "HomeWifi");
        type(wifi.findViewById(R.id.edt_wifi_password), R.id.edt_common, "wifi&pass");
        View qrPage = tapAndShow(wifi.findViewById(R.id.btn_next), ScanBaseQrCodeFragment.class);
        View onConnect = tapAndShow(qrPage.findViewById(R.id.btn_hear), OnConnectFragment.class);

        // The login gets no answer; once it has waited, retry or cancel is asked, and cancel ends
        // on the fail page.
        onConnect.findViewById(R.id.btn_hear).performClick();
        String failed = mActivity.getString(R.string.common_login_failed_dialog_title);
        // Waits for a showing dialog whose title view is a TextView with the login-failed title.
        // The instanceof check guards the cast while another dialog is on top.
        waitUntil("the login fails", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) instanceof TextView
                && failed.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText()));
        // Answers the retry-or-cancel dialog with cancel.
        TestApp.answerDialog(false);
        View fail = shown(mActivity, ConnectFailFragment.class).getView();
        // Retry on the fail page leads back to the Wi-Fi settings page.
        tapAndShow(fail.findViewById(R.id.btn_retry), WifiSettingsFragment.class);
    }
}
