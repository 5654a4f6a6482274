/*
 * Shows a device's cloud-upload settings and lets the user pick the recording stream, toggle
 * automatic upload, start an upgrade or remove the device from its storage plan. Each time the
 * page becomes visible it posts a get-cloud-config command to the selected device, and
 * mGetCallbackDelegate fills the rows from the device's cloudConfigInfo. Set commands go out the
 * same way and report through mConfigAutoUploadCallback. Separately, onViewCreated sends a
 * subscription request whose JSON reply, handled in onConfirm, hides the settings rows when the
 * device UID is not listed. onDestroy removes both command callbacks from UIHandler and cancels
 * any pending unbind request.
 */
package com.android.bc.account.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.CloudStorage.bean.CommonMessageBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.RemoveDeviceFromVideoPlanRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.remoteConfig.RemoteLoadStateHeaderBar;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigUploadFragment extends BCFragment implements View.OnClickListener, BaseRequest.Delegate {
    private RemoteLoadStateHeaderBar mLoadingView;
    private BCNavigationBar mNav;

    private SettingsItemLayout mSilUpload;
    private SettingsItemLayout mSilUpgrade;
    private SettingsItemLayout mSilChooseStream;
    private View mVDivideUpload;
    private View mVDivideStream;
    private View mVDivideUpgrade;

    private TextView mTvUnbind;
    private TextView mTv;

    /**
     * Request code passed to startActivityForResult when the stream picker is opened.
     */
    public static final int CONFIG_STREAM = 333;

    /**
     * Read once, when the fragment is constructed. When it is null, onFragmentVisible hides every
     * settings row instead of querying the device, and onViewCreated skips the subscription check.
     */
    private Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

    /**
     * Receives the outcome of set-cloud-config commands. Success does nothing because the switch
     * was already flipped before sending. Failure and timeout flip mSilUpload back, undoing that
     * change, and show a failure toast.
     */
    private ICallbackDelegate mConfigAutoUploadCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {}

        @Override
        public void failCallback(Object callbackObj, int ret) {
            mSilUpload.setSelected(!mSilUpload.isSelected());
            Utility.showToast(R.string.common_setting_info_failed);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            mSilUpload.setSelected(!mSilUpload.isSelected());
            Utility.showToast(R.string.common_setting_info_failed);
        }
    };

    /**
     * Handles the reply to the get command. On success it hides the loading header, applies the
     * fetched auto-upload flag and stream label, and may send a one-time set command. Failure and
     * timeout both put the header into mode 6.
     */
    private ICallbackDelegate mGetCallbackDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            mLoadingView.setMode(-1);
            mLoadingView.setVisibility(View.GONE);
            showOnSuccess();
            boolean isAutoUpload = mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.isAutoUpload;

            int[] selectedStreams = mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList;
            // Only the first selected stream sets the label. Values 0, 1 and 2 map to CLEAR,
            // BALANCED and FLUENT, and any other value leaves the end text empty. For example,
            // selectedStreamList {1} shows BALANCED.
            int stream = selectedStreams[0];

            mSilUpload.setSelected(isAutoUpload);
            String uploadName = "";
            switch (stream) {
                case 0:
                    uploadName = ConfigCloudStreamActivity.CLEAR;
                    break;
                case 1:
                    uploadName = ConfigCloudStreamActivity.BALANCED;
                    break;
                case 2:
                    uploadName = ConfigCloudStreamActivity.FLUENT;
                    break;
                default:
                    break;
            }

            mSilChooseStream.setEndText(uploadName);
            // The openUpgrade argument asks for auto upload to be switched on once. It is cleared
            // in the bundle before the command is sent, so a later successful fetch (retry or
            // revisit) does not send it again. The command keeps the fetched stream list and
            // passes true for auto upload.
            if (getArguments() != null && getArguments().getBoolean("openUpgrade")) {
                mSilUpload.setSelected(true);
                getArguments().putBoolean("openUpgrade", false);
                mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mSelGlobalDevice.setCloudCfgJni(
                            mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList, true);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {

                    }
                }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mConfigAutoUploadCallback);
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            mLoadingView.setMode(6);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            mLoadingView.setMode(6);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_config_upload_fragment, container, false);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The config is fetched again on every visibility change. Mode 0 is set before each fetch,
        // both here and in the retry handler.
        if (mSelGlobalDevice != null) {
            mLoadingView.setMode(0);
            getCloudCfg();
        } else {
            mLoadingView.setVisibility(View.GONE);
            mSilUpgrade.setVisibility(View.GONE);
            mSilUpload.setVisibility(View.GONE);
            mSilChooseStream.setVisibility(View.GONE);
            mVDivideUpload.setVisibility(View.GONE);
            mVDivideStream.setVisibility(View.GONE);
            mVDivideUpgrade.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a successful fetch. It shows the stream row and its divider and hides the
     * auto-upload row and its divider. The upgrade row's visibility is left unchanged.
     */
    private void showOnSuccess() {
        mSilUpload.setVisibility(View.GONE);
        mSilChooseStream.setVisibility(View.VISIBLE);
        mVDivideUpload.setVisibility(View.GONE);
        mVDivideStream.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Removes both callbacks registered with UIHandler for this device, and cancels the unbind
        // request if one was created.
        super.onDestroy();
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mConfigAutoUploadCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetCallbackDelegate);
        if (mRemoveDeviceFromPlanRequest != null) {
            mRemoveDeviceFromPlanRequest.cancelTask();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = (RemoteLoadStateHeaderBar) view.findViewById(R.id.page_header);
        // Only the retry action does work: it resets the header to mode 0 and fetches again. The
        // other actions are no-ops, and getSelectedDevice returns null.
        mLoadingView.setRemoteHeaderViewListener(new RemoteLoadStateHeaderBar.RemoteHeaderViewListener() {
            @Override
            public void onRetryClick(View v) {
                mLoadingView.setMode(0);
                getCloudCfg();
            }

            @Override
            public void onPasswordErrorClick(View v) {}

            @Override
            public void onGoSetupWizardClick(View v) {}

            @Override
            public void onGoConfigBatteryDeviceWifiClick(View v) {
            }

            @Override
            public Device getSelectedDevice() {
                return null;
            }
        });

        mSilUpload = (SettingsItemLayout) view.findViewById(R.id.sil_upload);
        mSilUpgrade = (SettingsItemLayout) view.findViewById(R.id.sil_upgrade);
        mSilChooseStream = (SettingsItemLayout) view.findViewById(R.id.sil_choose_stream);
        mVDivideUpload = view.findViewById(R.id.v_divide_upload);
        mVDivideStream = view.findViewById(R.id.v_divide_stream);
        mVDivideUpgrade = view.findViewById(R.id.v_divide_upgrade);

        mSilUpload.hideBottomLine();
        mSilUpgrade.hideBottomLine();
        mSilChooseStream.hideBottomLine();

        mSilUpload.setText(R.string.cloud_store_settings_page_auto_upload);
        mSilChooseStream.setText(R.string.cloud_store_settings_page_record_clarity);
        mSilUpgrade.setText(R.string.common_view_upgrade_button);

        mTvUnbind = (TextView) view.findViewById(R.id.tv_unbind);
        mTv = (TextView) view.findViewById(R.id.tv);
        mTvUnbind.setOnClickListener(this);

        mSilUpgrade.setOnClickListener(this);
        mSilChooseStream.setOnClickListener(this);
        mSilUpload.setOnClickListener(this);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);

        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // TITLE sets the bar title. DEVICE_UID becomes mSelUid, the UID sent with the
        // remove-from-plan request, which is separate from mSelGlobalDevice.
        if (getArguments() != null) {
            mNav.setTitle(getArguments().getString("TITLE"));
            mSelUid = getArguments().getString("DEVICE_UID");
        }
        // Guarded because onConfirm reads mSelGlobalDevice's UID from the reply.
        if (mSelGlobalDevice != null) {
            forceUnbindCheck();
        }
    }

    // Asks the server which devices are in the user's storage subscription; the answer arrives in onConfirm.
    private void forceUnbindCheck() {
        // Sends no query parameters and uses the token headers from getHeaderWithToken. Because
        // getDelegate returns this fragment, the reply arrives in this class's onConfirm or
        // onReject.
        new GetRequest() {

            @Override
            protected String getUrl() {
                return "https://apis.cloud-vendor.example/v1.0/users/@me/storage-subscription";
            }

            @Override
            protected Delegate getDelegate() {
                return CloudConfigUploadFragment.this;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        }.sendRequestAsync();
    }

    /**
     * Expects an object with a devices array of UID strings and compares each one
     * case-insensitively with the current device's UID. For example, ["abc"] matches UID "ABC". An
     * empty array or no match shows mTv and hides every settings row and divider. A missing
     * devices key or a non-JSON reply throws JSONException, which only shows a toast and leaves
     * the page as it is.
     */
    @Override
    public void onConfirm(String josn) {
        try {
            JSONObject jsonObject = new JSONObject(josn);
            JSONArray devices = jsonObject.getJSONArray("devices");
            boolean include = false;
            for (int i = 0; i < devices.length(); i++) {
                String uid = devices.getString(i);
                if (uid.equalsIgnoreCase(mSelGlobalDevice.getDeviceUid())) {
                    include = true;
                    break;
                }
            }
            if (!include) {
                mTv.setVisibility(View.VISIBLE);
                mSilUpload.setVisibility(View.GONE);
                mSilChooseStream.setVisibility(View.GONE);
                mSilUpgrade.setVisibility(View.GONE);
                mVDivideUpload.setVisibility(View.GONE);
                mVDivideStream.setVisibility(View.GONE);
                mVDivideUpgrade.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Utility.showToast("unknown parse json error");
        }
    }

    @Override
    public void onReject(int errorCode, String errorMsg) {
        Utility.showToast(errorMsg);
    }

    /**
     * The result is delivered to mGetCallbackDelegate. onFail sets the header to mode 6, the same
     * mode the delegate's failure paths set.
     */
    private void getCloudCfg() {
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.getCloudCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rspCode) {
                mLoadingView.setMode(6);
            }
        }, BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG, mGetCallbackDelegate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sil_upload:
                toggleAutoUpload();
                break;
            case R.id.sil_upgrade:
                doUpgrade();
                break;
            case R.id.sil_choose_stream:
                // The stream picker opens only when the device has a remote manager with cloud
                // config and a non-empty streamAbilityList. Otherwise the tap is ignored without
                // feedback.
                if (getContext() == null || (mSelGlobalDevice.getDeviceRemoteManager() == null
                        || mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo == null)) {
                    return;
                }
                int[] streamAbilityList = mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.streamAbilityList;
                if (streamAbilityList == null || streamAbilityList.length <= 0) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ConfigCloudStreamActivity.class);
                startActivityForResult(intent, CONFIG_STREAM);
                break;
            case R.id.tv_unbind:
                // Unbinding requires confirmation. Yes calls removeDeviceFromPlan, and No only
                // closes the dialog.
                BCDialogBuilder builder = new BCDialogBuilder(getContext());
                builder.setTitle(Utility.getResString(R.string.cloud_store_settings_page_unbind_cloud_dialog_title))
                    .setMessage(R.string.cloud_store_settings_page_unbind_cloud_dialog_msg)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDeviceFromPlan();
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
                break;
            default:
                break;
        }
    }

    /**
     * Device UID taken from the DEVICE_UID argument and used only by the remove-from-plan request.
     */
    private String mSelUid;

    /**
     * The delegate is created on the first unbind and reused afterwards. The request object is
     * replaced on every attempt.
     */
    private BaseRequest.Delegate mRemoveDeviceFromPlanCallback;
    private RemoveDeviceFromVideoPlanRequest mRemoveDeviceFromPlanRequest;

    private void removeDeviceFromPlan() {
        // Cancels the previous request first, so at most one unbind request is outstanding.
        if (mRemoveDeviceFromPlanRequest != null) {
            mRemoveDeviceFromPlanRequest.cancelTask();
        }
        if (mRemoveDeviceFromPlanCallback == null) {
            mRemoveDeviceFromPlanCallback = new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String s) {
                    CommonMessageBean commonMessageBean;
                    try {
                        commonMessageBean = new Gson().fromJson(s, CommonMessageBean.class);
                    } catch (JsonParseException e) {
                        commonMessageBean = null;
                    }
                    // A reply that fails to parse, parses to null, or reports isSuccess false goes
                    // through this delegate's own onReject with code -1.
                    if (commonMessageBean == null || !commonMessageBean.isSuccess()) {
                        onReject(-1, "");
                    } else {
                        // On success, and only while still attached, the plan page is told to
                        // refresh on return before this fragment goes back. onBackPressed passes
                        // false instead.
                        if (!isDetached()) {
                            stopUnbindProgress();
                            BasicPlanFragment.setWillRefreshOnBack(CloudConfigUploadFragment.this, true);
                            backToLastFragment();
                        }
                    }
                }

                @Override
                public void onReject(int errorCode, String errorMsg) {
                    if (!isDetached()) {
                        Utility.showToast(R.string.common_unbind_failed);
                        stopUnbindProgress();
                    }
                }
            };
        }
        mRemoveDeviceFromPlanRequest = new RemoveDeviceFromVideoPlanRequest(mRemoveDeviceFromPlanCallback, mSelUid);
        mRemoveDeviceFromPlanRequest.sendRequestAsync();
    }

    /**
     * Stores the device and its first unsorted channel as the global edit targets. It then reads
     * the current global channel, a separate getter, to decide the path. A low-power channel only
     * gets an informational dialog. Any other channel, or a null channel, opens
     * CloudUpdateDeviceActivity.
     */
    private void doUpgrade() {
        GlobalAppManager.getInstance().setEditDevice(mSelGlobalDevice);
        GlobalAppManager.getInstance().setEditChannel(mSelGlobalDevice.getChannelAtIndexUnsorted(0));
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel != null && channel.mIsLowPower) {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setTitle(R.string.update_config_page_low_battery_upgrade_dialog_title)
                .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                .setPositiveButton(R.string.common_dialog_ok_button, null)
                .create()
                .show();
        } else {
            Intent intent = new Intent(getActivity(), CloudUpdateDeviceActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onBackPressed() {
        BasicPlanFragment.setWillRefreshOnBack(this, false);
        backToLastFragment();
        return true;
    }

    private void stopUnbindProgress() {
    }

    private void showUnbindProgress() {
    }

    private void toggleAutoUpload() {
        // Turning auto upload off needs confirmation first. Turning it on sends the change
        // immediately.
        if (mSilUpload.isSelected()) {
            new BCDialogBuilder(getContext())
                .setTitle(Utility.getResString(R.string.cloud_store_settings_page_turn_off_dialog_title))
                .setMessage(R.string.cloud_store_settings_page_turn_off_dialog_msg)
                .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        realToggleUpload();
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        } else {
            realToggleUpload();
        }
    }

    private void realToggleUpload() {
        // Without fetched cloud config there is no stream list to send, so the change is refused
        // with a toast and the switch is left untouched.
        if (mSelGlobalDevice.getDeviceRemoteManager() == null
            || mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo == null) {
            Utility.showToast(R.string.common_setting_info_failed);
            return;
        }
        // The switch is flipped before posting. sendCommand reads mSilUpload.isSelected() when it
        // runs, so the new state is what gets sent. For example, going from off to on marks the
        // row selected and sends true. If posting fails, onFail flips it back to off and shows a
        // toast.
        mSilUpload.setSelected(!mSilUpload.isSelected());

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.setCloudCfgJni(
                    mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList, mSilUpload.isSelected());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mSilUpload.setSelected(!mSilUpload.isSelected());
                onModifyAutoUploadFail();
            }
        }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mConfigAutoUploadCallback);
    }

    private void onModifyAutoUploadFail() {
        Utility.showToast(R.string.common_setting_info_failed);
    }
}
