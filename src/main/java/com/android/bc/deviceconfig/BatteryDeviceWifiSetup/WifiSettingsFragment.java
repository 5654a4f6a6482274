/*
 * Collects a Wi-Fi SSID and password for a device being set up. It packs them, with the last four
 * characters of the edited device's UID, into an XML string handed to ScanBaseQrCodeFragment as
 * QR_CODE_STRING. The SSID field is filled from the phone's current Wi-Fi network whenever
 * updateSSid runs: after the location permission grant, on return from the location settings
 * screen, and on each connectivity broadcast while the receiver is registered. Typed values live
 * in two static fields that outlast the view: onFragmentInVisible writes the field text into them
 * and onFragmentVisible copies them back. findViews has to run before setListener and before the
 * fragment becomes visible, since both use the views and the receiver it assigns.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class WifiSettingsFragment extends BCFragment
{
    /**
     * Returned by getClassName and used as the log tag.
     */
    private static final String TAG ="SmartConfigFragment";
    /**
     * Request code for the location settings screen; onActivityResult matches it to refresh the
     * SSID.
     */
    public static final int GPS_REQUEST_CODE = 2;

    // --------------- ---------------------------- ---------------
    // --------------- View Controllers Declaration ---------------
    // --------------- ---------------------------- ---------------
    private BCNavigationBar mBCNavigationBar;
    private Button          mBackButton;

    private View            containerSSID;
    private View            containerPwd;

    private EditText        mEdtSSID;
    private ImageView       mGoChangeWifiImage;

    private View            mEdtBottomLineSSID;
    private View            mEdtBottomLinePwd;

    private EditText        mEdtPwd;
    private ImageView       mPasswordEyeImage;

    private BCLoadButton    mBtnNext;
    /**
     * Created in findViews, registered in onFragmentVisible and unregistered in
     * onFragmentInVisible, so broadcasts reach it only between those two calls.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Static, so one SSID/password pair is shared by every instance and survives the view being
     * rebuilt; updateSSid clears the stored password when the current network differs from this
     * SSID.
     */
    private static String       mWifiSettingSSID           = "";
    private static String       mWifiSettingSSIDPassword   = "";

    // ---------------------- ----------------------
    // ------------ Fragment re-override ------------
    // ---------------------- ----------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wifi_cfg_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews comes first because setListener attaches handlers to the views and buttons it
        // assigns.
        findViews();
        setListener();
        // Only on API levels above 27 and while on Wi-Fi does the screen make permission request
        // code 3. When requestPermission returns true the location toggle is checked at once;
        // otherwise the follow-up arrives through onRequestPermissionsResult. Any exception from
        // the request is swallowed, leaving the fields as restored from the static values.
        if (Build.VERSION.SDK_INT > 27
                && GlobalApplication.getInstance().getNetworkType() ==
                BC_NET_TYPE.BCSDK_NET_TYPE_WIFI) {
            try {
                boolean isEnable = PermissionUtils.requestPermission(this,
                        3,null);
                if (isEnable) {
                    checkGPSToggle();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prompts only when isLocationEnabled reports false; Enable opens the system location screen
     * through openLocationSwitch, and Cancel just closes the dialog.
     */
    private void checkGPSToggle() {
        if (!isLocationEnabled()) {
            new AlertDialog.Builder(getActivity())
                .setMessage("Enable location service to access WiFi info.")
                .setPositiveButton(R.string.common_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            openLocationSwitch();
                        }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .create()
                .show();
        }
    }

    private void openLocationSwitch() {
        Intent cmd = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started for a result so that onActivityResult can refresh the SSID once the user comes
        // back.
        startActivityForResult(cmd, GPS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result code is not checked: any return from the location screen triggers a refresh,
        // and updateSSid changes nothing when no Wi-Fi name is available.
        if (requestCode == GPS_REQUEST_CODE) {
            updateSSid();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions,
                grantResults, new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // Code 3 matches the request made in onActivityCreated; after the grant
                        // the location prompt is checked and the SSID is read, while a denial
                        // leaves the fields as they are.
                        if(requestCode == 3) {
                            checkGPSToggle();
                            updateSSid();
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {

                    }
                });
    }

    /**
     * Returns false when the fragment has no activity or the setting cannot be read. From API 27
     * it compares LOCATION_MODE with LOCATION_MODE_OFF; below that any non-empty
     * LOCATION_PROVIDERS_ALLOWED list counts as enabled, so a value such as gps gives true and an
     * empty or null one gives false.
     */
    public boolean isLocationEnabled() {
        boolean ret = false;
        FragmentActivity activity = getActivity();
        if (null == activity) {
            Log.e(this.getClass().getName(), "(isLocationEnabled) --- activity is null");
        } else {
            if (Build.VERSION.SDK_INT >= 27) {
                try {
                    ret = Settings.Secure.getInt(activity.getContentResolver(),
                            Settings.Secure.LOCATION_MODE)
                            != Settings.Secure.LOCATION_MODE_OFF;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                String locationProviders = Settings.Secure.getString(
                        activity.getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                ret = !TextUtils.isEmpty(locationProviders);
            }
        }
        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A third of the display height goes to controlKeyboardLayout together with the root view
        // and the card; a display 1920 pixels high gives 640.
        int windowHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()/3;
        Utility.controlKeyboardLayout(view, view.findViewById(R.id.card), windowHeight);
    }

    @Override
    protected void onFragmentVisible()
    {
        try
        {
            // Registration errors are printed and ignored so the fields are still restored below.
            getActivity().registerReceiver(mNetworkChangeReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Restores the values saved by the last onFragmentInVisible or set by updateSSid, then
        // focuses the SSID field with the cursor after its last character.
        String glSsid     = WifiSettingsFragment
                .this.getWifiSettingSSID();
        String glPassword = WifiSettingsFragment
                .this.getWifiSettingSSIDPassword();
        mEdtSSID.setText(glSsid);
        mEdtSSID.setSelection(mEdtSSID.length());
        mEdtSSID.requestFocus();
        mEdtPwd.setText(glPassword);

        super.onFragmentVisible();
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    protected void onFragmentInVisible()
    {
        hideSoftInput();
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it keeps the save below from being skipped.
            getActivity().unregisterReceiver(mNetworkChangeReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Saves whatever is typed, even empty text, so a later onFragmentVisible or updateSSid
        // sees the user's edits rather than older values.
        String ssid     = mEdtSSID.getText().toString();
        String password = mEdtPwd.getText().toString();
        setWifiSettingSSID(ssid);
        setWifiSettingSSIDPassword(password);

        super.onFragmentInVisible();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public static String getClassName()
    {
        return TAG;
    }

    // ---------------------- ----------------------
    // --------------- Link UI ---------------
    // ---------------------- ----------------------
    private void findViews()
    {
        mBCNavigationBar     = (BCNavigationBar)getView().findViewById(R.id.wifi_config_navigation_bar);
        mBCNavigationBar.setDividerVisible(false);
        mBackButton          = mBCNavigationBar.getLeftButton();

        mBtnNext             = (BCLoadButton)   getView().findViewById(R.id.btn_next);
        containerSSID        = getView().findViewById(R.id.edt_wifi_ssid);
        containerPwd         = getView().findViewById(R.id.edt_wifi_password);
        // initEditText assigns mEdtSSID and mEdtPwd from the two container views, so it must run
        // before the hint and filter setup that follows.
        initEditText();

        mEdtSSID.setHint(getResources().getString(R.string.smart_config_wifi_settings_page_ssid_placeholder));
        // SSID input is capped at 32 characters. The password cap of 64 matches the longest WPA
        // passphrase in hex form.
        mEdtSSID.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mEdtPwd.setHint(getResources().getString(R.string.smart_config_wifi_settings_page_password_placeholder));
        mEdtPwd.setSelected(true);
        mEdtPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The navigation bar is looked up again here only to hide its right button.
        mBCNavigationBar   = (BCNavigationBar) getView().findViewById(R.id.wifi_config_navigation_bar);
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        // Network change
        mNetworkChangeReceiver = new NetworkChangeReceiver();

    }


    /**
     * Set style of custom edittext
     */
    private void initEditText(){

        // Both containers hold the same edit layout, so edt_common, edt_bottom_line, im_left,
        // im_password and im_delete are resolved inside each container. The im_password slot
        // becomes the network picker in the SSID row and the visibility toggle in the password
        // row.
        mEdtSSID = (EditText) containerSSID.findViewById(R.id.edt_common);
        mEdtBottomLineSSID = containerSSID.findViewById(R.id.edt_bottom_line);
        // The SSID underline starts in the focused colour; the focus listeners then switch each
        // underline between blue_line and shape_line_e1.
        mEdtBottomLineSSID.setBackgroundColor(Utility.getResColor(R.color.blue_line));

        mEdtSSID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEdtBottomLineSSID.setBackgroundColor(hasFocus ? Utility.getResColor(R.color.blue_line) : Utility.getResColor(R.color.shape_line_e1));
            }
        });

        mEdtPwd = (EditText) containerPwd.findViewById(R.id.edt_common);
        mEdtBottomLinePwd = containerPwd.findViewById(R.id.edt_bottom_line);
        mEdtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEdtBottomLinePwd.setBackgroundColor(hasFocus ? Utility.getResColor(R.color.blue_line) : Utility.getResColor(R.color.shape_line_e1));
            }
        });
        mEdtPwd.setTextColor(Utility.getResColor(R.color.gray_text));
        mEdtSSID.setTextColor(Utility.getResColor(R.color.gray_text));

        ImageView left2SSID = (ImageView) containerSSID.findViewById(R.id.im_left);
        left2SSID.setImageResource(R.drawable.inputwifi_wifi);


        mGoChangeWifiImage = (ImageView) containerSSID.findViewById(R.id.im_password);
        mGoChangeWifiImage.setImageResource(R.drawable.inputwifi_androidlist);

        ImageView right2SSID = (ImageView) containerSSID.findViewById(R.id.im_delete);
        right2SSID.setImageResource(R.drawable.edit_delete_d);
        right2SSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the field; the static SSID keeps its value until onFragmentInVisible
                // or updateSSid writes it.
                mEdtSSID.setText("");
            }
        });

        ImageView left2Pwd = (ImageView) containerPwd.findViewById(R.id.im_left);
        left2Pwd.setImageResource(R.drawable.edit_password_d);

        mPasswordEyeImage = (ImageView) containerPwd.findViewById(R.id.im_password);
        mPasswordEyeImage.setImageResource(R.drawable.edittext_password_selector);

        ImageView right2Pwd = (ImageView) containerPwd.findViewById(R.id.im_delete);
        // The password row gets no clear button.
        right2Pwd.setVisibility(View.GONE);

    }

    /**
     * Wires the back button, the password visibility toggle, Next and the network picker, all of
     * which findViews and initEditText must have assigned.
     */
    private void setListener()
    {
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backToLastFragment();
            }
        });

        mPasswordEyeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state tracks whether the password is shown: selected means
                // plain text, unselected means masked.
                if (mPasswordEyeImage.isSelected()) {
                    mPasswordEyeImage.setSelected(false);
                    mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mPasswordEyeImage.setSelected(true);
                    mEdtPwd.setTransformationMethod(null);
                }
                // Puts the cursor after the last character once the display mode has changed.
                mEdtPwd.setSelection(mEdtPwd.getText().length());
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ssid = mEdtSSID.getText().toString();
                String password = mEdtPwd.getText().toString();
                // Only the SSID is required; an empty password still yields a payload with an
                // empty P element. The bundle carries TYPE 1 and the XML under QR_CODE_STRING.
                if (ssid!=null&&!TextUtils.isEmpty(ssid)) {
                    String qrCodeString = generateScanCodeString(ssid, password);
                    Bundle qrBundle = new Bundle();
                    qrBundle.putInt("TYPE", 1);
                    qrBundle.putString("QR_CODE_STRING", qrCodeString);
                    ScanBaseQrCodeFragment fragment = new ScanBaseQrCodeFragment();
                    fragment.setArguments(qrBundle);
                    goToSubFragment(fragment);
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BCToast.showToast(getContext(),R.string.smart_config_wifi_settings_page_ssid_cannot_empty_tip);
                        }
                    });
                }
            }
        });

        mGoChangeWifiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens the system Wi-Fi settings; a network change made there reaches
                // updateSSid through the connectivity receiver while it is registered.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.smart_config_wifi_settings_page_set_other_wifi_dialog_title)
                        .setMessage(R.string.smart_config_wifi_settings_page_set_other_wifi_dialog_message)
                        .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }
        });

    }

    /**
     * Builds the payload as XML. For example, SSID "home", password "pw" and a UID ending in
     * "AB12" give <QR><S>home</S><P>pw</P><C>AB12</C></QR>. The serializer escapes markup
     * characters, so "&" arrives as "&amp;". Returns null for null input and "" if encoding
     * throws.
     */
    private String generateScanCodeString(String eSsid, String password) {
        String qrCodeString = null;
        if (null == eSsid || null == password) {
            Log.e(TAG, "(generateScanCode) --- is null");
        } else {
            qrCodeString = "";
            try {
                // Encode
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlSerializer serializer = factory.newSerializer();
                StringWriter stringWriter = new StringWriter();

                serializer.setOutput(stringWriter);
                // startDocument writes an XML declaration ahead of the root tag; the substring at
                // the end of the method cuts it off.
                serializer.startDocument("UTF-8", true);

                serializer.startTag(null, "QR");
                {
                    serializer.startTag(null, "S");
                    serializer.text(eSsid);
                    serializer.endTag(null, "S");

                    serializer.startTag(null, "P");
                    serializer.text(password);
                    serializer.endTag(null, "P");

                    serializer.startTag(null, "C");
                    // Only the last four characters of the edited device's UID go into C; a UID
                    // shorter than four characters throws in substring, and the catch leaves the
                    // result as the empty string.
                    String deviceUid = GlobalAppManager.getInstance().getEditDevice().getDeviceUid();
                    int length = deviceUid.length();
                    String last4letters = deviceUid.substring(length-4, length);
                    serializer.text(last4letters);
                    serializer.endTag(null, "C");
                }
                serializer.endTag(null, "QR");

                serializer.endDocument();

                qrCodeString = stringWriter.toString();

                // Text inside the tags is escaped and the declaration holds no such tag, so the
                // first literal <QR> found is the root tag.
                String tmpStr1 = "<QR>";
                int index = qrCodeString.indexOf(tmpStr1);
                qrCodeString = qrCodeString.substring(index, qrCodeString.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return qrCodeString;
    }

    /**
     * Reads the current Wi-Fi name and, when one is available, fills both fields. If it differs
     * from the stored SSID, the stored pair becomes the new name with an empty password; if it
     * matches, the stored password is reused. Example: with home/pw stored, a phone now on office
     * gives office and an empty password, while staying on home gives home and pw. A null or empty
     * name leaves the fields and the static values untouched.
     */
    private void updateSSid() {
        if (mEdtSSID == null) {
            Log.e(TAG, "(onReceive) ---mEdtSSID is null");
        } else {
            String wifiSsid = NetworkUtil.getWifiName();
            if ((wifiSsid != null && !TextUtils.isEmpty(wifiSsid))) {
                Log.d(TAG, "(onReceive) ---mEdtSSID.setText(wifiSsid) "+ wifiSsid);

                String glSsid     = WifiSettingsFragment
                        .this.getWifiSettingSSID();
                String password;
                if (glSsid == null || !glSsid.equals(wifiSsid)) {
                    password     = "";
                    setWifiSettingSSID(wifiSsid);
                    setWifiSettingSSIDPassword(password);
                } else {
                    password     = WifiSettingsFragment
                            .this.getWifiSettingSSIDPassword();
                }
                mEdtSSID.setText(wifiSsid);
                mEdtSSID.setSelection(mEdtSSID.length());
                mEdtPwd.setText(password);
            }
        }
    }

    /**
     * Calls updateSSid for every broadcast it receives, without reading the intent's contents.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateSSid();
        }
    }

    public static String getWifiSettingSSID() {
        return mWifiSettingSSID;
    }

    /**
     * Also called by updateSSid, which is how a newly joined network replaces the saved SSID.
     */
    public static void setWifiSettingSSID(String wifiSettingSSID) {
        WifiSettingsFragment.mWifiSettingSSID = wifiSettingSSID;
    }

    public static String getWifiSettingSSIDPassword() {
        return mWifiSettingSSIDPassword;
    }

    public static void setWifiSettingSSIDPassword(String wifiSettingSSIDPassword) {
        WifiSettingsFragment.mWifiSettingSSIDPassword = wifiSettingSSIDPassword;
    }
}
