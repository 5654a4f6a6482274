/*
 * Shows a device's network status and the Wi-Fi networks it can see, and lets the user choose one
 * to join. On entry, getData asks the device for its Wi-Fi signal, then refreshWhenHasWifiItems
 * asks for its Wi-Fi info, and realRefreshWhenHasWifiItems builds the list from the two cached
 * results on the device's remote manager. The isEnter flag travels through the whole chain: it
 * picks the page-level loading state on first entry, or the navigation-bar spinner and a toast on
 * a later refresh. Item taps come back through onItemEvent, keyed by the SSID or by one of the
 * constant keys.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.IconItem;
import com.android.bc.deviceList.bean.RemoteButtonItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworkStatsFragment extends TempBaseLoadingFragment implements View.OnClickListener,
        BCRemoteRecyclerAdapter.OnItemEventListener {

    /**
     * Key of the wired-connection row; onItemEvent ignores taps carrying it.
     */
    private static final String WIRED_CONNECT  = "WIRED_CONNECT";
    /**
     * Localized text used both as a group title and as the event key of its refresh control, so
     * onItemEvent can recognise it by equality. It is resolved once, when the class loads.
     */
    private static final String SWITCH_WIFI    = Utility.getResString(R.string.wifi_config_page_get_info_failed_change_wifi);
    /**
     * Localized label of the manual-entry button, which also serves as that button's event key.
     */
    private static final String MANUAL         = Utility.getResString(R.string.wifi_config_page_network_list_other);

    private RecyclerView             mRecycler;
    private BCRemoteRecyclerAdapter  mRecyclerAdapter;
    private Device                   mDevice;
    private List<ScanResult>         mWifiList;
    private int                      mRequest;

    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 0x65;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.network_stat_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews(){
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        mRecycler = (RecyclerView)getView().findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemEventListener(this);
        mRecycler.setAdapter(mRecyclerAdapter);

        // Every later device call reads this field, so it must be set before
        // callGetDataOnEnterPage runs.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.wifi_config_page_titile;
    }


    @Override
    protected void callGetDataOnEnterPage() {
        getData(true);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {

    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    /**
     * Devices without Wi-Fi support get a single wired row and no device request. Otherwise the
     * signal request runs first, and only its success starts the info request. isEnterPage is
     * captured by every callback, so both failure paths report in the style the request started
     * with.
     */
    private void getData(boolean isEnterPage) {
        if (!mDevice.getIsSupportWifi()) {
            refreshWhenNotSupportWifi();
        } else {
            if (isEnterPage){
                setLoadMode(0);
            }else {
                mBCNavigationBar.showProgress();
            }

            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mDevice.remoteGetWifiSignalJni();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                    loadFailed(isEnterPage);
                }
            }, BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL, new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    refreshWhenHasWifiItems(isEnterPage);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    loadFailed(isEnterPage);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    loadFailed(isEnterPage);
                }
            });

        }
    }

    /**
     * Sets the loading state to 1 straight away, since nothing is loaded from the device, then
     * shows a title and a wired-connection row.
     */
    private void refreshWhenNotSupportWifi() {
        setLoadMode(1);
        ArrayList<Viewable> list = new ArrayList<>();
        list.add(new GroupTitleItem(Utility.getResString(R.string.network_status_page_titile)));
        list.add(new IconItem(WIRED_CONNECT, Utility.getResString(R.string.wifi_config_page_wired_connection),
                R.drawable.setting_netword_wired, 0, 0, true));
        mRecyclerAdapter.loadData(list);
    }


    /**
     * Second step of the load chain. Only after the info request succeeds does it clear the
     * loading indicator that getData started, then rebuild the list from cached data.
     */
    private void refreshWhenHasWifiItems(final boolean isEnter) {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetWifiInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                loadFailed(isEnter);
            }
        }, BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                if (isEnter){
                    setLoadMode(1);
                }else {
                    mBCNavigationBar.stopProgress();
                }
                realRefreshWhenHasWifiItems();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                loadFailed(isEnter);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                loadFailed(isEnter);
            }
        });
    }

    /**
     * First-entry failures go to loading state -1. Refresh failures keep the current list, stop
     * the spinner and show a toast.
     */
    private void loadFailed(boolean isEnter) {
        if (isEnter){
            setLoadMode(-1);
        }else {
            mBCNavigationBar.stopProgress();
            Utility.showToast(R.string.common_load_failed);
        }
    }

    /**
     * Also called from onFragmentVisible, possibly before either request has cached a result. In
     * that case it leaves the list unchanged.
     */
    private void realRefreshWhenHasWifiItems() {
        if (mDevice.getDeviceRemoteManager().getWifiInfo() == null
                || mDevice.getDeviceRemoteManager().getBCWifiSignalInfo() == null)
            return;

        ArrayList<Viewable> list = new ArrayList<>();
        list.add(new GroupTitleItem(Utility.getResString(R.string.network_status_page_titile)));

        // A reported signal of exactly 100 is treated as a wired link. The wired row and a
        // separate "current Wi-Fi" section are then added above the networks.
        boolean wiredConnect = mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().getSignal() == 100;

        if (wiredConnect) {
            list.add(new IconItem(WIRED_CONNECT, Utility.getResString(R.string.wifi_config_page_wired_connection), R.drawable.setting_netword_wired,
                    0, 0, true));
            list.add(new GroupTitleItem(Utility.getResString(R.string.wifi_config_page_wifi_current_section_title)));
        }


        BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
        // Moves the selected SSID to index 0 of the scan list, so the current network can be
        // handled before the loop that starts at index 1.
        wifiInfo.putSelectedSSIDToFirst();

        if (wifiInfo.getUdidList().size() > 0) {
            IconItem iconItem = getItem(wifiInfo, 0, wiredConnect);
            // If index 0 is the saved SSID, it stays above the switch-Wi-Fi title as the current
            // network. It gets a filled bottom line and, when wired, an extra right icon.
            if (iconItem.getTitle().equals(wifiInfo.getSSid())) {
                iconItem.setBottomLineFill(true);
                if (wiredConnect)
                    iconItem.setRightIconRes(R.drawable.setting_netword_wifieith);
                list.add(iconItem);
                GroupTitleItem groupTitleItem = new GroupTitleItem(SWITCH_WIFI);
                groupTitleItem.showRefresh();
                list.add(groupTitleItem);
            } else {
                // If the saved SSID is not in the scan list, a row is made for it from the saved
                // name alone, with a fixed signal icon. Scan entry 0 then moves below the
                // switch-Wi-Fi title together with the other networks.
                list.add(new IconItem(wifiInfo.getSSid(), wifiInfo.getSSid(), wiredConnect ? 0 : R.drawable.setting_netword_wificlick,
                        R.drawable.setting_netword_wifiicon_1, 0, true));
                GroupTitleItem groupTitleItem = new GroupTitleItem(SWITCH_WIFI);
                groupTitleItem.showRefresh();
                list.add(groupTitleItem);
                    list.add(iconItem);
            }
        }

        // Starts at 1 because entry 0 was placed by the branch above.
        for (int i = 1; i < wifiInfo.getUdidList().size(); i++) {
            list.add(getItem(wifiInfo, i, wiredConnect));
        }

        // Closes the network section: if the last row is a network row, its bottom line is filled
        // and a spacer is added. When no network rows follow the switch title, no spacer is added
        // here.
        Viewable last =  list.get(list.size() - 1);
        if (last instanceof IconItem){
            IconItem viewable = (IconItem)last;
            viewable.setBottomLineFill(true);
            list.add(new BlankItem());
        }

        // Manual-entry button, followed by two spacers at the end of the list.
        RemoteButtonItem remoteButtonItem = new RemoteButtonItem(MANUAL);
        remoteButtonItem.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        remoteButtonItem.setColor(Utility.getResColor(R.color.common_blue_text));
        list.add(remoteButtonItem);
        list.add(new BlankItem());
        list.add(new BlankItem());

        mRecyclerAdapter.loadData(list);

    }

    /**
     * Builds one network row whose key and title are both the SSID. The signal icon depends on
     * signalMode: 0 or 1 gives icon_4, 2 gives icon_3, 3 gives icon_2, and 4 or any other value
     * gives icon_1. A lock icon is added only when the network supports encryption and does not
     * report needing no password.
     */
    private IconItem getItem(BCWifiInfo wifiInfo, int position, boolean wiredConnect) {
        int iconSResID;
        int iconMResID;
        int signalMode = wifiInfo.getUdidList().get(position).getSignalMode();
        if (signalMode == 0) {
            iconSResID = R.drawable.setting_netword_wifiicon_4;
        } else if (1 == signalMode) {
            iconSResID = R.drawable.setting_netword_wifiicon_4;
        } else if (2 == signalMode) {
            iconSResID = R.drawable.setting_netword_wifiicon_3;
        } else if (3 == signalMode) {
            iconSResID = R.drawable.setting_netword_wifiicon_2;
        } else if (4 == signalMode) {
            iconSResID = R.drawable.setting_netword_wifiicon_1;
        } else {
            iconSResID = R.drawable.setting_netword_wifiicon_1;
        }

        BCUdid bcUdidInfo = wifiInfo.getUdidList().get(position);
        String ssid = bcUdidInfo.getUdid();
        String selectSSID = wifiInfo.getSSid();

        // Only index 0 can carry the selected marker, because putSelectedSSIDToFirst placed the
        // saved SSID there. On a wired link no row is marked, and an empty saved SSID never
        // matches.
        boolean isSelectedWifi = !wiredConnect && position == 0 && (!TextUtils.isEmpty(selectSSID) && selectSSID.equals(ssid));
        boolean isEncrypted = bcUdidInfo.isSupportEncrypt() && !bcUdidInfo.isUdidNoNeedPw();

        if (isEncrypted) {
            iconMResID = R.drawable.wifi_encrypt;
        } else {
            iconMResID = 0;
        }
        return new IconItem(ssid, ssid, isSelectedWifi ? R.drawable.setting_netword_wificlick : 0,
                iconSResID, iconMResID, false);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    /**
     * Redraws from cached data when the page becomes visible again, for example after returning
     * from InputWifiSSIDFragment.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        realRefreshWhenHasWifiItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION: {
                mWifiList = getWifiList();
                refreshDataAndItems();
                break;
            }
            default:
        }
    }


    /**
     * Reads the phone's own scan results, not the device's. Entries with an empty SSID are
     * skipped. Entries are de-duplicated on SSID plus capabilities, keeping the first in scan
     * order. For example, two "Home [WPA2-PSK]" entries leave one, while "Home [WPA2-PSK]" and
     * "Home [ESS]" both stay. The result is an empty list when the scan returns null or nothing.
     */
    public List<ScanResult> getWifiList() {
        WifiManager localWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List< ScanResult > scanWifiList = localWifiManager.getScanResults();
        List< ScanResult > wifiList = new ArrayList< ScanResult >();
        if (scanWifiList != null && scanWifiList.size() > 0) {
            HashMap<String, Integer> signalStrength = new HashMap<String, Integer>();
            for (int i = 0; i < scanWifiList.size(); i++) {
                ScanResult scanResult = scanWifiList.get(i);
                if (scanResult.SSID.isEmpty()) {
                } else {
                    String key = scanResult.SSID + " " + scanResult.capabilities;
                    if (!signalStrength.containsKey(key)) {
                        signalStrength.put(key, i);
                        wifiList.add(scanResult);
                    }
                }
            }
        }
        return wifiList;
    }

    /**
     * Routes a row tap by key. The switch-Wi-Fi refresh (isOn) reloads through getData(false). The
     * manual button opens SSID entry with empty fields. Any other key is treated as a network
     * SSID.
     */
    @Override
    public void onItemEvent(String key, boolean isOn, Bundle data) {
        if (!WIRED_CONNECT.equals(key)) {
            if (isOn && key.equals(SWITCH_WIFI)) {
                getData(false);
            } else if (MANUAL.equals(key)) {
                InputWifiSSIDFragment inputFragment = new InputWifiSSIDFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showSSID", true);
                bundle.putString("SSID", "");
                bundle.putString("passowrd", "");
                inputFragment.setArguments(bundle);
                goToSubFragment(inputFragment);
            } else {
                String selectSSID = mDevice.getDeviceRemoteManager().getWifiInfo().getSSid();
                boolean wiredConnect = mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().getSignal() == 100;
                // Tapping the network the device is already on over Wi-Fi does nothing. On a wired
                // link every network row opens the input page.
                boolean isSelectedWifi = !wiredConnect && !TextUtils.isEmpty(selectSSID) && selectSSID.equals(key);
                if (!isSelectedWifi) {
                    BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                    InputWifiSSIDFragment inputFragment = new InputWifiSSIDFragment();
                    Bundle bundle = new Bundle();
                    // The SSID field is shown only for networks other than the saved one. The
                    // saved password is pre-filled only when the key matches the saved SSID, which
                    // here can happen only on a wired link.
                    bundle.putBoolean("showSSID", !wifiInfo.getSSid().equals(key));
                    bundle.putString("SSID", key);
                    bundle.putString("passowrd", wifiInfo.getSSid().equals(key) ? wifiInfo.getPassword() : "");
                    inputFragment.setArguments(bundle);
                    goToSubFragment(inputFragment);
                }
            }
        }
    }

    /**
     * Without admin permission it only shows a toast, posted to the UI thread. Otherwise it sends
     * the SSID with an empty password. On success it updates the cached Wi-Fi info to match before
     * returning to the previous page. Every failure path stops the spinner and shows the same
     * toast.
     */
    private void setWifiInfo(final String ssid) {
        if (!mDevice.getHasAdminPermission()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
                }
            });
        } else {
            mBCNavigationBar.showProgress();
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mDevice.remoteSetWifiInfoJni(ssid, "");
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                    mBCNavigationBar.stopProgress();
                    Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
                }
            }, BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                    wifiInfo.setSSid(ssid);
                    wifiInfo.setPassword("");
                    backToLastFragment();
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    mBCNavigationBar.stopProgress();
                    Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    mBCNavigationBar.stopProgress();
                    Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
                }
            });
        }
    }

}
