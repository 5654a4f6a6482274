/*
 * Shows and changes whether a device or channel sends alarm e-mails, and links to the e-mail
 * account and schedule pages. When the fragment becomes visible it can run a full load. The load
 * opens the device asynchronously and fetches the e-mail configuration. It then picks one of three
 * switch kinds from the device's capabilities, fetches the matching RF alarm, motion or e-mail
 * task configuration, and draws the switch from the cached result. Turning the switch writes that
 * configuration back with only the e-mail flag changed. Replies come through ICallbackDelegate
 * objects registered on UIHandler per command, keyed by the device or channel, and removed when
 * the fragment is hidden. A failed change shows a toast and flips the switch back; a failed load
 * shows a retry view instead.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.SwitchButton;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.EmailNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RemoteEmailFragment extends BCFragment implements View.OnClickListener {
    /**
     * Kinds of e-mail switch chosen by getDeviceType. onSwitchButtonOpen and onSwitchButtonClose
     * compare deviceType against the literals 0, 1 and 2, so those literals must stay equal to
     * these values.
     */
    private final static int pirDevice = 0;
    private final static int mdDevice = 1;
    private final static int outputDevice = 2;
    private final static int otherDevice = -1;
    /**
     * Used only by getEmailTaskInfo, which marks the e-mail task request failed here when there is
     * no channel.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    private List<Integer> taskList = new ArrayList<>();

    /**
     * User selected currentGlobalDevice.
     */
    private Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    /**
     * User selected currentGlobalChannel.
     */
    private Channel mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

    /**
     * Each callback is built the first time its request is sent without an immediate failure, then
     * reused for later requests. The same instances are what removeCallback unregisters, so they
     * must not be rebuilt elsewhere.
     */
    private ICallbackDelegate mGetEmailTaskCallback;
    private ICallbackDelegate mSetEmailTaskCallback;
    private ICallbackDelegate mGetCallback;
    private ICallbackDelegate mGetMotionCallback;
    private ICallbackDelegate mSetMotionCallback;
    private ICallbackDelegate mGetRfDataCallback;
    private ICallbackDelegate mSetRfCallback;
    private BCNavigationBar navigationBar;
    /**
     * When true, the next onFragmentVisible runs a full reload. onSwitchButtonOpen and
     * setIsNeedGetData clear it so that coming back from a sub-page only re-reads the cached
     * EmailInfo. onFragmentVisible sets it back to true after each use.
     */
    private boolean isNeedGetData = true;
    private SwitchButton emailSwitch;
    private RemoteSubItemView emailSettingItem;
    private RemoteSubItemView emailScheduleItem;
    private LinearLayout emailLayout;
    private LinearLayout emailSwitchLayout;
    private LoadDataView loadDataView;
    private LoadingImage loadingImage;
    /**
     * Device e-mail configuration read from the device's remote manager after the get-e-mail
     * reply, in isSenderAndRecipientNull, or on returning visible. It is handed to the setting and
     * first-time setting pages.
     */
    private EmailInfo globalEmailInfo;
    /**
     * Switch value last passed to setFailed. The deferred revert reads it when it runs and sets
     * the switch to its opposite.
     */
    private boolean emailSwitchStae = false;

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * Holds the open callback given to openDeviceAsync by the latest getData call; each retry
     * replaces it.
     */
    private Device.OpenResultCallback openResultCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_fragment,
                container, false);

        initView(view);

        initListener();
        // Stores false under this key through Utility each time the view is built, after the
        // listeners are in place.
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT", false);
        return view;
    }

    private void initListener() {
        emailSettingItem.setOnClickListener(this);
        emailScheduleItem.setOnClickListener(this);
    }

    /**
     * Binds the views, wires back navigation and the switch listener. The setting and schedule
     * rows get initial data here, and refreshUi adjusts them once the device kind is known.
     */
    private void initView(View view) {
        emailSwitch = (SwitchButton) view.findViewById(R.id.remote_config_email_switch_button);
        emailSettingItem = (RemoteSubItemView) view.findViewById(R.id.remote_config_email_setting_layout);
        emailScheduleItem = (RemoteSubItemView) view.findViewById(R.id.remote_config_email_schedule_layout);
        emailLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_set_layout);
        emailSwitchLayout = (LinearLayout) view.findViewById(R.id.email_switch_layout);
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_email_navigatebar);
        loadDataView = (LoadDataView) view.findViewById(R.id.email_load_data_view);
        loadingImage = (LoadingImage) view.findViewById(R.id.email_task_loading_image);
        navigationBar.setTitle(R.string.email_settings_page_title);
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        emailSettingItem.setData(R.string.remote_config_page_notification_section_email_settings_item_label, "", false);
        emailScheduleItem.setData(R.string.common_view_schedule, "", true);
        // Each listener reports its analytics event before sending the change, so the event is
        // logged whether or not the request later fails.
        emailSwitch.setSwitchButtonListener(new SwitchButton.SwitchButtonListener() {
            @Override
            public void onOpen() {
                reportEvent("remoteEmailEnable");
                onSwitchButtonOpen();
            }

            @Override
            public void onClose() {
                reportEvent("remoteEmailDisable");
                onSwitchButtonClose();
            }
        });
    }

    /**
     * Turns e-mail on. It clears isNeedGetData so that returning from the first-time setting page
     * keeps the page as it is instead of reloading. checkDeviceOpen runs on the calling thread. If
     * the device cannot be opened, setFailed(true) sets the switch back off. If the sender and all
     * three recipients are empty, the first-time setting page opens and no request is sent.
     * Otherwise the set request for the current deviceType is sent.
     */
    public void onSwitchButtonOpen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // refreshUi sets the switch from the cached model, which still holds the old flag,
                // so setState(true) shows the requested state while the request runs.
                refreshUi();
                emailSwitch.setState(true);
                setLoadingState(true);
            }
        });
        isNeedGetData = false;
        boolean isSuccess = false;
        if (checkDeviceOpen(mSelGlobalDevice)) {
            isSuccess = true;
            if (isSenderAndRecipientNull()) {
                // The spinner is cleared before leaving for the first-time page because no reply
                // will arrive to clear it.
                setLoadingState(false);
                gotoSetSenderAndRecipientFragment();
            } else {
                if (deviceType == 0) {
                    setIsSendPirEmail(true);
                } else if (deviceType == 1) {
                    setIsSendMdEmail(true);
                } else if (deviceType == 2) {
                    setEmailTaskInfo(true);
                }
            }
        } else {
            isSuccess = false;
        }
        if (!isSuccess) {
            setFailed(true);
        }
    }

    /**
     * Turns e-mail off by sending the same per-kind request with false; unlike opening, it needs
     * no configured addresses. A device that fails to open leads to setFailed(false), which sets
     * the switch back on.
     */
    private void onSwitchButtonClose() {
        boolean isSuccess = false;
        setLoadingState(true);
        if (checkDeviceOpen(mSelGlobalDevice)) {
            isSuccess = true;
            if (deviceType == 0) {
                setIsSendPirEmail(false);
            } else if (deviceType == 1) {
                setIsSendMdEmail(false);
            } else if (deviceType == 2) {
                setEmailTaskInfo(false);
            }
        } else {
            isSuccess = false;
        }
        if (!isSuccess) {
            setFailed(false);
        }

    }


    public SwitchButton getEmailSwitch() {
        return emailSwitch;
    }

    /**
     * The setting row opens RemoteEmailSettingFragment with whatever globalEmailInfo holds at that
     * moment. The schedule row opens a new EmailNewScheduleFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_config_email_setting_layout: {
                reportEvent("remoteEmailSetting");
                RemoteEmailSettingFragment remoteEmailSettingFragment = RemoteEmailSettingFragment.newInstance(globalEmailInfo);
                goToSubFragment(remoteEmailSettingFragment);
            }
            break;
            case R.id.remote_config_email_schedule_layout: {
                reportEvent("remoteEmailSchedule");
                goToSubFragment(new EmailNewScheduleFragment());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows the send-e-mail tip. The OK listener is empty, so the button only closes the dialog
     * through the default AlertDialog behaviour.
     */
    public void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.email_settings_page_send_email_tip)
                        .setPositiveButton(R.string.common_dialog_ok_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
                mDeleteDialog.show();
            }
        });
    }

    /**
     * Runs on the UI thread so device-thread code and callbacks can call it. Hiding the spinner
     * also stops its animation.
     */
    private void setLoadingState(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingImage.startAnimation();
                } else {
                    loadingImage.setVisibility(View.GONE);
                    loadingImage.stopAnimation();
                }
            }
        });
    }


    /**
     * Undoes a failed change. state is the switch value that was being applied, and the switch
     * ends at its opposite. For example, turning the switch on when the device cannot open calls
     * setFailed(true), which stops the spinner, shows the failure toast, sets the switch off and
     * hides the e-mail rows. Reply callbacks pass emailSwitch.getState(), the value being shown,
     * which gives the same result.
     */
    private void setFailed(boolean state) {
        emailSwitchStae = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingState(false);
                BCToast.showToast(getContext(), R.string.common_operate_failed);
                // The revert is posted to the switch's own queue, so it runs after the current UI
                // message and reads emailSwitchStae as it stands then.
                emailSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        emailSwitch.setState(!emailSwitchStae);
                        if (emailSwitch.getState()) {
                            emailLayout.setVisibility(View.VISIBLE);
                        } else {
                            emailLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

    }


    /**
     * Enables or disables the channel's e-mail task for output devices. The request carries state
     * together with the time table of the channel's stored EmailTaskInfo. The stored object gets
     * the new flag only in the success callback. When the channel or the clone is null, it only
     * logs an error.
     */
    private void setEmailTaskInfo(final boolean state) {
        if (null == mSelGlobalChannel) {
            Log.e(getClass().getName(), "(onClick) --- mEditChannel or mSelGlobalChannel is null");
        } else {
            final EmailTaskInfo emailTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo();
            final EmailTaskInfo editEmailTaskInfo = (EmailTaskInfo) emailTaskInfo.clone();
            if (null == editEmailTaskInfo) {
                Log.e(getClass().toString(), "(onClick) --- emailTaskInfo is null");
            } else {
                editEmailTaskInfo.setIsEnable(state);
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK;
                        // The open is retried on the device thread; if it fails, the clone's flag
                        // is put back and the switch reverted.
                        if (!mSelGlobalDevice.openDevice()) {
                            editEmailTaskInfo.setIsEnable(!state);
                            setFailed(state);
                            Log.d(getClass().getName(), "run: !mSelGlobalDevice.openDevice() postRebuildListModel fortest");
                        } else {
                            // A result that is not an immediate failure means the reply will come
                            // through UIHandler, so the callback is registered only on that path.
                            int ret = mSelGlobalChannel.remoteSetEmailTaskInfoJni(state, emailTaskInfo.getTimeTable());
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                setFailed(emailSwitch.getState());
                                Log.d(getClass().getName(), "run: ret != 0 postRebuildListModel fortest");
                            } else {
                                if (null == mSetEmailTaskCallback) {
                                    mSetEmailTaskCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object callbackObj, int ret) {
                                            // Only replies for this channel are handled. The shown
                                            // switch value is copied into the cached task so a
                                            // later refreshUi draws the same state.
                                            if (callbackObj == mSelGlobalChannel) {
                                                mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().setIsEnable(emailSwitch.getState());
                                                setLoadingState(false);
                                                setEmailLayout(emailSwitch.getState());
                                            }
                                        }

                                        @Override
                                        public void failCallback(Object callbackObj, int ret) {
                                            setFailed(emailSwitch.getState());
                                        }

                                        @Override
                                        public void timeoutCallback(Object callbackObj, int ret) {
                                            setFailed(emailSwitch.getState());
                                        }
                                    };
                                }
                                UIHandler.getInstance().addCallback(bcCmdE,
                                        mSelGlobalChannel,
                                        mSetEmailTaskCallback);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Full reload. It hides the switch and rows behind the loading view and opens the device
     * asynchronously. On success it recomputes deviceType and starts the chain getEmailInfo, then
     * getButtonInfo, then refreshUi. Open errors and wrong passwords both end in loadFailed, whose
     * retry calls this method again.
     */
    private void getData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emailSwitchLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                loadDataView.setVisibility(View.VISIBLE);
                loadDataView.setLoading(R.string.nothing);
            }
        });
        mSelGlobalDevice.openDeviceAsync(openResultCallback = new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // A detached fragment stops here, so no further requests are started for it.
                if (!isDetached()) {
                    deviceType = getDeviceType();
                    getEmailInfo();
                }
            }

            @Override
            public void onError(int reason) {
                loadFailed();
            }

            @Override
            public void onWrongPassword() {
                loadFailed();
            }
        });
    }


    /**
     * Stays otherDevice until getData's first successful open sets it.
     */
    private int deviceType = otherDevice;

    /**
     * Checks in priority order: PIR support comes first, then isMdDevice, then e-mail task support
     * on an IPC device. For example, an IPC device with motion and e-mail task support but no PIR
     * config fails isMdDevice and becomes outputDevice. A non-IPC device with motion becomes
     * mdDevice.
     */
    private int getDeviceType() {
        int type = otherDevice;
        if (mSelGlobalDevice.getIsSupportPirCfg()) {
            type = pirDevice;
        } else if (isMdDevice()) {
            type = mdDevice;
        } else if (mSelGlobalDevice.isSupportEmailTask() && mSelGlobalDevice.getIsIPCDevice()) {//ipc type
            type = outputDevice;
        }
        return type;
    }

    /**
     * True when the channel supports motion and the device either is not an IPC device or is an
     * IPC device without e-mail task support. mSelGlobalChannel must not be null here.
     */
    private boolean isMdDevice() {
        boolean isShowMDSettings = false;
        if (mSelGlobalChannel.getIsSupportMotion()) {
            if (mSelGlobalDevice.getIsIPCDevice()) {
                if (!mSelGlobalDevice.isSupportEmailTask()) {
                    isShowMDSettings = true;
                } else {
                    isShowMDSettings = false;
                }
            } else {
                isShowMDSettings = true;
            }
        }
        return isShowMDSettings;
    }

    /**
     * Second step of the load chain, called from the get-e-mail success callback. It starts the
     * fetch that matches deviceType; each fetch ends in refreshUi on success or loadFailed
     * otherwise.
     */
    private void getButtonInfo() {
        if (deviceType == pirDevice) {
            getPirEmailButtonInfo();
        } else if (deviceType == mdDevice) {
            getMdEmailButtonInfo();
        } else if (deviceType == outputDevice) {
            getEmailTaskInfo();
        }
    }

    /**
     * Requests the channel's motion configuration on the device thread. On success, refreshUi
     * reads the send-email flag from the channel's MDDetector.
     */
    private void getMdEmailButtonInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetMotionJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    loadFailed();
                } else {
                    if (null == mGetMotionCallback) {
                        mGetMotionCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                if (mSelGlobalChannel == callbackObj) {
                                    refreshUi();
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                loadFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                loadFailed();
                            }
                        };
                    }
                    // Registered with the channel as key, which is also the object the success
                    // callback compares against and removeCallback uses.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_MOTION,
                            mSelGlobalChannel,
                            mGetMotionCallback);
                }
            }
        });

    }

    /**
     * Requests the RF alarm configuration, passing 0, on the device thread. Replies are matched
     * against the device rather than the channel, and on success refreshUi reads the device's
     * RFDetector.
     */
    private void getPirEmailButtonInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetRfAlarmCfgJni(0);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    loadFailed();
                } else {
                    if (null == mGetRfDataCallback) {
                        mGetRfDataCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                if (callbackObj == mSelGlobalDevice) {
                                    refreshUi();
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                if (callbackObj == mSelGlobalDevice) {
                                    loadFailed();
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                if (callbackObj == mSelGlobalDevice) {
                                    loadFailed();
                                }
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RF_CFG,
                            mSelGlobalDevice,
                            mGetRfDataCallback);
                }
            }
        });

    }

    /**
     * Requests the channel's e-mail task configuration on the device thread. On success, refreshUi
     * reads getIsEnable from the cached EmailTaskInfo.
     */
    private void getEmailTaskInfo() {
        Log.d(getClass().toString(), "(getEmailTaskData) --- ");
        if (null == mSelGlobalChannel) {
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
            Log.d(getClass().toString(), "getEmailTaskInfo null == mSelGlobalChannel: ");
        } else {
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    int ret = mSelGlobalChannel.remoteGetEmailTaskInfoJni();
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        loadFailed();
                    } else {
                        if (null == mGetEmailTaskCallback) {
                            mGetEmailTaskCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().toString(), "getEmailTaskInfo successCallback: ");
                                    if (callbackObj == mSelGlobalChannel) {
                                        refreshUi();
                                    }
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().toString(), "getEmailTaskInfo failCallback: ");
                                    if (callbackObj == mSelGlobalChannel) {
                                        loadFailed();
                                    }
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().toString(), "getEmailTaskInfo timeoutCallback: ");
                                    if (callbackObj == mSelGlobalChannel) {
                                        loadFailed();
                                    }
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK,
                                mSelGlobalChannel,
                                mGetEmailTaskCallback);
                    }
                }
            });
        }
    }

    /**
     * Switches the load view to its failed state. Its retry button restarts the whole getData
     * sequence, including the device open.
     */
    private void loadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataView.setLoadFailedState(R.string.nothing);
                loadDataView.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
            }
        });
    }

    /**
     * Draws the page from the cached models for the current deviceType. PIR and motion kinds hide
     * the schedule row, and output shows it. otherDevice hides the switch and schedule rows,
     * leaving only the setting row. The e-mail rows follow the switch, and the loading view is
     * hidden at the end.
     */
    private void refreshUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emailSwitchLayout.setVisibility(View.VISIBLE);
                if (deviceType == pirDevice || (deviceType == mdDevice)) {
                    emailScheduleItem.setVisibility(View.GONE);
                    emailSettingItem.setData(R.string.remote_config_page_notification_section_email_settings_item_label, "", true);
                } else {
                    emailScheduleItem.setVisibility(View.VISIBLE);
                }

                if (deviceType == pirDevice) {
                    emailSwitch.setState(mSelGlobalDevice.getRFDetector().getIsSendEmail());
                    setEmailLayoutByState();
                } else if (deviceType == mdDevice) {
                    emailSwitch.setState(mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsSendEmail());
                    setEmailLayoutByState();
                } else if (deviceType == outputDevice) {
                    emailSwitch.setState(mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable());
                    setEmailLayoutByState();
                } else if (deviceType == otherDevice) {
                    emailSettingItem.setVisibility(View.VISIBLE);
                    emailSettingItem.setData(R.string.remote_config_page_notification_section_email_settings_item_label, "", true);
                    emailSwitchLayout.setVisibility(View.GONE);
                    emailScheduleItem.setVisibility(View.GONE);
                }
                loadDataView.loadSuccess();
                loadDataView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Touches views directly, so it must run on the UI thread; it is called only inside
     * refreshUi's runnable.
     */
    private void setEmailLayoutByState() {
        if (emailSwitch.getState()) {
            emailLayout.setVisibility(View.VISIBLE);
        } else {
            emailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * backToLastFragment runs before the base handling, whose return value is passed on.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }


    /**
     * First step of the load chain. It requests the device e-mail configuration, stores it in
     * globalEmailInfo, and only then fetches the switch data through getButtonInfo, so both are
     * cached before refreshUi. Replies are keyed by the device.
     */
    public void getEmailInfo() {
        BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_EMAIL;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetEmailCfgJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    Log.d(getClass().toString(), "getEmailInfo taskFailed: ");
                    loadFailed();
                } else {
                    if (null == mGetCallback) {
                        mGetCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailInfo successCallback: ");
                                globalEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
                                getButtonInfo();
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailInfo failCallback: ");
                                loadFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailInfo timeoutCallback: ");
                                loadFailed();
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE,
                            mSelGlobalDevice,
                            mGetCallback);
                }
            }
        });

    }

    /**
     * Sends the channel's whole motion configuration back with only the send-email argument
     * replaced by state. A missing remote manager, detector or sensitivity list reverts the switch
     * without sending anything.
     */
    private void setIsSendMdEmail(final boolean state) {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (mSelGlobalChannel.getChannelRemoteManager() == null) {

                    setFailed(emailSwitch.getState());
                } else {

                    MDetector detector = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
                    if (detector == null || detector.getSensitivities() == null) {
                        setFailed(emailSwitch.getState());
                    } else {
                        if (!checkDeviceOpen(mSelGlobalDevice)) {
                            setFailed(state);
                        } else {
                            BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_MOTION;

                            // The sensitivity periods are packed into four fixed slots. Unused
                            // slots stay zero, and a list longer than four would index past the
                            // arrays and throw.
                            int[] startHours = new int[4];
                            int[] startMins = new int[4];
                            int[] endHours = new int[4];
                            int[] endMins = new int[4];
                            int[] sensitivities = new int[4];
                            for (int i = 0; i < detector.getSensitivities().size(); i++) {
                                startHours[i] = detector.getSensitivities().get(i).getStartHour();
                                startMins[i] = detector.getSensitivities().get(i).getStartMin();
                                endHours[i] = detector.getSensitivities().get(i).getEndHour();
                                endMins[i] = detector.getSensitivities().get(i).getEndMin();
                                sensitivities[i] = detector.getSensitivities().get(i).getSensitivity();
                            }
                            int ret = mSelGlobalChannel.remoteSetMotionJni(detector.getIsEnable(), startHours,
                                    startMins,
                                    endHours,
                                    endMins,
                                    sensitivities,
                                    detector.getTimeTable(),
                                    detector.getRecordChannels(),
                                    state,
                                    detector.getIsAudioWarning(),
                                    detector.getIsSendPush(),
                                    detector.getUsePIR());

                            Log.d(getClass().toString(), "run:state = " + state);
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                setFailed(state);
                            } else {
                                if (null == mSetMotionCallback) {
                                    mSetMotionCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object callbackObj, int ret) {
                                            if (callbackObj == mSelGlobalChannel) {
                                                // On success, the shown switch value is written into
                                                // the cached MDDetector so a later refreshUi agrees
                                                // with the device.
                                                mSelGlobalChannel.getChannelRemoteManager().getMDDetector().setIsSendEmail(emailSwitch.getState());
                                                setLoadingState(false);
                                                setEmailLayout(emailSwitch.getState());
                                            }
                                        }

                                        @Override
                                        public void failCallback(Object callbackObj, int ret) {
                                            setFailed(emailSwitch.getState());
                                        }

                                        @Override
                                        public void timeoutCallback(Object callbackObj, int ret) {
                                            setFailed(emailSwitch.getState());
                                        }
                                    };
                                }
                                UIHandler.getInstance().addCallback(bcCmdE,
                                        mSelGlobalChannel,
                                        mSetMotionCallback);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Sends the device's RFDetector settings back unchanged except for the send-email argument,
     * which is state. The open check runs on the device thread before the request.
     */
    private void setIsSendPirEmail(final boolean state) {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    setFailed(state);
                } else {
                    BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_RF_CFG;
                    final RFDetector tempRfDetector = mSelGlobalDevice.getRFDetector();
                    int ret = mSelGlobalDevice.remoteSetRfAlarmCfgJni(tempRfDetector.isCopyTo(),
                            tempRfDetector.getRfId(),
                            tempRfDetector.getIsEnable(),
                            tempRfDetector.getInvalid(),
                            tempRfDetector.getIsAudioWarning(),
                            tempRfDetector.getIsSendPush(),
                            state,
                            tempRfDetector.getIsRecord(),
                            tempRfDetector.getTimeTable(),
                            tempRfDetector.getSensitivityMode(),
                            tempRfDetector.getSensitivityValue(),
                            tempRfDetector.isReduceFalseAlarm()
                    );
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setFailed(emailSwitch.getState());
                    } else {
                        if (null == mSetRfCallback) {
                            mSetRfCallback = new BaseSaveCallback() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // Success updates the cached RFDetector, saves the device
                                    // through updateDeviceInDB, then clears the spinner and shows
                                    // or hides the e-mail rows.
                                    mSelGlobalDevice.getRFDetector().setIsSendEmail(emailSwitch.getState());
                                    GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                    setLoadingState(false);
                                    setEmailLayout(emailSwitch.getState());

                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    setFailed(emailSwitch.getState());
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    setFailed(emailSwitch.getState());
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(bcCmdE,
                                mSelGlobalDevice,
                                mSetRfCallback);
                    }
                }
            }
        });

    }

    /**
     * UI-thread variant of setEmailLayoutByState that takes the state as an argument, so reply
     * callbacks can call it from any thread.
     */
    private void setEmailLayout(final boolean state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state) {
                    emailLayout.setVisibility(View.VISIBLE);
                } else {
                    emailLayout.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * Re-reads the e-mail configuration from the device manager into globalEmailInfo. It returns
     * true only when the sender and all three recipient fields equal the empty string; if any one
     * is filled, onSwitchButtonOpen sends the set request instead.
     */
    private boolean isSenderAndRecipientNull() {
        globalEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
        return (globalEmailInfo.getSenderAddress().equals("")
                && globalEmailInfo.getRecAdd1().equals("")
                && globalEmailInfo.getRecAdd2().equals("")
                && globalEmailInfo.getRecAdd3().equals("")
        );
    }

    /**
     * Passes the globalEmailInfo just refreshed by isSenderAndRecipientNull, plus whether the
     * device supports the e-mail interval, to the first-time setting page.
     */
    private void gotoSetSenderAndRecipientFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isShowEmailInterval = mSelGlobalDevice.getIsSupportEmailIntervalSDK();
                RemoteEmailFirstTimeSettingFragment fragment = RemoteEmailFirstTimeSettingFragment.newInstance(globalEmailInfo, isShowEmailInterval);
                goToSubFragment(fragment);
            }
        });

    }

    /**
     * Opens the device synchronously on the calling thread. It reports success only if the device
     * state is then BC_DEVICE_STATE_OPEN_SUCCEED, and ignores openDevice's own return value. A
     * null device gives false.
     */
    private boolean checkDeviceOpen(Device device) {
        boolean z = false;
        if (device != null) {
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Reloads when isNeedGetData is set; otherwise it only re-reads globalEmailInfo so changes
     * made on a sub-page show up. The flag is reset afterwards, so the next time the fragment
     * becomes visible it reloads unless the flag is cleared again.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (isNeedGetData) {
            getData();
        } else {
            globalEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
        }
        isNeedGetData = true;
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        removeCallback();
    }

    /**
     * Each callback must be removed with the same object it was added with in
     * UIHandler.addCallback: motion and e-mail task callbacks with the channel, the others as
     * written below.
     */
    private void removeCallback() {
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetEmailTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetEmailTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetRfDataCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetRfCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetMotionCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetMotionCallback);
    }

    public EmailInfo getGlobalEmailInfo() {
        return globalEmailInfo;
    }

    public void setGlobalEmailInfo(EmailInfo globalEmailInfo) {
        this.globalEmailInfo = globalEmailInfo;
    }


    /**
     * Lets another page clear isNeedGetData so the next onFragmentVisible skips the reload. It
     * applies only once, because onFragmentVisible sets the flag back to true.
     */
    public void setIsNeedGetData(boolean needGetData) {
        isNeedGetData = needGetData;
    }
}
