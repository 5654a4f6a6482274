/*
 * Screen where the user types a Wi-Fi SSID and password and sends them to the current device.
 * Arguments decide whether the SSID field is shown; when it is hidden, a hint names the network
 * instead. The save button runs setWifiInfo, which checks admin permission, and performSetWifi
 * then sends the command asynchronously. On success the device's cached Wi-Fi info is updated and
 * the screen closes; on failure or timeout the progress stops and a toast appears.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditText;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class InputWifiSSIDFragment extends BCFragment {
    private CommonEditText mTvSsid;
    private CommonEditText mTvPassword;
    private TextView mHint;
    private BCNavigationBar mNav;


    private Device mSelGlobalDevice;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_wifi_ssid_fragment,container,false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = (BCNavigationBar)view.findViewById(R.id.nav);
        mNav.setTitle(R.string.common_password_password_description);
        // Edit mode gives two buttons: the first leaves without saving, the second saves.
        mNav.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWifiInfo();
            }
        });
        mTvSsid = (CommonEditText) view.findViewById(R.id.tv_ssid);
        mTvPassword = (CommonEditText) view.findViewById(R.id.tv_password);
        mHint = (TextView) view.findViewById(R.id.tv_hint);

        mTvPassword.hideLeftImage();
        mTvSsid.hideLeftImage();
        mTvSsid.setHint(R.string.wifi_config_other_dialog_ssid_placeholder);
        mTvPassword.setHint(R.string.wifi_config_other_dialog_password_placeholder);

        Bundle bundle = getArguments();
        if(bundle!=null){
            boolean showSSID= bundle.getBoolean("showSSID");
            String SSID=bundle.getString("SSID");
            bundle.getString("passowrd");
            // The SSID is written into the field even when the field is hidden, so setWifiInfo
            // still sends the network name passed in.
            mTvSsid.setVisibility(showSSID?View.VISIBLE:View.GONE);
            mTvSsid.setText(SSID);
            mHint.setText(String.format(Utility.getResString(R.string.wifi_config_password_dialog_message),SSID));
            // INVISIBLE rather than GONE keeps the hint's space in the layout when the SSID field
            // is shown.
            mHint.setVisibility(showSSID?View.INVISIBLE:View.VISIBLE);
        }
    }

    /**
     * The device is read from GlobalAppManager at save time, not when the view is built. Without
     * admin permission only a toast is shown and nothing is sent.
     */
    private void setWifiInfo() {
        final String ssid = mTvSsid.getText().toString();
        final String psw = mTvPassword.getText().toString();
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
                }
            });
        } else {
            performSetWifi(ssid, psw);
        }
    }

    /**
     * Shows the progress indicator, then posts a command that calls the native set function.
     * onFail handles a failure while sending; the delegate handles the device's reply to the
     * set-Wi-Fi command.
     */
    private void performSetWifi(final String ssid, final String psw) {
        mNav.showProgress();
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteSetWifiInfoJni(ssid, psw);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mNav.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        }, BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // The cached Wi-Fi info is changed in place with the values just sent. The
                // progress indicator is not stopped here because the screen closes.
                BCWifiInfo wifiInfo = mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo();
                wifiInfo.setSSid(ssid);
                wifiInfo.setPassword(psw);
                backToLastFragment();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mNav.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mNav.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        });
    }
    @Override
    public void backToLastFragment() {
        hideSoftInput();
        super.backToLastFragment();
    }
}
