/*
 * Lists the cloud upload streams the current device supports and writes a new choice to the device
 * as soon as one is tapped. Stream ids 0–2 come from the remote manager's cloudConfigInfo;
 * mStreams keeps them in list order so an adapter position maps back to an id, and mSelectedIndex
 * records the device's current choice. A tap sends setCloudCfgJni through postAsync with the
 * current auto-upload flag; success returns RESULT_OK and closes, while failure or timeout
 * restores the old selection.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.CloudStorage.SingleSelectAdapter;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the stream the current device uploads to the cloud, among those its cloud settings
 * offer (0 clear, 1 balanced, 2 fluent). The choice is saved on the device at once, keeping the
 * auto-upload switch; the result is RESULT_OK once the device took it.
 */
public class ConfigCloudStreamActivity extends BaseActivity {
    /**
     * Labels are read once, when the class is loaded.
     */
    public static final String CLEAR = Utility.getResString(R.string.quality_page_clear_section_title);
    public static final String BALANCED = Utility.getResString(R.string.quality_page_balanced_section_title);
    public static final String FLUENT = Utility.getResString(R.string.quality_page_fluent_section_title);

    private Device mDevice;
    private SingleSelectAdapter mAdapter;
    private final List<Integer> mStreams = new ArrayList<>();
    /**
     * Stays -1 when nothing is selected: no config, an empty selected list, or a selected stream
     * that isn't offered.
     */
    private int mSelectedIndex = -1;

    /**
     * Passed with every write and removed from UIHandler in onDestroy.
     */
    private final ICallbackDelegate mSetStreamCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            onSetFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            onSetFailed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_cloud_stream_activity);
        BCNavigationBar nav = (BCNavigationBar) findViewById(R.id.nav);
        nav.setTitle(R.string.cloud_store_settings_page_record_clarity);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // A missing device or remote manager leaves both lists empty, so no row can be tapped.
        DeviceRemoteManager.CloudConfigInfo info = mDevice == null || mDevice.getDeviceRemoteManager() == null
                ? null : mDevice.getDeviceRemoteManager().cloudConfigInfo;
        List<String> names = new ArrayList<>();
        if (info != null) {
            for (int stream : info.streamAbilityList) {
                // Ids outside 0–2 are skipped, so mStreams and names stay aligned: abilities {0,
                // 2, 5} give mStreams [0, 2] and two rows.
                if (stream >= 0 && stream <= 2) {
                    mStreams.add(stream);
                    names.add(getStreamName(stream));
                }
            }
            if (info.selectedStreamList.length > 0) {
                // Only the first selected stream is used; selected {2} with mStreams [0, 2] gives
                // index 1.
                mSelectedIndex = mStreams.indexOf(info.selectedStreamList[0]);
            }
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SingleSelectAdapter(this);
        mAdapter.setOnItemClickListener(new SingleSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, boolean needFetchData) {
                // The device is written only when the adapter passes needFetchData.
                if (needFetchData) {
                    setStream(mStreams.get(position));
                }
            }
        });
        mAdapter.setModel(names, mSelectedIndex);
        list.setAdapter(mAdapter);
    }

    /**
     * The default label is fluent; after the 0–2 filter it is reached only for 2.
     */
    private static String getStreamName(int stream) {
        switch (stream) {
            case 0:
                return CLEAR;
            case 1:
                return BALANCED;
            default:
                return FLUENT;
        }
    }

    private void setStream(final int stream) {
        // Carries the current auto-upload flag into the write so only the stream changes; rows
        // exist only when cloudConfigInfo was present.
        final boolean isAutoUpload = mDevice.getDeviceRemoteManager().cloudConfigInfo.isAutoUpload;
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends a one-element array holding the chosen stream id.
                return mDevice.setCloudCfgJni(new int[]{stream}, isAutoUpload);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int ret) {
                // A command that fails to send takes the same path as a rejected or timed-out
                // reply.
                onSetFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mSetStreamCallback);
    }

    /**
     * The device keeps its stream, so the list shows it selected again.
     */
    private void onSetFailed() {
        Utility.showToast(R.string.common_setting_info_failed);
        // mSelectedIndex is set only in onCreate, so this restores the row selected when the page
        // opened.
        mAdapter.setSelectedPosition(mSelectedIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            UIHandler.getInstance().removeCallback(mDevice, mSetStreamCallback);
        }
    }
}
