/*
 * Shows read-only facts about the selected device, filled from one presenter request. On entering
 * the page the load mode is set to 0 and the presenter is asked for data. It answers with
 * showGetInfoFailed, which sets -1, or with refreshAfterGetData, which fills the views on the UI
 * thread and sets 1. The name, model and UID come from the selected device itself and the firmware
 * from SystemInfo. The network and SIM sections show only when their info arrived.
 */
package com.android.bc.remoteConfig;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.remoteConfig.Presenter.RemoteDeviceInfoPresenterImpl;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;

/**
 * Device information page: name, model, UID and firmware, then the network state, or the SIM
 * module for a cellular device. The presenter loads everything; a section it did not load stays
 * hidden.
 */
public class RemoteDeviceInfoFragment extends BaseRemoteLoadFragment implements RemoteDeviceInfoContract.View {

    /**
     * Assigned only through setPresenter; creating the presenter in findContainerChildViews does
     * not store it here.
     */
    private RemoteDeviceInfoContract.presenter mPresenter;

    private TextView mNameTv;
    private TextView mModelTv;
    private TextView mUidTv;
    private TextView mFirmwareTv;
    private View mNetworkSection;
    private TextView mIpTv;
    private TextView mMacTv;
    private View mSimSection;
    private TextView mImeiTv;
    private TextView mIccidTv;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_device_info_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mNameTv = (TextView) view.findViewById(R.id.device_info_name);
        mModelTv = (TextView) view.findViewById(R.id.device_info_model);
        mUidTv = (TextView) view.findViewById(R.id.device_info_uid);
        mFirmwareTv = (TextView) view.findViewById(R.id.device_info_firmware);
        mNetworkSection = view.findViewById(R.id.device_info_network_section);
        mIpTv = (TextView) view.findViewById(R.id.device_info_ip);
        mMacTv = (TextView) view.findViewById(R.id.device_info_mac);
        mSimSection = view.findViewById(R.id.device_info_sim_section);
        mImeiTv = (TextView) view.findViewById(R.id.device_info_imei);
        mIccidTv = (TextView) view.findViewById(R.id.device_info_iccid);
        // The page only displays values, so there is nothing to save.
        mBCNavigationBar.hideSaveButton();
        new RemoteDeviceInfoPresenterImpl(this);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.settings_device_info_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // 0 marks the request as running; showGetInfoFailed moves it to -1 and a full answer to 1.
        setLoadMode(0);
        mPresenter.getData();
    }

    /**
     * Left empty: all views are filled in refreshAfterGetData from the presenter's answer.
     */
    @Override
    protected void refreshDataAndItems() {
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Covers the case where no presenter was handed over through setPresenter.
        if (mPresenter != null) {
            mPresenter.removeCallback();
        }
    }

    @Override
    public void setPresenter(RemoteDeviceInfoContract.presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showGetInfoFailed() {
        setLoadMode(-1);
    }

    @Override
    public void refreshAfterGetData(final SystemInfo systemInfo, final SimModuleInfo simModuleInfo,
                                    final NetworkStateInfo networkStateInfo) {
        // The answer may arrive off the main thread, so the views are touched only inside the
        // posted runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the runnable ran, and its views must
                // then be left alone.
                if (!isAdded()) {
                    return;
                }
                mNameTv.setText(mSelGlobalDevice.getDeviceName());
                mModelTv.setText(mSelGlobalDevice.getModel());
                mUidTv.setText(mSelGlobalDevice.getDeviceUid());
                mFirmwareTv.setText(systemInfo.getFwVer());
                // A null part was not loaded and its section is hidden; for example, a null
                // simModuleInfo hides the IMEI and ICCID rows together.
                mNetworkSection.setVisibility(networkStateInfo == null ? View.GONE : View.VISIBLE);
                if (networkStateInfo != null) {
                    mIpTv.setText(networkStateInfo.getIp());
                    mMacTv.setText(networkStateInfo.getMac());
                }
                mSimSection.setVisibility(simModuleInfo == null ? View.GONE : View.VISIBLE);
                if (simModuleInfo != null) {
                    mImeiTv.setText(simModuleInfo.getImei());
                    mIccidTv.setText(simModuleInfo.getIccid());
                }
                // Marked loaded only after every field is set.
                setLoadMode(1);
            }
        });
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
