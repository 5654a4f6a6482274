package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup wizard of a new device (the "DEVICE_OBJ" extra): a password of the user's own in place
 * of the default one, the Wi-Fi the device joins if it has Wi-Fi, then the finish page. Each step
 * is pushed over the last, so back returns a step; the last step's next closes the wizard.
 */
public class InitDeviceActivity extends BaseActivity {
    private static final String TAG = "InitDeviceActivity";
    public static final String DEVICE_OBJ = "DEVICE_OBJ";

    private final List<Fragment> mSteps = new ArrayList<>();
    private int mCurrentStep = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_device_activity);
        Device device = getSetupDevice();
        if (device == null) {
            Log.e(TAG, "(onCreate) --- no device to set up");
            finish();
            return;
        }
        InitStepRootFragment.mSelDevice = device;
        buildSteps(device);
        // Step n (from 0) sits on n back stack entries, so going back a step is counted too.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mCurrentStep = getSupportFragmentManager().getBackStackEntryCount();
            }
        });
        if (savedInstanceState == null) {
            goNextStep();
        } else {
            mCurrentStep = getSupportFragmentManager().getBackStackEntryCount();
        }
    }

    protected Device getSetupDevice() {
        return getIntent().getParcelableExtra(DEVICE_OBJ);
    }

    private void buildSteps(final Device device) {
        InitPasswordFragment passwordFragment = new InitPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE_OBJ, device);
        passwordFragment.setArguments(bundle);
        mSteps.add(passwordFragment);
        if (device.getIsSupportWifi()) {
            mSteps.add(createWifiStep(device));
        }
        mSteps.add(new InitFinishFragment());
    }

    /**
     * The device is offered the Wi-Fi the phone is on, so only its password is asked; a phone off
     * Wi-Fi asks for the name too. The settings are tested on the device before they are saved.
     */
    private Fragment createWifiStep(Device device) {
        // The Wi-Fi step stores what it saved in the device's remote settings.
        if (device.getDeviceRemoteManager() == null) {
            device.initRemoteManagerOfDeviceAndChannels();
        }
        BCWifiInfo wifiInfo = device.getDeviceRemoteManager().getWifiInfo();
        wifiInfo = wifiInfo == null ? new BCWifiInfo("", "", 0, 0, 0, 0, new ArrayList<BCUdid>())
                : (BCWifiInfo) wifiInfo.clone();
        Bundle bundle = new Bundle();
        String phoneSsid = NetworkUtil.getWifiName();
        if (!TextUtils.isEmpty(phoneSsid)) {
            wifiInfo.setSSid(phoneSsid);
            bundle.putBoolean(EditWifiPasswordFragment.EDIT_PW_ONLY, true);
        }
        EditWifiPasswordFragment wifiFragment = new EditWifiPasswordFragment();
        wifiFragment.setArguments(bundle);
        wifiFragment.setData(device, wifiInfo, true, new Runnable() {
            @Override
            public void run() {
                goNextStep();
            }
        });
        return wifiFragment;
    }

    /**
     * Shows the next step, or closes the wizard after the last. Steps after the first go on the
     * back stack under their tag, as BaseActivity finds the top page by it.
     */
    public void goNextStep() {
        mCurrentStep++;
        if (mCurrentStep >= mSteps.size()) {
            finish();
            return;
        }
        Fragment step = mSteps.get(mCurrentStep);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentStep == 0) {
            transaction.add(R.id.init_device_container, step);
        } else {
            String tag = step.getClass().getName() + "#" + mCurrentStep;
            transaction.setCustomAnimations(R.anim.new_fragment_enter_from_right, 0,
                    R.anim.old_fragment_reenter_from_left, 0)
                    .replace(R.id.init_device_container, step, tag)
                    .addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public String getStepString(Fragment step) {
        return String.format(Utility.getResString(R.string.device_init_setup_wizard_step),
                mSteps.indexOf(step) + 1, mSteps.size() - 1);
    }
}
