/*
 * Turns alarm pushes and device callbacks into dialogs, snackbars and navigation, and offers
 * helpers for opening the player, web pages and analytics. A broadcast receiver and a set of
 * callback delegates are registered in onStart and removed in onStop, so events arrive only while
 * a screen is started. A subclass can refuse a kind of event through the should… hooks. Refused
 * events go into static queues that every instance shares, and whichever screen next resumes and
 * accepts that kind replays them in onResume. The same class runs an urgent firmware upload: it
 * opens the device, sends the file, tracks progress and shows the result in one dialog shared
 * across screens.
 */
package com.android.bc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.bc.CloudStorage.UrgentUploadUpdateDialog;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSnackbar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.PushLowPowerDialog;
import com.android.bc.component.StatementDialog;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceHelp.BatteryVoltageUnusualActivity;
import com.android.bc.deviceconfig.SwannWifiSetUpWizard.SetupWizardActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseCallbackDelegateBundle;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.player.PushLiveActivity;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.util.Utility;
import com.android.bc.util.VersionChecker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Base class for app screens. A subclass changes the push, update, battery and AP-wizard behaviour
 * by overriding the protected hooks, not by re-registering callbacks.
 */
public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Only read in this class, as a guard: while it is showing, the battery dialog and the
     * force-update dialog are not shown and the app update is left pending.
     */
    private AlertDialog mPushDialog;
    /**
     * A new receiver is created on every onStart and unregistered on onStop, so each start/stop
     * pair uses its own instance.
     */
    private AlarmPushReceiver mAlarmPushReceiver;
    /**
     * Extras of pushes that arrived while shouldHandlePush() was false. The list is static, so a
     * push queued by one screen is replayed by the next screen that accepts pushes, then cleared.
     */
    private static ArrayList<Bundle> mNotHandlePushEvents = new ArrayList<Bundle>();
    /**
     * Created lazily on the first onStart and reused on later starts, so the same object is added
     * and removed each time.
     */
    ICallbackDelegate mDeviceBatteryAbnormalDelegate;
    /**
     * Channels whose battery-abnormal event arrived while battery dialogs were refused, each
     * wrapped in a Bundle under "CHANNEL_OBJ".
     */
    private static ArrayList<Bundle> mNotHandleBatteryEvent = new ArrayList<Bundle>();
    /**
     * Acts only as a pending flag. A non-null value means an app-update notice still has to be
     * shown, and the bundle itself carries no data.
     */
    private static Bundle mNotHandleUpdateEvent;
    /**
     * One urgent-upload dialog shared by all instances. The activity that created it is its owner
     * and drops the reference in onDestroy.
     */
    private static UrgentUploadUpdateDialog mUrgentUploadUpdateDialog;
    BaseStateChangeCallback mAPPUpdateDelegate;
    private ICallbackDelegate mApDeviceDetectListener;
    /**
     * Device ids awaiting the AP setup wizard dialog. containsApWizardDevice keeps each id queued
     * at most once.
     */
    private static ArrayList<Bundle> mNotHandleApWizardEvent = new ArrayList<Bundle>();
    /**
     * Ids of devices with a pending urgent-update offer. The listener adds an id only when it is
     * absent, so there are no duplicates.
     */
    private static ArrayList<Integer> mNotHandleUrgentUpdateDeviceIds = new ArrayList<Integer>();
    /**
     * Keeps at most one AP wizard dialog on screen. A new detection is ignored while this dialog
     * is showing.
     */
    private Dialog mFindApWifiDeviceDialog;
    private ICallbackDelegate mUrgentUploadUpdateListener;
    /**
     * Result and progress delegates of the current upload. Each new upload removes the previous
     * delegate before installing its own, so stale uploads stop updating the dialog.
     */
    private ICallbackDelegate mUploadResultCallback;
    private ICallbackDelegate mUploadProgressCallback;
    /**
     * Static, so registrations outlive a single activity. Every listener is notified just before
     * the app navigates to the player for an alarm.
     */
    private static List<GoToAlarmLiveListener> mGoToAlarmLiveListenerList = new ArrayList<GoToAlarmLiveListener>();
    /**
     * Static list that subclasses can read. The add and remove helpers near the end keep it free
     * of duplicates.
     */
    protected static List<OnBackToDeviceListPageListener> mOnBackToDeviceListPageListenerList = new ArrayList<>();
    /**
     * Created with the instance and registered in onStart to show a low-battery snackbar for the
     * channel it receives.
     */
    private BaseStateChangeCallback mNotifyBatteryMessageListener = new NotifyBatteryMessageListener();
    /**
     * Built once per activity when a forced update is required. It cannot be cancelled and is
     * hidden whenever a push is handled.
     */
    private AlertDialog mForceUpdateDialog;
    // Obtain the FirebaseAnalytics instance.
    protected FirebaseAnalytics mTracker;
    private BaseCallbackDelegateBundle mNotifyUpgradeFailedCallback;

    /**
     * Flag for Press Back Key
     */
    protected boolean mBackKeyPressed = false;
    /**
     * Flag for user agree statement clause
     */
    public static boolean sAgreed;
    /**
     * Static, so it reflects the most recent onResume or onPause across all instances.
     * isAppInBackground returns its negation.
     */
    private static boolean isVisible = false;
    /**
     * When false, urgent-update offers are dropped outright, not queued for later.
     */
    private boolean isAllowShowUrgentUpdateDialog = true;
    /**
     * True only in the activity that created the shared urgent dialog, so only that activity
     * clears the static reference.
     */
    private boolean mIsUrgentUploadUpdateDialogOwner = false;
    /**
     * When false, upgrade-failed notices are ignored for this activity.
     */
    private boolean mIsAllowShowUpgradeFailed = true;

    public BaseActivity() {
    }

    /**
     * Applies the immersive window style and then checks the statement agreement. The analytics
     * instance is created only when tracking is supported, which reportEvent relies on through its
     * null check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(getClass().getName(), " (onCreate) --- fortest");
        super.onCreate(savedInstanceState);
        initImmersive();
        checkAgreeStatement();

        if (GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
    }

    /**
     * True whenever no BaseActivity is between onResume and onPause, according to the shared
     * static flag.
     */
    public static boolean isAppInBackground() {
        return !isVisible;
    }

    /**
     * The visible flag is set first so the handlers below see the app as foregrounded. A push
     * carried by the start intent is handled before the queued pushes. The queued update, battery,
     * AP-wizard and urgent-update events are replayed afterwards, each only if this screen accepts
     * that kind.
     */
    @Override
    protected void onResume() {
        isVisible = true;

        PushManager.getPushAdapter().initPushSdk(getApplicationContext());

        parseActivityStartIntent();

        handleUnhandledPushs();

        handleUnhandledUpdateDialog();

        handleUnhandledBatteryErrorDialog();

        handleUnhandledApWizardDialog();

        handleUnhandledUrgentUpdateDialog();
        super.onResume();
    }

    /**
     * True until the agreement is known to be stored, which checkAgreeStatement records in
     * sAgreed.
     */
    public static boolean needCheckIn() {
        return !sAgreed;
    }

    /**
     * Show statement clause dialog if user is checking-in
     */
    private void checkAgreeStatement() {
        if (needCheckIn() && !(this instanceof WebViewActivity)) {
            boolean agree = (Boolean) Utility.getShareFileData(GlobalApplication
                    .getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_STATEMENT", false);
            if (agree) {
                sAgreed = true;
            } else {
                StatementDialog dialog = new StatementDialog(this);
                dialog.show();
            }
        }
    }

    /**
     * Mirrors onStart. Removing the receiver and the delegates here means background activities
     * never react to pushes or device callbacks.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterPushReceiver();
        unregisterCallbackDelegates();
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerPushReceiver();

        showUnShowLowPowerTip();
        registerCallbackDelegates();
    }

    /**
     * Posted to the UI handler so the scan runs after onStart returns. Only battery devices and
     * base stations are scanned, and each flagged channel gets a snackbar. Because
     * showLowPowerSnackBar clears the flag, each tip appears once.
     */
    private void showUnShowLowPowerTip() {
        if (shouldHandlePush()) {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    List<Device> deviceList = GlobalAppManager.getInstance().getDeviceListWithoutBase();
                    for (Device device : deviceList) {
                        if (device.isBatteryDevice() || device.getIsBaseStationDevice()) {
                            ArrayList<Channel> availableChannelList = device.getAvailableChannelListSorted();
                            for (Channel channel : availableChannelList) {
                                if (channel.getIsNotifyLowPower()) {
                                    showLowPowerSnackBar(channel);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the shared visible flag before the pause completes, so isAppInBackground turns true
     * until some screen resumes.
     */
    @Override
    protected void onPause() {
        Log.d(getClass().getName(), " (onPause) --- fortest");
        isVisible = false;
        super.onPause();
    }

    /**
     * Only the owner drops the shared urgent dialog. This keeps another activity from losing a
     * dialog it created.
     */
    @Override
    protected void onDestroy() {
        Log.d(getClass().getName(), " (onDestroy) --- fortest");
        if (mIsUrgentUploadUpdateDialogOwner) {
            mUrgentUploadUpdateDialog = null;
            mIsUrgentUploadUpdateDialogOwner = false;
        }
        super.onDestroy();
    }

    /**
     * Opens the player with the current preview selection. If nothing is selected but selectable
     * channels exist, ACTION 2 is added. If nothing is selectable at all, a notice is shown
     * instead, and its OK button still opens the player.
     */
    public void gotoPlayerActivity() {
        Intent intent = new Intent(this, PlayerActivity.class);
        List<Channel> previewSelChannels = GlobalAppManager.getInstance().getPreviewSelChannels();
        if (previewSelChannels.size() == 0) {
            List<Channel> avilableChannels = GlobalAppManager.getInstance().getAllSelectableChannels();
            if (avilableChannels.size() == 0) {
                String noChannelString = getResources().getString(R.string.config_views_no_available_devices_dialog_message);

                BCDialogBuilder builder = new BCDialogBuilder(this);
                builder.setTitle(R.string.config_views_no_available_devices_dialog_title);
                builder.setMessage(noChannelString);
                builder.setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayerActivityWithAnimation(intent);
                    }
                });

                builder.setNegativeButton(R.string.common_dialog_cancel_button,null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return;
            } else {
                intent.putExtra("ACTION", 2);
            }
        }

        startPlayerActivityWithAnimation(intent);
    }

    /**
     * A null device falls back to the selection-based entry. Otherwise the player opens with
     * ACTION 1 for that device id only.
     */
    public void gotoPlayerActivity(Device device) {
        if (null == device) {
            gotoPlayerActivity();
        } else {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("ACTION", 1);
            intent.putExtra("DEVICE_ID", device.getDeviceId());
            startPlayerActivityWithAnimation(intent);
        }
    }

    /**
     * Go to PlayerActivity Playback mode by channel Object, if channel is null,
     * Go to normal PlayerActivity to select Camera
     *
     * @param channel
     */
    public void gotoBasePlayback(Channel channel) {
        if (null == channel) {
            gotoPlayerActivity();
        } else {
            int[] channels = {channel.getChannelId()};
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("playbackBase", true);
            intent.putExtra("ACTION", 1);
            intent.putExtra("DEVICE_ID", channel.getDeviceId());
            intent.putExtra("CHANNELS", channels);
            startPlayerActivityWithAnimation(intent);
        }
    }

    /**
     * Opens the player with ACTION 1 on one channel. The channel id is passed as a one-element
     * "CHANNELS" array.
     */
    public void gotoPlayerActivity(Channel channel) {
        if (null == channel) {
            gotoPlayerActivity();
        } else {
            int[] channels = {channel.getChannelId()};
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("ACTION", 1);
            intent.putExtra("DEVICE_ID", channel.getDeviceId());
            intent.putExtra("CHANNELS", channels);
            startPlayerActivityWithAnimation(intent);
        }
    }

    /**
     * Opens the player straight into playback with ACTION 4. When a push time is known, its epoch
     * milliseconds go into "THE_TIME_TO_SEEK". Without a time that extra is absent.
     */
    public void gotoPlayerPbToHandlePushOnEnter(Channel channel, Date pushTime) {
        if (null == channel) {
            gotoPlayerActivity();
        } else {
            int[] channels = {channel.getChannelId()};
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("OPEN_PLAYBACK_RIGHT_NOW", true);
            intent.putExtra("ACTION", 4);
            intent.putExtra("DEVICE_ID", channel.getDeviceId());
            intent.putExtra("CHANNELS", channels);
            if (pushTime != null) {
                intent.putExtra("THE_TIME_TO_SEEK", pushTime.getTime());
            }
            startPlayerActivityWithAnimation(intent);
        }
    }

    /**
     * Every player entry goes through here so the player's enter animation is applied right after
     * the start.
     */
    private void startPlayerActivityWithAnimation(Intent intent) {
        Log.d(getClass().getName(), "fortest (startPlayerActivityWithAnimation) --- TO_PLAYER_REQUEST_CODE");
        startActivity(intent);
        overridePendingTransition(R.anim.player_activity_in, R.anim.main_out);
    }

    /**
     * Subclasses may override this to keep their own window style. It is called from onCreate
     * before the agreement check.
     */
    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    /**
     * Get current top fragment in the fragment container
     *
     * @return Current top fragment
     */
    public Fragment getCurrentTopFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        int num = supportFragmentManager.getBackStackEntryCount();
        if (num > 0) {
            FragmentManager.BackStackEntry backStack = supportFragmentManager.getBackStackEntryAt(num - 1);
            if (null == backStack) {
                Log.e(getClass().getName(), "(getCurrentTopFragment) --- null == backStack");
            } else {
                Log.d(getClass().getName(), "getCurrentTopFragment: current fragment = " + backStack.getName());
                fragment = supportFragmentManager.findFragmentByTag(backStack.getName());
            }
        }
        return fragment;
    }

    /**
     * Listens only for the app's own broadcast name from AppClient.
     */
    private void registerPushReceiver() {
        mAlarmPushReceiver = new AlarmPushReceiver();
        IntentFilter alarmFilter = new IntentFilter(AppClient.getBroadcastName());
        registerReceiver(mAlarmPushReceiver, alarmFilter);
    }

    /**
     * Paired with registerPushReceiver. It is called only from onStop, after onStart has
     * registered the receiver.
     */
    private void unregisterPushReceiver() {
        unregisterReceiver(mAlarmPushReceiver);
    }

    /**
     * Receives the channel whose battery state changed and shows the low-power snackbar.
     * Non-channel objects are ignored.
     */
    class NotifyBatteryMessageListener extends BaseStateChangeCallback {
        @Override
        public void onStateChange(Object callbackObj) {
            Log.d(getClass().getName(), "fortestupgrade (onStateChange) --- ");
            if (callbackObj instanceof Channel) {
                Channel channel = (Channel) callbackObj;
                showLowPowerSnackBar(channel);
            }
        }
    }

    /**
     * Each delegate is created once per instance and re-added on every start, so onStop can remove
     * the same references. All of them run on the UI handler, and each checks the matching should…
     * hook before showing anything.
     */
    private void registerCallbackDelegates() {
        if (mDeviceBatteryAbnormalDelegate == null) {
            mDeviceBatteryAbnormalDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    if (callbackObj instanceof Channel) {
                        Channel channel = (Channel) callbackObj;

                        // A refused battery event is queued with its channel so the next accepting
                        // screen can show the dialog in onResume.
                        if (shouldShowBatteryErrorDialog()) {
                            handleBatteryExceptionDialog(channel);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("CHANNEL_OBJ", channel);
                            mNotHandleBatteryEvent.add(bundle);
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                }
            };
        }
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE, mDeviceBatteryAbnormalDelegate);

        if (mAPPUpdateDelegate == null) {
            mAPPUpdateDelegate = new BaseStateChangeCallback() {
                @Override
                public void onStateChange(Object callbackObj) {
                    // If the screen refuses the notice, or handleUpdateDialog returns false
                    // because a push dialog is showing, the pending flag is set for the next
                    // onResume.
                    if (shouldShowUpdateDialog() && handleUpdateDialog()) {
                        // handle success, do nothing
                    } else {
                        // handle fail, save NewVersionInfo for next time show
                        mNotHandleUpdateEvent = new Bundle();
                    }
                }
            };
        }
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mAPPUpdateDelegate);

        if (mApDeviceDetectListener == null) {
            mApDeviceDetectListener = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(getClass().getName(), "fortest (successCallback) --- mApDeviceDetectListener");
                    // Events for non-Device objects, and events on screens that do not accept the
                    // wizard, are dropped entirely, not queued.
                    if (callbackObj instanceof Device && isAcceptApWizardSetup()) {
                        // A finishing screen ignores the event without queuing it.
                        if (isFinishing()) {
                            Log.d(getClass().getName(), "fortest (successCallback) --- current activity is finishing do not handle the msg");
                            return;
                        }
                        if (shouldShowApWizardDialog()) {
                            handleApDeviceDetected(callbackObj);
                        } else {
                            int deviceId = ((Device) callbackObj).getDeviceId();
                            // Queues the device id only once, however many detections arrive.
                            if (!containsApWizardDevice(deviceId)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("DEVICE_ID", deviceId);
                                mNotHandleApWizardEvent.add(bundle);
                            }
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                }
            };
        }
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO, mApDeviceDetectListener);

        if (mUrgentUploadUpdateListener == null) {
            mUrgentUploadUpdateListener = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    // A screen that disabled urgent offers drops the event without queuing it.
                    if (!isAllowShowUrgentUpdateDialog) {
                        Log.d(getClass().getName(), "fortest (successCallback) --- ");
                        return;
                    }
                    if (callbackObj instanceof Device) {
                        final Device device = (Device) callbackObj;
                        // The splash, the lock screen and a screen on its way out leave the offer
                        // to the screen after them.
                        if (!shouldShowUpdateDialog() || isActivityNotExist()) {
                            if (!mNotHandleUrgentUpdateDeviceIds.contains(device.getDeviceId())) {
                                mNotHandleUrgentUpdateDeviceIds.add(device.getDeviceId());
                            }
                            return;
                        }
                        // Removed from the queue because this screen now handles the offer.
                        // handleUnhandledUrgentUpdateDialog depends on this when it replays ids.
                        mNotHandleUrgentUpdateDeviceIds.remove(Integer.valueOf(device.getDeviceId()));
                        // An offer needs both a stored upload file path and the availability flag.
                        if (!TextUtils.isEmpty(device.getUrgentUploadUpdateFilePath())
                                && device.isUrgentUpdateAvailable) {
                            UrgentUploadUpdateDialog urgentUploadUpdateDialog = getUrgentUploadUpdateDialog();

                            // A dialog that is already showing, perhaps for another device, is not
                            // replaced.
                            if (!urgentUploadUpdateDialog.isShowing()) {
                                urgentUploadUpdateDialog.setDeviceName(device.getDeviceName());
                                boolean isSuccess = urgentUploadUpdateDialog.show(4);

                                // The listener is attached only when the dialog actually appeared.
                                if (isSuccess) {
                                    urgentUploadUpdateDialog.setOperationListener(new UrgentUploadUpdateDialog.OperationListener() {
                                        @Override
                                        public void onStart() {
                                            // Records whether a wake lock was already held so the
                                            // upload releases only the lock it acquired itself.
                                            boolean isWakeLockOnBeforeAcquire = GlobalApplication.getInstance().getIsWakeLockOn();
                                            GlobalApplication.getInstance().acquireWakeLock();
                                            uploadFileToBoard(device, device.getUrgentUploadUpdateFilePath(), isWakeLockOnBeforeAcquire);
                                        }

                                        @Override
                                        public void onIgnore() {
                                            if (null == device) {
                                                Log.e(getClass().getName(), "(onIgnore) --- device is null");
                                                return;
                                            }
                                            // Stores the offered file path as ignored for this
                                            // device.
                                            device.saveIgnoreUrgentUploadUpdateFilePathDb(device.getUrgentUploadUpdateFilePath());
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                }
            };
        }
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE, mUrgentUploadUpdateListener);

        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE, mNotifyBatteryMessageListener);

        if (null == mNotifyUpgradeFailedCallback) {
            mNotifyUpgradeFailedCallback = new BaseCallbackDelegateBundle() {
                @Override
                public void successCallback(Object callbackObj, int ret, Bundle bundleData) {
                    // Shown only when this screen allows upgrade-failed notices and the object is
                    // a Device. The device name goes into the title.
                    if (mIsAllowShowUpgradeFailed && callbackObj instanceof Device) {
                        Device receiveDevice = (Device) callbackObj;
                        String title = String.format(
                                Utility.getResString(R.string.common_view_upgrade_failed_with_obj), receiveDevice.getDeviceName());
                        String linkStr = Utility.getResString(R.string.update_config_page_upgrade_failed_detail);
                        String qrFailedStateString = String
                                .format(Utility.getResString(R.string.update_config_page_upgrade_failed_check_detail), linkStr);
                        BCDialogBuilder builder = new BCDialogBuilder(BaseActivity.this);
                        builder.setTitle(title).setMessage(qrFailedStateString)
                                .setPositiveButton(R.string.common_dialog_ok_button, null);
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        // Turns the detail text inside the message into a link. Tapping it opens
                        // the help page in WebViewActivity and closes the dialog.
                        Utility.buildLinkTextView(builder.getMessageTv(), qrFailedStateString, linkStr, R.color.common_blue_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                                intent.putExtra("WebViewActivity_URL_KEY",
                                        "https://support.camera-vendor.example/hc/en-us/articles/360024986193");
                                intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
                                startActivity(intent);
                                alertDialog.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret, Bundle bundleData) {
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret, Bundle bundleData) {
                }
            };
        }
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
    }

    /**
     * Creates the shared dialog on first use and marks this activity as its owner. Later callers
     * in any activity get the same instance until the owner is destroyed.
     */
    private UrgentUploadUpdateDialog getUrgentUploadUpdateDialog() {
        if (mUrgentUploadUpdateDialog == null) {
            mUrgentUploadUpdateDialog = new UrgentUploadUpdateDialog(this);
            mIsUrgentUploadUpdateDialogOwner = true;
        }
        return mUrgentUploadUpdateDialog;
    }

    /**
     * Linear scan of the static AP-wizard queue for a bundle holding this device id.
     */
    private static boolean containsApWizardDevice(int deviceId) {
        for (Bundle bundle : mNotHandleApWizardEvent) {
            if (bundle.getInt("DEVICE_ID") == deviceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the same references that registerCallbackDelegates added. The low-battery listener
     * is removed from every command.
     */
    private void unregisterCallbackDelegates() {
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE, mDeviceBatteryAbnormalDelegate);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mAPPUpdateDelegate);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO, mApDeviceDetectListener);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE, mUrgentUploadUpdateListener);
        UIHandler.getInstance().removeCallbackToAll(mNotifyBatteryMessageListener);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
    }

    /**
     * Used before touching UI from asynchronous callbacks. Both destroyed and finishing screens
     * count as gone.
     */
    protected boolean isActivityNotExist() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Resets the shared dialog to mode 1 with progress 0, opens the device, sends the file through
     * firmwareUpdateJni, and then waits on result and progress callbacks for that device. Every
     * exit path calls releaseWakeLockIfNeeded. Failures show mode 2 and success shows mode 3.
     */
    private void uploadFileToBoard(final Device device, String fileName, final boolean isWakeLockOnBeforeAcquire) {
        final String fileName1 = fileName;
        getUrgentUploadUpdateDialog().setProgress(0);
        getUrgentUploadUpdateDialog().show(1);

        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // If the screen went away while the device was opening, only the wake lock is
                // released and nothing is sent.
                if (isActivityNotExist()) {
                    releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                    return;
                }

                final File file = new File(fileName1);
                // A missing file counts as an upload failure before anything is sent.
                if (!file.exists()) {
                    onUploadFailed();
                    releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                    return;
                }

                int ret = device.firmwareUpdateJni(fileName1, file.length());
                // A failure returned right away means no result callback will come, so the failure
                // and the wake-lock release are handled here.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onUploadFailed();
                    releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                    return;
                }

                if (mUploadResultCallback != null) {
                    UIHandler.getInstance().removeCallbackToAll(mUploadResultCallback);
                }

                mUploadResultCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        // The wake lock is released before the screen and device checks, so it is
                        // freed even when the callback is otherwise ignored.
                        releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                        // Results for other devices are ignored, because this delegate stays
                        // registered for the command.
                        if (isActivityNotExist() || device != callbackObj) {
                            return;
                        }
                        onUploadSuccess();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                        if (isActivityNotExist() || device != callbackObj) {
                            return;
                        }
                        onUploadFailed();
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                        if (isActivityNotExist() || device != callbackObj) {
                            return;
                        }
                        onUploadFailed();
                    }
                };

                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE, device, mUploadResultCallback, true, -1);

                if (mUploadProgressCallback != null) {
                    UIHandler.getInstance().removeCallbackToAll(mUploadProgressCallback);
                }

                mUploadProgressCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        if (isActivityNotExist()
                                || callbackObj != device) {
                            return;
                        }

                        // Skips updates without progress data. It also skips a zero total, which
                        // would divide by zero, and a current size above the total, which would
                        // exceed 100%.
                        if (device.firmwareUpgradeProgress != null) {
                            FirmwareUpgradeProgress firmwareUpgradeProgress = device.firmwareUpgradeProgress;
                            if (firmwareUpgradeProgress.totalSize > 0
                                    && firmwareUpgradeProgress.currentSize <= firmwareUpgradeProgress.totalSize) {

                                // Percent is current × 100 / total, truncated. For example, 512 of
                                // 2048 bytes gives 51200 / 2048.0 = 25.
                                int percent = (int) (firmwareUpgradeProgress.currentSize * 100L / (firmwareUpgradeProgress.totalSize * 1.0f));
                                getUrgentUploadUpdateDialog().setProgress(percent);
                            }
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                    }
                };

                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, device, mUploadProgressCallback, false, -1);
            }

            private void onUploadSuccess() {
                // Shows the success state, then updates the device's stored upgrade state.
                getUrgentUploadUpdateDialog().show(3);

                if (device != null) {
                    // Stores the firmware version from before the upgrade so it can be compared
                    // later.
                    device.saveFwVersionBeforeUpgradeForCompare(device.getFirmwareVer());

                    // The path is read before it is cleared, because the ignore record, the file
                    // cleanup and the report below all need it.
                    String fileName = device.getUrgentUploadUpdateFilePath();

                    device.saveUrgentUploadUpdateFilePath("", true);

                    device.saveIgnoreUrgentUploadUpdateFilePathDb(fileName);
                    // Clears the in-memory flag as well, so a replayed offer for this device fails
                    // the availability check.
                    device.isUrgentUpdateAvailable = false;
                    CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(fileName);

                    String oldVer = device.getFirmwareVer();
                    String newVer = device.urgentUpdateTargetVersion;
                    CheckUpgradeBoardManager.getInstance().reportToServerUpgradeSuccess(device.getDeviceUid(), oldVer, newVer,
                            Calendar.getInstance().getTimeInMillis());
                }
            }

            @Override
            public void onError(int reason) {
                // An open error and a wrong password both release the wake lock and show the
                // failed state if the screen still exists.
                releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                if (isActivityNotExist()) {
                    return;
                }
                onUploadFailed();
            }

            @Override
            public void onWrongPassword() {
                releaseWakeLockIfNeeded(isWakeLockOnBeforeAcquire);
                if (isActivityNotExist()) {
                    return;
                }
                onUploadFailed();
            }

            // Posted to the UI handler because callers may run on the device's callback thread.
            private void onUploadFailed() {
                UIHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        getUrgentUploadUpdateDialog().show(2);
                    }
                });
            }
        });
    }

    /**
     * Releases only a lock this upload acquired. If the lock was already on before the upload, it
     * is left held.
     */
    private void releaseWakeLockIfNeeded(boolean isWakeLockOnBeforeAcquire) {
        if (!isWakeLockOnBeforeAcquire) {
            GlobalApplication.getInstance().releaseWakeLock();
        }
    }

    /**
     * Lets a subclass turn off urgent offers. While disabled, incoming offers are dropped, not
     * queued.
     */
    public void setAllowShowUrgentUpdateDialog(boolean allowShowUrgentUpdateDialog) {
        isAllowShowUrgentUpdateDialog = allowShowUrgentUpdateDialog;
    }

    /**
     * Turns upgrade-failed notices for this screen on or off.
     */
    public void setAllowShowUpgradeFailed(boolean isAllow) {
        mIsAllowShowUpgradeFailed = isAllow;
    }

    /**
     * Dispatches on ALMTYPE. "CM" asks admins to apply an online update. "LP" shows a low-battery
     * snackbar in the foreground or a dialog otherwise. Any other type is an alarm that opens live
     * view or playback. Every path returns true, including malformed or unknown-device pushes,
     * which are ignored.
     */
    private boolean handlePushBundle(Bundle bundle) {
        if (bundle == null) {
            Log.e(getClass().getName(), "fortest (handlePushBundle) --- null == bundle");
            return true;
        }

        if (GlobalApplication.isDebugVersion(GlobalApplication.getInstance().getApplicationContext())) {
            Log.d(getClass().getName(), "printCalendar fortest (handlePushBundle) --- push:" + bundle.toString());
        }

        String UID = bundle.getString("UID");
        String sound = bundle.getString("sound");
        String ALMTYPE = bundle.getString("ALMTYPE");
        String ALMCHN = bundle.getString("ALMCHN");
        String alarmName = bundle.getString("ALMNAME");
        String devName = bundle.getString("DEVNAME");
        String alertMess = bundle.getString("alert");
        String alarmTime = bundle.getString("ALMTIME", "");
        String serverTime = bundle.getString("SRVTIME", "");

        // UID, ALMTYPE, ALMNAME and DEVNAME are required. ALMCHN, sound and the times are
        // optional.
        if (UID == null || ALMTYPE == null || alarmName == null || devName == null) {
            return true;
        }

        Device device1 = GlobalAppManager.getInstance().getDeviceByPushUID(UID);
        if (device1 == null) {
            return true;
        }

        ArrayList<Channel> pushChannels = device1.getPushChannels(ALMCHN);
        // Update offers go only to admins. Others get no dialog.
        if (ALMTYPE.equals("CM")) {
            String title = getResources().getString(R.string.update_push_dialog_title);
            String message = alarmName;
            int okButtonStringId = R.string.common_dialog_apply_button;
            final Device device = device1;
            if (!device1.getHasAdminPermission()) {
                return true;
            }
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(okButtonStringId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    device.openDeviceAsync();
                    // Queued on the device after the asynchronous open, so the online update
                    // starts only if the device reached the open state.
                    device.post(new Runnable() {

                        @Override
                        public void run() {
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device
                                    .getDeviceState()) {
                                device.remoteOnlineUpdateJni(false);
                            }
                        }
                    });
                }
            }).setNegativeButton(R.string.common_dialog_cancel_button, null).create().show();
        } else if ("LP".equals(ALMTYPE)) {
            // A low-battery push without matching channels is ignored. One message is shown per
            // channel, worded for chargeable or non-chargeable cameras.
            if (pushChannels == null || pushChannels.size() == 0) {
                return true;
            }

            boolean isReceiveOnForeground = bundle.getBoolean("RECEIVE_PUSH_ON_FOREGROUND", false);
            for (Channel channel1 : pushChannels) {
                String message;
                if (channel1.getIsChargeableCamera()) {
                    message = String.format(Utility.
                            getResString(R.string.low_battery_to_charge_push_dialog_message), devName);
                } else {
                    message = String.format(Utility.
                            getResString(R.string.low_battery_push_dialog_message), devName);
                }
                if (isReceiveOnForeground) {
                    BCSnackbar.showSnackBarWithoutButton(this, 3.0f, message);
                } else {
                    new PushLowPowerDialog(this, devName, message).show();
                }
            }
        } else {
            // An alarm with no matching channel falls back to the device's first channel with a
            // camera, if it has one.
            if (pushChannels.size() == 0) {
                Channel firstChannelWithCamera = device1.getFirstChannelWithCamera();
                if (firstChannelWithCamera != null) {
                    pushChannels.add(firstChannelWithCamera);
                }
            }

            boolean isReceiveOnForeground = bundle.getBoolean("RECEIVE_PUSH_ON_FOREGROUND", false);
            Date finalPushTime1 = null;
            // ALMTIME carries its own zone offset. SRVTIME is read as UTC and used only when
            // ALMTIME is empty. A parse failure leaves the time null.
            if (!TextUtils.isEmpty(alarmTime)) {
                try {
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    finalPushTime1 = sdf.parse(alarmTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(serverTime)) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    finalPushTime1 = sdf.parse(serverTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final Device device = device1;
            // In the foreground, the push text is used if present. Otherwise a message is built
            // from the alarm and device names, and a snackbar is shown rather than navigating.
            if (isReceiveOnForeground) {
                String title = getResources().getString(R.string.alarm_push_dialog_title);
                String message;
                if (TextUtils.isEmpty(alertMess)) {
                    message = String.format(getResources().getString(R.string.alarm_push_dialog_message), alarmName, devName);
                } else {
                    message = alertMess;
                }
                showPushSnackBar(device, pushChannels, message);
            } else {
                final Date finalPushTime = finalPushTime1;

                // A multi-channel push opens the push live page.
                // Only see live if the time difference is less than two minutes
                UIHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Multi-channel means both the device and the push have more than one
                        // channel. Otherwise only the first push channel is used.
                        boolean isMultiChannel = device != null && device.getChannelCount() > 1 && pushChannels != null
                                && pushChannels.size() > 1;

                        long timeDiff = -1;
                        if (finalPushTime != null) {
                            timeDiff = Calendar.getInstance().getTimeInMillis() - finalPushTime.getTime();
                        }
                        // Recent means under 120000 ms. A push at 10:00:00 handled at 10:01:30 has
                        // diff 90000 and opens live view. At 10:03:00 the diff is 180000 and opens
                        // playback seeking to 10:00:00. An unknown time leaves diff at -1, which
                        // counts as recent.
                        boolean isSeeLive = timeDiff < 2 * 60 * 1000;

                        if (isMultiChannel && isSeeLive) {
                            Log.d(getClass().getName(), "fortest11 (run) --- ");
                            clickToSeePush(device, pushChannels);
                        } else {
                            Channel selChannel = null;
                            if (pushChannels != null && pushChannels.size() > 0) {
                                selChannel = pushChannels.get(0);
                            }
                            if (selChannel != null) {
                                // Marks the channel selected and saves it to the database before
                                // opening the player.
                                if (selChannel.getIsSelected() != 1) {
                                    selChannel.setIsSelected(1);
                                    DBManager.getInstance().updateChannelInfo(selChannel.getDBChannelInfo());
                                }
                                try {
                                    for (GoToAlarmLiveListener goToAlarmLiveListener : mGoToAlarmLiveListenerList) {
                                        goToAlarmLiveListener.onWillGoToPlayerForAlarmLive();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isSeeLive) {
                                    goPlayerToHandlePushOnEnter(selChannel);
                                } else {
                                    gotoPlayerPbToHandlePushOnEnter(selChannel, finalPushTime);
                                }
                            }
                        }
                    }
                }, 400);
            }
        }

        // A handled push hides the force-update dialog without dismissing it, so
        // handleUpdateDialog can show it again later.
        if (mForceUpdateDialog != null && mForceUpdateDialog.isShowing()) {
            mForceUpdateDialog.hide();
        }

        return true;
    }

    /**
     * Shows the push message with a button. Tapping it with a non-empty channel list notifies the
     * alarm listeners, opens the push live page, and finishes this screen if the subclass asks.
     */
    protected void showPushSnackBar(final Device device, final ArrayList<Channel> pushChannels, String message) {
        BCSnackbar.showSnackBarWithButton(this, 5.0f, message, new BCSnackbar.onToastClickedDelegate() {
            @Override
            public void onClicked() {
                if (pushChannels == null || pushChannels.size() == 0) {
                    // nothing to do
                } else {
                    try {
                        for (GoToAlarmLiveListener goToAlarmLiveListener : mGoToAlarmLiveListenerList) {
                            goToAlarmLiveListener.onWillGoToPlayerForAlarmLive();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    clickToSeePush(device, pushChannels);
                    if (shouldFinishAfterHandlePush()) {
                        finish();
                    }
                }
            }
        }, R.string.common_view_button);
    }

    /**
     * Hook for the live case of a background alarm. By default it opens the player on the given
     * channel.
     */
    protected void goPlayerToHandlePushOnEnter(Channel selChannel) {
        gotoPlayerActivity(selChannel);
    }

    /**
     * Drops null intents and pushes that PushManager closes because their device is gone. The rest
     * are handled now or queued for the next accepting screen.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null) {
            // do noting
            return;
        }

        if (PushManager.closePushIfDeviceNotExisted(intent)) {
            return;
        }

        if (shouldHandlePush()) {
            handlePushBundle(intent.getExtras());
        } else {
            mNotHandlePushEvents.add(intent.getExtras());
        }
    }

    /**
     * Shows the dialog only when the channel is abnormal, its device still exists and has ability
     * data or is open, and neither the force-update nor the push dialog is showing. Every path
     * returns true, so a skipped event is not re-queued.
     */
    private boolean handleBatteryExceptionDialog(Channel channel) {
        if (channel == null) {
            Log.e(getClass().getName(), "(handleBatteryExceptionDialog) --- channel is null");
            return true;
        }

        final Device device = channel.getDevice();
        if (device == null || !GlobalAppManager.getInstance().isDeviceExist(device)) {
            return true;
        }

        boolean isBatteryAbnormal = channel.isBatteryAbnormal();
        // Not shown while the force update dialog or the push dialog is showing
        if (isBatteryAbnormal
                && (device.isHasAbilityData()
                || device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
                && ((mForceUpdateDialog == null || !mForceUpdateDialog.isShowing()))
                && (mPushDialog == null || !mPushDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            View contentView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.battery_unusual_dialog_layout, null);
            final AlertDialog batteryVoltageUnusualDialog = builder.setView(contentView).create();
            batteryVoltageUnusualDialog.show();
            batteryVoltageUnusualDialog.setCanceledOnTouchOutside(false);
            // IPC devices are named by device, others by channel.
            String cameraName = null;
            if (device.getIsIPCDevice()) {
                cameraName = device.getDeviceName();
            } else {
                cameraName = channel.getChannelName();
            }
            String contentString = String.format(Utility.getResString(R.string.devices_battery_unusal_dialog_message), cameraName);
            TextView unusualText = (TextView) contentView.findViewById(R.id.unusual_text);
            unusualText.setText(contentString);
            contentView.findViewById(R.id.go_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseActivity.this, BatteryVoltageUnusualActivity.class);
                    startActivityForResult(intent, -1);
                    batteryVoltageUnusualDialog.dismiss();
                }
            });
        }
        return true;
    }

    /**
     * Returns false only when a new version exists and the push dialog is showing, which leaves
     * the notice pending. Otherwise returns true. A forced update gets a non-cancelable dialog; an
     * ordinary one goes through VersionChecker.
     */
    private boolean handleUpdateDialog() {
        if (GlobalApplication.getInstance().getIsHasNewVersionInSettings()) {
            if (mPushDialog != null && mPushDialog.isShowing()) {
                return false;
            }

            if (ProductRelatedInfo.IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE
                    && GlobalApplication.getInstance().isShouldForceUpdate()) {
                if (mForceUpdateDialog == null) {
                    mForceUpdateDialog = new BCDialogBuilder(this)
                            .setTitle(R.string.update_app_dialog_title)
                            .setMessage(R.string.update_app_dialog_message)
                            .setPositiveButton(R.string.update_app_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VersionChecker.goToGooglePlay(BaseActivity.this);
                                }
                            })
                            .setCancelable(false)
                            .create();

                    mForceUpdateDialog.setCanceledOnTouchOutside(false);
                }

                // This re-checks the push dialog, so the forced dialog is built but not shown
                // while a push dialog is up.
                if (mPushDialog == null || !mPushDialog.isShowing()) {
                    mForceUpdateDialog.show();
                }
            } else {
                VersionChecker.showWhetherUpdateAppDialog(this);
            }
        }
        return true;
    }

    /**
     * Ignores null and non-Device objects, and does nothing while a wizard dialog is already
     * showing.
     */
    private void handleApDeviceDetected(Object callbackObj) {
        if (callbackObj == null) {
            Log.e(BaseActivity.TAG, "(onStateChange) --- obj is null");
        } else if (!(callbackObj instanceof Device)) {
            // don nothing if param type error
        } else if (mFindApWifiDeviceDialog == null || !mFindApWifiDeviceDialog.isShowing()) {
            final Device device = (Device) callbackObj;
            String message = String.format(Utility.getResString(R.string.setup_wizard_dialog_message),
                    device.getDBDeviceInfo().getDeviceName());
            BCDialogBuilder builder = new BCDialogBuilder(this);
            builder.setTitle(R.string.setup_wizard_dialog_titile).setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Prepares the remote managers and puts a clone in the edit slot
                            // before the wizard starts, so the wizard edits a copy.
                            device.initRemoteManagerOfDeviceAndChannels();
                            GlobalAppManager.getInstance().setEditDevice((Device) device.clone());
                            Intent setupWizardActivityIntent = new Intent(BaseActivity.this, SetupWizardActivity.class);
                            startActivity(setupWizardActivityIntent);
                        }
                    });
            // no use negative button now
            mFindApWifiDeviceDialog = builder.create();
            mFindApWifiDeviceDialog.setCanceledOnTouchOutside(false);
            mFindApWifiDeviceDialog.show();
        }
    }

    /**
     * Converts the channels to an id array and opens the push live page for the device. It also
     * dismisses any AP wizard dialog so it does not remain behind the new page.
     */
    protected void clickToSeePush(Device device, ArrayList<Channel> channels) {
        if (null == device) {
            Log.e(TAG, "(clickToSeePush) --- not found UID device");
            return;
        }

        if (channels == null) {
            Log.e(TAG, "(clickToSeePush) --- channels is null");
            return;
        }

        int channelSize = channels.size();
        int[] channelIdList = new int[channelSize];
        for (int i = 0; i < channelSize; i++) {
            channelIdList[i] = channels.get(i).getChannelId();
        }
        Intent pushLiveIntent = new Intent(this, PushLiveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("DEVICE_ID", device.getDeviceId());
        bundle.putIntArray("ALARM_CHANNELS_IDS", channelIdList);
        pushLiveIntent.putExtras(bundle);
        startActivity(pushLiveIntent);

        if (mFindApWifiDeviceDialog != null && mFindApWifiDeviceDialog.isShowing()) {
            mFindApWifiDeviceDialog.dismiss();
        }
    }

    public interface GoToAlarmLiveListener {
        void onWillGoToPlayerForAlarmLive();
    }

    /**
     * The list is static, so a listener stays registered after its activity ends until it is
     * removed. Duplicate adds are ignored.
     */
    public void addGoToAlarmLiveListener(GoToAlarmLiveListener goToAlarmLiveListener) {
        if (!mGoToAlarmLiveListenerList.contains(goToAlarmLiveListener)) {
            mGoToAlarmLiveListenerList.add(goToAlarmLiveListener);
        }
    }

    public void removeGoToAlarmLiveListener(GoToAlarmLiveListener goToAlarmLiveListener) {
        if (mGoToAlarmLiveListenerList.contains(goToAlarmLiveListener)) {
            mGoToAlarmLiveListenerList.remove(goToAlarmLiveListener);
        }
    }

    /**
     * Inner class, so each received broadcast is handled by the activity that registered it.
     */
    public class AlarmPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "fortest (onReceive) --- AlarmPushReceiver");
            handlePushIntent(intent);
        }
    }

    /**
     * Hooks below return true or false by default. Subclasses override them to defer an event kind
     * to the static queues or to change follow-up behaviour.
     */
    protected boolean shouldHandlePush() {
        return true;
    }

    protected boolean shouldFinishAfterHandlePush() {
        return false;
    }

    protected boolean shouldShowUpdateDialog() {
        return true;
    }

    protected boolean shouldShowBatteryErrorDialog() {
        return true;
    }

    protected boolean shouldShowApWizardDialog() {
        return true;
    }

    protected boolean isAcceptApWizardSetup() {
        return true;
    }

    /**
     * Replays every queued push on this screen and then empties the queue. A push is not re-queued
     * if its handling shows nothing.
     */
    private void handleUnhandledPushs() {
        if (shouldHandlePush()) {
            for (Bundle bundle : mNotHandlePushEvents) {
                handlePushBundle(bundle);
            }
            mNotHandlePushEvents.clear();
        }
    }

    /**
     * Clears the pending flag only when handleUpdateDialog reports success, so a push dialog that
     * is still showing keeps the notice pending.
     */
    private void handleUnhandledUpdateDialog() {
        if (shouldShowUpdateDialog() && mNotHandleUpdateEvent != null) {
            if (handleUpdateDialog()) {
                mNotHandleUpdateEvent = null;
            }
        }
    }

    /**
     * Go to WebViewActivity by params
     *
     * @param url   Go to web page url
     * @param title Webview toolbar center title
     */
    public void gotoWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", url);
        intent.putExtra("WebViewActivity_TITLE_KEY", title);
        startActivity(intent);
    }

    /**
     * Queued channels are replayed and the queue is cleared, whether or not a dialog appears for
     * each one.
     */
    private void handleUnhandledBatteryErrorDialog() {
        if (shouldShowBatteryErrorDialog()) {
            for (Bundle bundle : mNotHandleBatteryEvent) {
                Channel channel = bundle.getParcelable("CHANNEL_OBJ");
                handleBatteryExceptionDialog(channel);
            }
            mNotHandleBatteryEvent.clear();
        }
    }

    /**
     * Re-resolves each queued id, because the device may have been removed since it was queued.
     * Missing devices are logged and skipped.
     */
    private void handleUnhandledApWizardDialog() {
        if (shouldShowApWizardDialog()) {
            for (Bundle bundle : mNotHandleApWizardEvent) {
                int deviceId = bundle.getInt("DEVICE_ID");
                Device deviceByDeviceID = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
                if (deviceByDeviceID == null) {
                    Log.e(getClass().getName(), "(handleUnhandledApWizardDialog) ---deviceByDeviceID is null");
                } else {
                    handleApDeviceDetected(deviceByDeviceID);
                }
            }
            mNotHandleApWizardEvent.clear();
        }
    }

    /**
     * Iterates a copy because successCallback adds and removes ids in the live list. Replay goes
     * through the same listener, so its allow flag and availability checks still apply. The
     * listener exists here because onStart runs before onResume.
     */
    private void handleUnhandledUrgentUpdateDialog() {
        if (shouldShowUpdateDialog()) {
            for (Integer deviceId : new ArrayList<Integer>(mNotHandleUrgentUpdateDeviceIds)) {
                Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
                if (device != null) {
                    mUrgentUploadUpdateListener.successCallback(device, 0);
                }
            }
            mNotHandleUrgentUpdateDeviceIds.clear();
        }
    }

    /**
     * A start intent with a non-empty ALMTYPE is treated as a push. The intent is cleared before
     * handling so the next onResume does not replay it.
     */
    private void parseActivityStartIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isPush = getIntent().getExtras() != null &&
                    !TextUtils.isEmpty(getIntent().getExtras().getString("ALMTYPE"));
            if (isPush) {
                setIntent(null);
                handlePushIntent(intent);
            }
        }
    }

    /**
     * With fragments on the back stack, back is consumed whenever the top fragment is missing or
     * not a BCFragment, and also when the BCFragment handles it. Otherwise onBottomPageBackPressed
     * decides, and the system default runs only when that returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            int num = supportFragmentManager.getBackStackEntryCount();
            if (num > 0) {
                Fragment topFragment = getCurrentTopFragment();
                if (null == topFragment || !(topFragment instanceof BCFragment)) {
                    Log.e(getClass().getName(), "(onKeyUp) --- topFragment is null");
                    return true;
                } else {
                    BCFragment bcFragment = (BCFragment) topFragment;
                    if (bcFragment.onBackPressed()) {
                        return true;
                    }
                }
            }

            boolean isHandleEvent = onBottomPageBackPressed();
            if (!isHandleEvent) {
                Log.d(getClass().getName(), "onKeyUp: super.onKeyUp(keyCode, event)");
                return super.onKeyUp(keyCode, event);
            } else {
                return true;
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * click back cb
     *
     * @return false: the event not be handle,should be handle by super
     */
    protected boolean onBottomPageBackPressed() {
        return false;
    }

    /**
     * report page event to firebase analysis service
     *
     * @param formPage         which page do the event triggered
     * @param eventVariableKey :which button do you triggered
     */
    public void reportEvent(String formPage, String eventVariableKey) {
        reportEvent(formPage, eventVariableKey, null);
    }

    /**
     * Report custom event to firebase, apply for more message.
     *
     * @param formPage             which page do the event triggered
     * @param eventVariableKey     which button do you triggered
     * @param otherAdditionalClues other kinds of key and value paires.
     */
    public void reportEvent(String formPage, String eventVariableKey, Bundle otherAdditionalClues) {
        if (!GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            return;
        }
        if (mTracker != null) {
            if (null == eventVariableKey || TextUtils.isEmpty(eventVariableKey)) {
                Log.e(getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
                return;
            }
            if (null == formPage || TextUtils.isEmpty(formPage)) {
                Log.e(getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
                return;
            }

            if (otherAdditionalClues == null) {
                otherAdditionalClues = new Bundle();
            }
            String name = eventVariableKey;
            otherAdditionalClues.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" + name);
            otherAdditionalClues.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            otherAdditionalClues.putString(FirebaseAnalytics.Param.CONTENT_TYPE, formPage);
            Log.d(getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
            mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, otherAdditionalClues);
        }
    }

    /**
     * Acts only if the channel is still flagged, then clears the flag so the same warning is not
     * shown twice.
     */
    private void showLowPowerSnackBar(Channel channel) {
        if (channel.getIsNotifyLowPower()) {
            String devName = channel.getName();
            String message;
            if (channel.getIsChargeableCamera()) {
                message = String.format(Utility
                        .getResString(R.string.low_battery_to_charge_push_dialog_message), devName);
            } else {
                message = String.format(Utility
                        .getResString(R.string.low_battery_push_dialog_message), devName);
            }
            BCSnackbar.showSnackBarWithoutButton(this, 5.0f, message);
            channel.setIsShowLowPower(false);
        }
    }

    /**
     * Static registration that ignores duplicates. The list is initialized at class load, so the
     * null check always passes.
     */
    public static void addOnBackToDeviceListPageListener(OnBackToDeviceListPageListener onPlayerPageDestroyedListener) {
        if (mOnBackToDeviceListPageListenerList != null && !mOnBackToDeviceListPageListenerList.contains(onPlayerPageDestroyedListener)) {
            mOnBackToDeviceListPageListenerList.add(onPlayerPageDestroyedListener);
        }
    }

    public static void removeOnBackToDeviceListPageListener(OnBackToDeviceListPageListener onPlayerPageDestroyedListener) {
        if (mOnBackToDeviceListPageListenerList != null && mOnBackToDeviceListPageListenerList.contains(onPlayerPageDestroyedListener)) {
            mOnBackToDeviceListPageListenerList.remove(onPlayerPageDestroyedListener);
        }
    }

    public interface OnBackToDeviceListPageListener {
        void onBackToDeviceListPage();
    }
}
