/*
 * The app's main screen, hosting MainFragment in a container beside a start-side navigation drawer
 * whose content slides with it. onCreate runs findViews (home-key receiver, drawer listener,
 * navigation controller), then initFragments, then setListener, which subscribes to
 * SLIDER_ADVERTISE_GET_SUCCESS so the navigation reloads its data when that arrives.
 * onActivityResult routes results from other activities into MainFragment sub-fragments or the
 * player, using the request code and a TO_FRAGMENT extra. Back presses close the drawer or,
 * pressed twice within two seconds, exit the app. onDestroy unregisters the receiver and the
 * UIHandler callbacks.
 */
package com.android.bc;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.deviceconfig.ConfigCameraFragment;
import com.android.bc.deviceconfig.DeviceAddFragment;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.navigation.BCNavigationController;
import com.android.bc.player.BCPlayerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    public static final String MSG_KEY_NEW_TOKEN = "MSG_KEY_NEW_TOKEN";
    public static final String MSG_KEY_OLD_TOKEN = "MSG_KEY_OLD_TOKEN";
    /**
     * Result code checked for request code 1131: anything else reopens the drawer.
     */
    public static final int LOG_IN_SUCCESS = 1008;

    public static final int FROM_DEVICE_LIST_FRAGMENT = 100;
    public static final int GO_TO_SEE_PUSH_RESULT_CODE = 101;
    public static final int FROM_PLAYER_ACTIVITY = 102;

    public static final int DEFAULT_ACTIVITY_REQUEST_CODE = 0x01;

    private static final String TAG = "MainActivity";

    private MainFragment mMainFragment;
    private DrawerLayout mDrawerLayout;
    private View mContainer;
    private HomeKeyEventBroadCastReceiver mHomeKeyReceiver;

    private BCNavigationController mNavigation;
    private Handler mUIHandler;
    private BaseStateChangeCallback mRequestSliderAdvertiseListener;
    private List<GoToAlarmLiveListener> mGoToAlarmLiveListenerList;

    private boolean mIsUpdateAlreadyChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        findViews();
        initFragments();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Starts empty but becomes null if the bundle has no TO_FRAGMENT entry, hence the null
        // check below.
        String targetFragmentStr = "";
        Bundle extraBundle = null;
        if(data != null) {
            extraBundle = data.getExtras();

            if (extraBundle != null) {
                targetFragmentStr = extraBundle.getString("TO_FRAGMENT");
            }
        }

        // Request codes 1130, 1132 and 1133 always reopen the drawer; 1131 reopens it only when
        // login did not return LOG_IN_SUCCESS.
        if(requestCode == 1130
                || requestCode == 1132
        || requestCode == 1133) {
            showDrawerLayout();
        } else if(1131 == requestCode) {
            if(resultCode != LOG_IN_SUCCESS) {
                showDrawerLayout();
            }
        } else if(requestCode == FROM_DEVICE_LIST_FRAGMENT) {
            if (targetFragmentStr != null) {
                if (targetFragmentStr.equals(DeviceAddFragment.class.getName())) {
                    // A fresh Device becomes the edit device before the add-device fragment opens.
                    GlobalAppManager.getInstance().setEditDevice(new Device());
                    mMainFragment.gotoDeviceAddFragment();
                } else if(targetFragmentStr.equals(ConfigCameraFragment.class.getName())) {
                    ConfigCameraFragment fragment = new ConfigCameraFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FROM_CAPTURE_ACTIVITY_KEY", true);
                    fragment.setArguments(bundle);
                    mMainFragment.goToSubFragment(fragment);
                } else if(targetFragmentStr.equals(LoginDeviceProcessor.class.getName())){
                    // On a failed login the main fragment is told it is shown again so it can
                    // refresh; success needs no action here.
                    LoginDeviceProcessor.process(mMainFragment, new LoginDeviceProcessor.Callback() {
                        @Override
                        public void onFinish(boolean isSuccess) {
                            if(!isSuccess){
                                mMainFragment.onHiddenChanged(false);
                            }
                        }
                    }, false);
                }
            }
        } else if (BCPlayerFragment.class.getName().equals(targetFragmentStr)) {
            // The instanceof test skips a missing or wrong-typed Device entry.
            if (extraBundle.get(Device.class.getName()) instanceof Device) {
                Device editDevice = (Device) extraBundle.get(Device.class.getName());
                gotoPlayerActivity(editDevice);
            }
        }
    }

    @Override
    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(mHomeKeyReceiver);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);
        UIHandler.getInstance().removeCallbackToAll(mRequestSliderAdvertiseListener);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape switches the window to full screen, portrait back; each clears the opposite
        // flag first so the two never stay set together.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Full screen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Disable full screen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    /**
     * Left empty without calling super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    protected void findViews() {
        // Created here because setListener, onStart and the drawer listener use these fields, so
        // findViews must run first.
        mGoToAlarmLiveListenerList = new ArrayList<>();
        mUIHandler = new Handler();

        mContainer = findViewById(R.id.main_config_container);

        // Register Home key event
        mHomeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        // Unregistered in onDestroy; the pair must stay matched.
        registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new MyDrawerListener());

        mNavigation = new BCNavigationController(this, mDrawerLayout);
        // Loaded once here and again each time slider advertise data arrives.
        mNavigation.loadData();
    }

    private void setListener() {
        mRequestSliderAdvertiseListener = new BaseStateChangeCallback() {
            @Override
            public void onStateChange(Object callbackObj) {
                if(mNavigation == null) {
                    Log.e(this.getClass().getName(), "(onStateChange) --- mNavigation is null");
                    return;
                }

                Log.d(this.getClass().getName(), "fortest (onStateChange) --- mRequestSliderAdvertiseListener");
                // Reloads navigation data once the advertise request succeeds; removed again in
                // onDestroy.
                mNavigation.loadData();
            }
        };

        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.SLIDER_ADVERTISE_GET_SUCCESS, mRequestSliderAdvertiseListener);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart; mNavigation is built in findViews during onCreate.
        mNavigation.onStart();
        super.onStart();
    }

    protected void initFragments() {
        FragmentManager fmanager = this.getFragmentManager();
        if (fmanager == null) {
            return;
        }

        BCFragment fragment = new MainFragment();
        mMainFragment = (MainFragment)fragment;
        // The fragment is kept in mMainFragment, which other methods call without null checks, so
        // initFragments must have completed; it is added through the support fragment manager
        // although only the framework one is null-checked.
        BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.main_config_container, fragment);
    }

    public void showReloginAfterAdd(boolean needAddWhenFail) {
        ReLoginFragment reLoginFragment = new ReLoginFragment();
        // True marks the re-login as coming from Wi-Fi configuration; false asks it to remove the
        // device on failure.
        if (needAddWhenFail) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromConfigWifi", true);
            reLoginFragment.setArguments(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("REMOVE_DEVICE_WHEN_FAIL", true);
            reLoginFragment.setArguments(bundle);
        }
        mMainFragment.goToSubFragment(reLoginFragment);
    }

    // method for starting other new activity
    public void gotoSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Uses FROM_DEVICE_LIST_FRAGMENT so the settings result goes through the TO_FRAGMENT
        // routing in onActivityResult.
        startActivityForResult(intent, FROM_DEVICE_LIST_FRAGMENT);
    }

    public void gotoAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void gotoShareVideoFragment() {
        mMainFragment.gotoShareVideoFragment();
    }

    public void showDrawerLayout() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawerLayout() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // Always returns true, so the press never falls through to default handling.
        if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // First press shows a toast and arms mBackKeyPressed; a Timer thread clears it after
            // 2000 ms. A second press at 1.5 s exits, one at 2.5 s shows the toast again.
            if (!mBackKeyPressed) {
                BCToast.showToast(this, R.string.exit_dialog_tip);
                mBackKeyPressed = true;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mBackKeyPressed = false;
                    }
                }, 2000);
            } else {
                GlobalApplication.getInstance().exit();
            }
        }

        return true;
    }

    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {

                    }
                }
            }
        }
    }

    private class MyDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // The container follows the drawer's edge: a 600 px drawer at slideOffset 0.5 shifts
            // the content 300 px.
            float moveFactor = (drawerView.getWidth() * slideOffset);
            mContainer.setTranslationX(moveFactor);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            reportEvent("DeviceList", "whenDrawerOpened");
            if(mMainFragment != null) {
                mMainFragment.onDrawerOpen();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Re-lays out the window after the drawer closes, before the content offset is reset
            // below.
            getWindow().getDecorView().requestLayout();

            // Resume for closed by using back or gesture.
            mContainer.setTranslationX(0);
        }

        @Override
        public void onDrawerStateChanged(int newState) { }
    }

    public void enableOpenDrawerGesture() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * 解决直接禁用侧边栏手势时遇到的侧边栏开着不动了的情况，该情况发生在侧边栏显示着的时候调用了禁用手势。
     * 每当调用此函数时一定要记得调用要{@link #enableOpenDrawerGesture()}，否则侧边栏将永远无法弹出。
     */
    public void disableOpenDrawerGesture() {
        // Read before locking, since LOCK_MODE_LOCKED_CLOSED closes an open drawer; it is reopened
        // programmatically afterwards.
        boolean isOpenNow = mDrawerLayout.isDrawerOpen(Gravity.START);

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if(isOpenNow) {
            showDrawerLayout();
        }
    }
}
