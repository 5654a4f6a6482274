/*
 * Main screen: a tab bar switches between device list, cloud and base child fragments inside
 * R.id.fr_contain, below a navigation bar with menu and add-device buttons. Children stay added
 * once created and are switched with hide/show, and changeFragment keeps mCurrentFragment pointing
 * at the visible one. The fragment registers as a back-to-device-list listener in
 * onActivityCreated and unregisters in onDestroy. showTips may add a product-registration popup
 * under the navigation bar, and onDrawerOpen removes it and stores a preference so showTips skips
 * it later.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.account.view.BaseGuideFragment;
import com.android.bc.account.view.CloudFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCTab;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.navigation.BCNavigationController;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

import java.util.List;

public class MainFragment extends BCFragment implements BaseActivity.OnBackToDeviceListPageListener {
    private static final String TAG = "MainFragment";
    /**
     * Always created in onViewCreated. The cloud and base children are created the first time
     * their tab is chosen.
     */
    private DeviceListFragment deviceListFragment;
    private CloudFragment cloudGuideFragment;
    private BaseGuideFragment mBaseFragment;

    /**
     * Child that is visible now. changeFragment hides it before showing the next one, so it must
     * stay in step with what is on screen.
     */
    private BCFragment mCurrentFragment;
    private static final int REQUEST_CODE_LOGIN_CLOUD = 111;
    private RelativeLayout mMainLayout;
    private BCNavigationBar mNavigationBar;
    /**
     * 产品注册
     * */
    private View mProductRegPopUpView;
    /**
     * Its selected type (0 list, 1 cloud, 2 base) decides which child onHiddenChanged forwards to.
     */
    private BCTab tab;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_frangment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initNav();
        BaseActivity.addOnBackToDeviceListPageListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device list is added once as the first shown child; on view recreation the retained
        // children are reused with only the device list shown. mCurrentFragment
        // always tracks the visible child.
        if (deviceListFragment == null || !deviceListFragment.isAdded()) {
            deviceListFragment = new DeviceListFragment();
            BCFragment.addFragmentToContainer(getChildFragmentManager(), R.id.fr_contain, deviceListFragment);
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction().show(deviceListFragment);
            if (cloudGuideFragment != null && cloudGuideFragment.isAdded()) {
                transaction.hide(cloudGuideFragment);
            }
            if (mBaseFragment != null && mBaseFragment.isAdded()) {
                transaction.hide(mBaseFragment);
            }
            transaction.commit();
        }
        mCurrentFragment = deviceListFragment;

        tab = (BCTab) view.findViewById(R.id.tab_main);

        // The base tab is always hidden. When cloud is off, the cloud tab is hidden too and no
        // switch listener is set.
        tab.hideBase();
        if (!BCNavigationController.showCloud()) {
            tab.hideCloud();
        } else {
            tab.setListener(new BCTab.SelectSwitchListener() {
                @Override
                public void onSwitch(int type) {
                    // 0: 设备列表, 1: 云, 2: 基站
                    switch (type) {
                        case 0:
                            goDeviceListFragment();
                            break;
                        case 1:
                            goCloudFragment();
                            break;
                        case 2:
                            goBaseFragment();
                            break;
                    }
                }
            });
        }
        // mNavigationBar and mMainLayout are set by initNav in onActivityCreated, which the
        // fragment lifecycle runs after onViewCreated. The popup runnable reads them only after
        // its 500 ms delay.
        showTips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.removeOnBackToDeviceListPageListener(this);
    }

    /**
     * The popup appears only for the Reolink client, while the stored flag is still true (default
     * true), and when the push adapter type is "reo_fcm". At least one device in the list must
     * also have ability data. Any exception quietly drops the popup.
     */
    private void showTips() {

        if (AppClient.getIsReolinkClient() == false) {
            return;
        }
        try {
            SharedPreferences pre = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext());
            boolean isShow = pre.getBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION", true);
            if (!isShow || !PushManager.getPushAdapter().getType().equals("reo_fcm")) {
                return;
            }

            boolean isDeviceListHaveAbility = false;
            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
            for (int i =0 ;i < deviceList.size(); i++ ) {
                Device device1 = deviceList.get(i);
                if (device1.isHasAbilityData()) {
                    isDeviceListHaveAbility = true;
                    break;
                }
            }

            if (isDeviceListHaveAbility) {
                // If the fragment has lost its context after the 500 ms, the run logs and stops,
                // and no view is added.
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            Log.e(getClass().getName(), "(run inflate) --- getContext() is null");
                            return;
                        }
                        mProductRegPopUpView = View.inflate(getContext(), R.layout.product_reg_pop_up, null);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Placed under the navigation bar with a 10 dp left margin.
                        params.addRule(RelativeLayout.BELOW, mNavigationBar.getId());
                        params.setMargins((int) Utility.dip2px(10),0,0,0);
                        mMainLayout.addView(mProductRegPopUpView, params);
                    }
                }, 500);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Forwards the hidden state only to the child for the selected tab type. The other, already
     * hidden children are not told.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (tab.getCurrentSelectedType() == 1) {
            if (cloudGuideFragment != null) {
                cloudGuideFragment.onHiddenChanged(hidden);
            }
        } else if (tab.getCurrentSelectedType() == 0) {
            if (deviceListFragment != null) {
                deviceListFragment.onHiddenChanged(hidden);
            }
        } else if (tab.getCurrentSelectedType() == 2) {
            if (mBaseFragment != null) {
                mBaseFragment.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goCloudFragment() {
        if (cloudGuideFragment == null) {
            cloudGuideFragment = new CloudFragment();
        }
        // Battery devices are closed (no exception) before the list is left for the cloud page.
        // The same happens before scanning and when the menu opens.
        DeviceListFragment.closeBatteryDevicesExcept(null);
        changeFragment(mCurrentFragment, cloudGuideFragment, tab.getmCurrentSelectedType() > 1);
    }

    private void goDeviceListFragment() {
        changeFragment(mCurrentFragment, deviceListFragment, tab.getmCurrentSelectedType() > 0);
    }

    private void goBaseFragment() {
        if (mBaseFragment == null) {
            mBaseFragment = new BaseGuideFragment();
        }
        changeFragment(mCurrentFragment, mBaseFragment, tab.getmCurrentSelectedType() > 1);
    }

    /**
     * In setCustomAnimations the exit and pop-exit animations are 0, so only the incoming child
     * animates, entering from the right or from the left as isLeftToRight picks. The target is
     * added on first use and shown afterwards, and the source is always hidden. The commit is
     * asynchronous, but mCurrentFragment changes at once.
     */
    private void changeFragment(BCFragment srcFragment, BCFragment desFragment, boolean isLeftToRight) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isLeftToRight) {
            transaction.setCustomAnimations(R.anim.old_fragment_reenter_from_left, 0, R.anim.new_fragment_enter_from_right, 0);

        } else {
            transaction.setCustomAnimations(R.anim.new_fragment_enter_from_right, 0, R.anim.old_fragment_reenter_from_left, 0);
        }

        if (!desFragment.isAdded()) {
            transaction.hide(srcFragment).add(R.id.fr_contain, desFragment);
        } else {
            transaction.hide(srcFragment).show(desFragment);
        }
        transaction.commit();
        mCurrentFragment = desFragment;
    }

    public void gotoDeviceAddFragment() {
        DeviceAddFragment deviceAddFragment = new DeviceAddFragment();
        // backToLastFragment runs before the add page is pushed with goToSubFragment.
        backToLastFragment();
        goToSubFragment(deviceAddFragment);
    }

    public void gotoCaptureFragment() {
        DeviceListFragment.closeBatteryDevicesExcept(null);
        goToSubFragment(new CaptureFragment());
    }

    public void gotoShareVideoFragment() {
        ShareVideoFragment f = new ShareVideoFragment();
        goToSubFragment(f);
    }

    /**
     * Uses getView(), so it needs the view already created; that is why it is called from
     * onActivityCreated. The left button's layout params are set in place to 25 dp square.
     */
    private void initNav() {
        mNavigationBar = (BCNavigationBar) this.getView().findViewById(R.id.navigation_help);
        Button leftButton = mNavigationBar.getLeftButton();
        ViewGroup.LayoutParams layoutParams = leftButton.getLayoutParams();
        layoutParams.width = (int) Utility.dip2px(25);
        layoutParams.height = (int) Utility.dip2px(25);
        mNavigationBar.setLeftButtonBackground(R.drawable.nav_menu_selector);
        mNavigationBar.getLeftButton().setOnClickListener(new NavLeftClickListener());
        // The add-device button reports "listAddDevice" and opens the QR capture page, not
        // DeviceAddFragment.
        mNavigationBar.setRightButtonBackground(R.drawable.nav_add_device_selector);
        mNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                reportEvent("listAddDevice");
                gotoCaptureFragment();
            }
        });
        mNavigationBar.setDividerVisible(false);

        mMainLayout = (RelativeLayout) this.getView().findViewById(R.id.main_layout);
    }

    /**
     * Removes the popup from its parent, clears the reference and saves
     * SHARE_IS_SHOW_PRODUCT_REGISTRATION as false, so showTips returns early next time. With no
     * context, it returns after the view is removed but before the flag is saved. Exceptions are
     * ignored.
     */
    public void onDrawerOpen() {
        try {
            if (mProductRegPopUpView != null) {
                // 获取mProductRegPopUpView的父控件
                if (mProductRegPopUpView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mProductRegPopUpView.getParent()).removeView(mProductRegPopUpView);
                    if (getContext() == null) {
                        Log.e(getClass().getName(), "(onDrawerOpen) --- getContext() is null");
                        return;
                    }
                    mProductRegPopUpView = null;

                    SharedPreferences pre = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext());
                    SharedPreferences.Editor edit = pre.edit();
                    edit.putBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION", false);
                    edit.apply();

                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Called through the listener list in BaseActivity, which this fragment joined in
     * onActivityCreated.
     */
    @Override
    public void onBackToDeviceListPage() {
        backToBottomFragment();
    }

    /**
     * Menu button: closes battery devices, opens the drawer on the host (cast to MainActivity),
     * then reports "listSidebar".
     */
    private class NavLeftClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DeviceListFragment.closeBatteryDevicesExcept(null);
            MainActivity activity = (MainActivity) getActivity();
            activity.showDrawerLayout();
            reportEvent("listSidebar");
        }
    }
}
