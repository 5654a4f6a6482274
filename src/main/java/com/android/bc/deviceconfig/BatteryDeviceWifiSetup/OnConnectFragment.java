/*
 * Shows the screen that asks whether the device was heard connecting, and acts on the answer
 * according to the TYPE integer in its arguments. The "hear" button runs connectSuccess. For
 * TYPE_BASE that simply returns to the bottom fragment; otherwise it takes the device being edited
 * from GlobalAppManager, clears the static Wi-Fi fields of WifiSettingsFragment, and then either
 * opens a known device or hands login to LoginDeviceProcessor. The "not hear" button opens
 * WifiTestHelpDialog, and both the left navigation button and the back key go back one fragment.
 * Arguments must be non-null before the view is created, because initView and connectSuccess read
 * them.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

public class OnConnectFragment extends BCFragment implements View.OnClickListener{

    /**
     * Argument key read by connectSuccess. A missing key reads as 0, and because only TYPE_BASE is
     * tested, 0 takes the same device path as TYPE_WIFI.
     */
    public static final String TYPE = "TYPE";

    public static final int TYPE_WIFI = 1;

    /**
     * The only value connectSuccess checks explicitly; ScanBaseQrCodeFragment supplies it when it
     * receives no TYPE of its own.
     */
    public static final int TYPE_BASE = 2;


    private BCLoadButton mBtnHear;
    private Button mBtnNotHear;
    private BCNavigationBar mNav;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.on_connect_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        initEvent();
    }

    private void initView() {
        ImageView animationImage = (ImageView) getView().findViewById(R.id.im_conn);

        mBtnHear = (BCLoadButton) getView().findViewById(R.id.btn_hear);
        mBtnNotHear = (Button) getView().findViewById(R.id.btn_not_hear);
        mNav = (BCNavigationBar) getView().findViewById(R.id.nav);
        mNav.getRightButton().setVisibility(View.GONE);
        int connType = getArguments().getInt(TYPE);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

    }

    private void initEvent(){
        mNav.getLeftButton().setOnClickListener(this);
        mNav.setDividerVisible(false);
        // The hear button gets its own listener, so the shared onClick only has to tell apart the
        // left navigation button and the not-hear button.
        mBtnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectSuccess();
            }
        });
        mBtnNotHear.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        if(v == mNav.getLeftButton()){
            backToLastFragment();
        }
        if(v == mBtnNotHear){
            new WifiTestHelpDialog(getContext(),this).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        // Returning true marks the back key as handled once navigation back has been requested.
        return true;
    }

    private void connectSuccess(){
        int type = getArguments().getInt(TYPE);
        if(type == TYPE_BASE){
            backToBottomFragment();
        }else {
            // The device under configuration comes from the global manager; when it is null the
            // tap does nothing and this screen stays.
            final Device deviceToConnect = GlobalAppManager.getInstance().getEditDevice();
            if(deviceToConnect != null){
                boolean exist = GlobalAppManager.getInstance().isDeviceExist(deviceToConnect);
                // The SSID and password held statically by WifiSettingsFragment are emptied on
                // both the known-device and the new-device paths.
                WifiSettingsFragment.setWifiSettingSSID("");
                WifiSettingsFragment.setWifiSettingSSIDPassword("");
                hideSoftInput();
                // Known device: when it is not yet open, login type 1 is set and opening starts
                // without waiting. The jump to the bottom fragment happens immediately, whatever
                // the open result.
                if(exist){
                    if(!deviceToConnect.isDeviceOpen()){
                        final int mLoginType = 1;
                        deviceToConnect.setLoginType(mLoginType);
                        deviceToConnect.openDeviceAsync();
                    }

                    backToBottomFragment();
                }else {
                    // New device: LoginDeviceProcessor performs the login. On failure
                    // ConnectFailFragment is pushed; on success this callback does nothing
                    // further.
                    LoginDeviceProcessor.processAfterConfigWifi(this, new LoginDeviceProcessor.Callback() {
                        @Override
                        public void onFinish(boolean isLoginSuc) {
                            if( !isLoginSuc ){
                                //Failed to login device
                                goToSubFragment(new ConnectFailFragment());
                            }
                        }
                    });
                }
            }
        }
    }

}
