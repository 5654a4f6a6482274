/*
 * Acts as the process-wide application object: it publishes itself through a static singleton,
 * prepares storage folders, the device manager, image loading, push and analytics at startup, and
 * holds the preference key names and path helpers that other code reads. Activity lifecycle
 * callbacks count the started activities. When the count goes from zero to one, onGotoForeground
 * runs; when it goes from one to zero, onGotoBackground runs. These two switch device auto-open,
 * auto-search, the connectivity receiver and the native background flag on or off. On return to
 * the foreground, a set local password sends the user through a lock screen; otherwise the
 * activity that was visible before backgrounding is restored. Shared state such as
 * mCurrentActivity, mActivityCount and mIsServicesOn is written by the lifecycle callbacks on the
 * main thread and read by the public getters.
 */
package com.android.bc.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Printer;
import android.view.Display;
import android.view.WindowManager;

import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCSnackbar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.info.AppClient;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sysconfig.settings.PushBean;
import com.android.bc.util.DeviceIdUtil;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.android.bc.util.VersionChecker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Android only instantiates this subclass when it is declared as the application class; until its
 * onCreate has run, getInstance returns null.
 */
public class GlobalApplication extends Application {

    private static final String TAG = "GlobalApplication";

    /**
     * Assigned at the start of onCreate and never cleared, so it lives as long as the process.
     */
    private static GlobalApplication singleton;

    /**
     * Reports Wi-Fi until the first network observer callback overwrites it with the real type;
     * read through getNetworkType.
     */
    private BC_NET_TYPE mNetworkType = BC_NET_TYPE.BCSDK_NET_TYPE_WIFI;

    /**
     * Becomes true only when preview channels are selected and the auto-live setting is on, as
     * computed in initWhichViewToShow during initApplication.
     */
    private Boolean mIsGoToPlayer = false;
    private int mPreviewPlayerMode = PREVIEW_MODE_SHOW_SELECTED_CHANNELS;
    private LocalPasswordManager mLocalPasswordManager;

    /**
     * Starts at -1 and changes only through its setter.
     */
    private int mExistDeviceIDToLocateInListView = -1;
    /**
     * Reset to -1 on every initApplication call, independent of the field above.
     */
    private int mDeviceIDToLocateInListView;
    private OkHttpClient mGlobalOkHttpClient;

    /**
     * Replaced with a fresh lock only when none exists or the old one is no longer held, so
     * repeated acquire calls do not stack locks.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mIsNetworkBroadcastRegister;
    /**
     * Created lazily on the first registration and reused after that, so its internal
     * shouldShowToast flag carries over across background and foreground cycles.
     */
    private NetworkChangeReceiver.NetworkObserver mAppNetworkChangeReceiver;

    /**
     * Number of activities started but not yet stopped. Example: going from A to B, B starts
     * (count 2) before A stops (count 1), so no background transition fires in between.
     */
    private int mActivityCount;
    private PushManager mPushManager;
    /**
     * Notified in registration order by for-each loops over this list itself, so a listener must
     * not add or remove listeners from inside its callback, or ArrayList throws
     * ConcurrentModificationException.
     */
    private ArrayList<IBackgroundListener> mBackgroundListeners = new ArrayList<>();

    // Whether we need to show "new version" red dot in setting page
    private boolean mIsHasNewVersionInSettings;
    // Whether the app should force an update
    private boolean mIsShouldForceUpdate;

    /**
     * True only between onGotoForegroundUnlock and the next onGotoBackground; decides whether
     * background shutdown work runs.
     */
    private boolean mIsServicesOn;

    /**
     * Class name of the activity visible when the app went to the background; consumed and set
     * back to null on the next foreground transition.
     */
    private String mGoBackgroundActivityName;

    private ImageLoaderConfiguration mImageLoaderConfiguration;

    /**
     * Incremented on each background transition; zero means the app has not yet been backgrounded
     * in this process, which onGotoForeground treats as the first launch.
     */
    private int mGoToBackgroundTimes;

    /**
     * Activities that were created and not yet destroyed, in creation order; exit finishes every
     * one of them.
     */
    private List<Activity> mActivityList = new ArrayList<>();

    /**
     * Most recently started activity; set to null when that same activity stops, so it is normally
     * null while the app is in the background.
     */
    private Activity mCurrentActivity;

    private DisplayImageOptions mAutoFitDisplayImageOptions;

    /**
     * Built on the first push-secret sync and reused for later syncs.
     */
    private RequestPushDevicesAndSound mPushSecretCodeRequest;

    /**
     * Captured once in onCreate.
     */
    private Calendar mApplicationStartTime;

    public static final int PREVIEW_MODE_SHOW_SELECTED_CHANNELS = 0;
    public static final int PREVIEW_MODE_SHOW_ALARM_CHANNELS = 1;

    public static final int AUTO_DEVICES_OPEN_DURATION = 10;
    public static final int AUTO_DEVICES_SEARCH_DURATION = 10;

    public static final String APP_INTENT_SONG_P2P_TYPE_KEY = "APP_INTENT_SONG_P2P_TYPE_KEY";
    public static final String APP_INTENT_IS_CHARGEABLE_CAMERA_KEY =
            "APP_INTENT_IS_CHARGEABLE_CAMERA_KEY";
    public static final String APP_INTENT_LIVE_DURATION_KEY = "APP_INTENT_LIVE_DURATION_KEY";
    public static final String APP_INTENT_KEY_ACTION = "ACTION";
    public static final String APP_INTENT_KEY_DEVICE_ID = "DEVICE_ID";
    public static final String APP_INTENT_KEY_CHANNELS = "CHANNELS";
    public static final String APP_INTENT_KEY_CHANNEL_OBJ = "CHANNEL_OBJ";
    public static final String APP_INTENT_KEY_DEVICE_OBJ = "DEVICE_OBJ";
    public static final String APP_INTENT_KEY_DEVICE_UID = "DEVICE_UID";

    public static final int APP_INTENT_ACTION_PREVIEW = 1;
    public static final int APP_INTENT_ACTION_PREVIEW_ALL = 2;
    public static final int APP_INTENT_ACTION_PREVIEW_ALARM = 3;
    public static final int APP_INTENT_ACTION_PLAYBACK = 4;

    /**
     * Keys for values stored through Utility.getShareFileData and setShareFileData; changing a key
     * string orphans any value already saved under the old string.
     */
    public static final String SHARE_FILE_KEY_CHCHOOSE_MODE = "ChChoose_Mode";
    public static final String SHARE_FILE_KEY_LOCAL_PASSWORD = "SHARE_FILE_KEY_LOCAL_PASSWORD";
    public static final String SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD =
            "SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD";
    public static final String SHARE_FILE_KEY_PUSH_TOKEN = "SHARE_FILE_KEY_PUSH_TOKEN";
    public static final String SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE =
            "SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE";
    public static final String SHARE_FILE_KEY_SELECTED_DEVICE = "SHARE_FILE_KEY_SELECTED_DEVICE";
    public static final String SHARE_FILE_KEY_DEVICE_ORDER = "SHARE_FILE_KEY_DEVICE_ORDER";
    public static final String SHARE_FILE_KEY_SELECTED_CHANNEL =
            "SHARE_FILE_KEY_SELECTED_CHANNEL";
    public static final String SHARE_FILE_KEY_MODE_INFO = "SHARE_FILE_KEY_MODE_INFO";
    public static final String SHARE_FILE_KEY_DEVICES_AUTO_ADD =
            "SHARE_FILE_KEY_DEVICES_AUTO_ADD";
    public static final String SHARE_FILE_KEY_DEFAULT_PREVIEW_FRAGMENT =
            "SHARE_FILE_KEY_DEFAULT_PREVIEW_FRAGMENT";
    public static final String SHARE_FILE_KEY_HARDWARE_DECODE =
            "SHARE_FILE_KEY_HARDWARE_DECODE";
    public static final String SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY =
            "SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY";
    public static final String SHARE_FILE_KEY_SETTING_AUTO_LIVE =
            "SHARE_FILE_KEY_SETTING_AUTO_LIVE";
    /**
     * The constant name and its stored string differ; the string value is what identifies the
     * persisted entry.
     */
    public static final String SHARE_FILE_KEY_CLIENT_UUID_TEMP =
            "SHARE_FILE_KEY_CLIENT_UUID";

    public static final String SHARE_FILE_KEY_PUSH_SOUND =
            "SHARE_FILE_KEY_PUSH_SOUND";

    public static final String SHARE_PUSH_CLIENT_ID_VER2_CONTENT =
            "SHARE_PUSH_CLIENT_ID_VER2_CONTENT";

    public static final String SHARE_NEW_PUSH_CLIENT_ID_VER =
            "SHARE_NEW_PUSH_CLIENT_ID_VER";

    public static final String SHARE_IS_SHOW_PRODUCT_REGISTRATION =
            "SHARE_IS_SHOW_PRODUCT_REGISTRATION";

    public static final String SHARE_FILE_KEY_IS_PLAYBACK_SEEK_BAR_MODE =
            "SHARE_FILE_KEY_IS_PLAYBACK_SEEK_BAR_MODE";

    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION =
            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION";

    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION =
            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT =
            "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON =
            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT =
            "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT";
    public static final String IS_FIRST_TIME_ENTER_FOREGROUND_SINCE_INSTALL =
            "IS_FIRST_TIME_ENTER_FOREGROUND_SINCE_INSTALL";

    public static final String SHARE_FILE_KEY_IS_HAVE_SET_PUSH =
            "SHARE_FILE_KEY_IS_HAVE_SET_PUSH";
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_EMAIL =
            "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL";
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_RECORD =
            "SHARE_FILE_KEY_IS_HAVE_SET_RECORD";
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_SOUND =
            "SHARE_FILE_KEY_IS_HAVE_SET_SOUND";

    public static final String SHARE_FILE_KEY_ACCOUNT_ICON_URL =
            "SHARE_FILE_KEY_ACCOUNT_ICON_URL";
    public static final String SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME =
            "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME";
    public static final String SHARE_FILE_KEY_ACCOUNT_TOKEN =
            "SHARE_FILE_KEY_ACCOUNT_TOKEN";
    public static final String SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN =
            "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN";
    public static final String SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE =
            "SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE";
    public static final String SHARE_FILE_KEY_ACCOUNT_USER_NAME =
            "SHARE_FILE_KEY_ACCOUNT_USER_NAME";
    public static final String SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON =
            "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON";

    public static final String SHARE_FILE_KEY_SLIDER_IS_SHOW =
            "SHARE_FILE_KEY_SLIDER_IS_SHOW";
    public static final String SHARE_FILE_KEY_SLIDER_IS_CANCELED =
            "SHARE_FILE_KEY_SLIDER_IS_CANCELED";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_URL =
            "SHARE_FILE_KEY_SLIDER_ADVERTISE_URL";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_VER =
            "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME =
            "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME =
            "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME";

    public static final String SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN =
            "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN";
    public static final String SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN =
            "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN";
    public static final String SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN =
            "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN";
    public static final String SHARE_FILE_KEY_IS_SPEAKER_OPEN =
            "SHARE_FILE_KEY_IS_SPEAKER_OPEN";
    public static final String SP_KEY_IS_SHOW_OPEN_CLOUD_VIDEO_WITH_OTHER_APP =
            "SP_KEY_IS_SHOW_OPEN_CLOUD_VIDEO_WITH_OTHER_APP";

    public static final String SHARE_FILE_KEY_IS_AGREE_STATEMENT =
            "SHARE_FILE_KEY_IS_AGREE_STATEMENT";
    public static final String SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK =
            "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK";
    public static final String SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT =
            "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT";
    public static final String TALK_VOLUME =
            "TALK_VOLUME";
    public static final String SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW =
            "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW";

    public static final String SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN =
            "SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN";
    public static final String SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID =
            "SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID";

    public static final String SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR =
            "SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR";

    public static final String SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT =
            "SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT";

    /**
     * Relative folder and file names that get appended to the sdcard root or the Android data
     * path; the trailing slashes let further names be appended directly.
     */
    public static final String SNAP_CACHE_SB_DIR = "snapCache/";
    public static final String PLAYBACK_CACHE_FILE_NAME = "playback_file";
    public static final String TEMP_DOWNLOAD_CACHE_SB_DIR = "download_temp_file/";
    public static final String URGENT_UPDATE_BOARD_PKG_CACHE_SB_DIR = "urgentUpdateBoardPkg/";

    /**
     * Wall-clock milliseconds of the last background transition; stays 0 until the first one.
     */
    private long mLastGoBackgroundTime;

    /**
     * In-memory copy of the stored consent flag, loaded in onCreate; the setter changes only this
     * copy, not the stored value.
     */
    private boolean agreeImprove;

    public static final int EXIT_APP_DOUBLE_CLICK_DURATION = 2000;

    /**
     * Backed by a single worker thread, so tasks submitted to it run one at a time in submission
     * order.
     */
    ExecutorService singleThreadOrderExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance() already works inside everything called below, for
        // example getLocalPasswordManager and getUrgentUpdateBoardPkgCacheSbDir.
        singleton = this;
        mIsGoToPlayer = false;
        mPreviewPlayerMode = PREVIEW_MODE_SHOW_SELECTED_CHANNELS;
        mGlobalOkHttpClient = HttpClientFactory.create();
        mIsNetworkBroadcastRegister = false;
        mGoToBackgroundTimes = 0;
        mApplicationStartTime = Calendar.getInstance();
        mIsHasNewVersionInSettings = false;
        mIsServicesOn = false;
        // Registered here so the first activity start, which comes after onCreate returns, is
        // counted and raises the foreground transition.
        setActivityListener();
        // Paths, the device manager and the image loader are set up before push and the cloud sync
        // below, because checkTokenChanged reads the device list from GlobalAppManager.
        if (!initApplication()) {
            Log.e(TAG, "(onCreate) --- initApplication is failed" );
        }

        NotificationHelper.adaptNotification(this);
        // The push SDK is initialized before checkTokenChanged, which reads the current token from
        // the same adapter.
        PushManager.getPushAdapter().initPushSdk(getApplicationContext());

        checkTokenChanged();

        syncCloudDevices();

        // The consent flag must be loaded before isCurrentClientSupportTrack is evaluated, because
        // that check requires it; when nothing is stored, the flag defaults to false.
        setAgreenImprove((boolean) Utility.getShareFileData(getInstance().getApplicationContext(), SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT, false));
        // Analytics collection is enabled only when every tracking condition holds; any exception
        // thrown by the analytics library is swallowed so startup continues.
        try {
            Log.d(getClass().getName(), "" +"fortest (onCreate) --- isCurrentClientSupportTrack() = " + isCurrentClientSupportTrack());
            FirebaseAnalytics.getInstance(this)
                    .setAnalyticsCollectionEnabled(isCurrentClientSupportTrack());
        } catch (Exception exception) {

        }
    }

    /**
     * Refreshes the account asynchronously. Cloud devices are synced only after a successful
     * refresh and only when cloud use is enabled; a failed refresh leaves everything unchanged.
     */
    private void syncCloudDevices() {
        final AccountManager accountManager = AccountManager.getInstance();
        accountManager.refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                if (accountManager.isCloudEnabled()) {
                    CloudDeviceManager.getInstance().syncDevicesFromCloud();
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    public Activity getmCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * For each device that has push on and whose stored FCM token differs from the current token,
     * queues a push-add command on the device. A null current token never equals the stored one,
     * so every such device is re-registered.
     */
    private void checkTokenChanged() {
        List<Device> list = GlobalAppManager.getInstance().getDeviceList();
        String token = PushManager.getPushAdapter().getToken(this);
        for (final Device device : list) {
            if (device.getIsPushOn() && !device.getDBDeviceInfo().getFCMPushToken().equals(token)) {
                device.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return device.addPushToServer(true);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E state, int cmd) {
                        // The device is closed whether the command fails here or through any of
                        // the three delegate outcomes below, so no connection stays open after a
                        // re-registration attempt.
                        device.close();
                    }
                }, BC_CMD_E.E_BC_CMD_PUSH_ADD, new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object handler, int status) {
                        closeIt(handler);
                    }


                    @Override
                    public void failCallback(Object handler, int status) {
                        closeIt(handler);
                    }

                    @Override
                    public void timeoutCallback(Object handler, int status) {
                        closeIt(handler);
                    }

                    private void closeIt(Object handler) {
                        // The handler arrives as a plain Object; only a Device gets closed, and
                        // any other value is ignored.
                        Device device = (handler instanceof Device) ? (Device) handler : null;
                        if (device != null)
                            device.close();
                    }
                });
            }
        }
    }

    /**
     * Looper message logging emits one line when a message dispatch starts and one beginning with
     * "<<<<<" when it finishes. Because last is updated on every line, the logged duration is the
     * time since the dispatch began. Example: 40 ms is logged, 20 ms is not.
     */
    private void setlog() {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            long last = 0;

            @Override
            public void println(String x) {
                long n = System.currentTimeMillis();
                if (x.contains("<<<<<")) {
                    long du = n - last;
                    if (du > 25) {
                        Log.d(TAG, "Looper" + "println: " +  x + "----duration = " + du);
                    }
                }
                last = n;
            }
        });
    }


    /**
     * Asks Google Play services to make itself available for the given activity, which can show a
     * resolution dialog, and returns true whatever the outcome.
     */
    public boolean getIsSupportGsf(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        api.makeGooglePlayServicesAvailable(activity);
        return true;
    }

    private void setActivityListener() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // Pairs with the increment in onActivityStarted; reaching zero means no activity
                // of this app is visible any more.
                mActivityCount--;
                if (0 == mActivityCount) {
                    Log.d(TAG, "(APP goes to background) --- " );
                    onGotoBackground();

                }
                // Cleared only if the stopping activity is still the current one. After A starts
                // B, mCurrentActivity is already B, so A's stop leaves it alone.
                if (activity.equals(mCurrentActivity)) {
                    mCurrentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(final Activity activity) {
                // Snackbar removal is posted to the UI thread of the activity being destroyed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BCSnackbar.removeCurrentToast(activity);
                    }
                });
                // Activities are removed here and added in onActivityCreated, so mActivityList
                // holds only live activities.
                if(mActivityList.contains(activity)) {
                    mActivityList.remove(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Set before the count is incremented so onGotoForeground, which starts activities
                // from mCurrentActivity, sees the activity that just became visible.
                mCurrentActivity = activity;
                mActivityCount++;
                if (1 == mActivityCount) {
                    Log.d(TAG, "(APP goes to foreground) --- " );
                    onGotoForeground();
                }
            }
        });
    }

    /**
     * Null is ignored. Duplicates are allowed and get notified once per entry; a remove call takes
     * out only one occurrence.
     */
    public void addBackgroundListener(IBackgroundListener listener) {
        if (listener != null) {
            mBackgroundListeners.add(listener);
        }
    }

    public void removeBackgroundListener(IBackgroundListener listener) {
        if (listener != null) {
            mBackgroundListeners.remove(listener);
        }
    }

    private void onGotoForeground() {
        // Decision: with a password set, a return after backgrounding (times at least 1) opens the
        // lock page carrying the saved activity name, while the first launch (times 0) skips the
        // lock. Without a password, services start and the saved activity is restored. On the
        // password path the services stay off until onGotoForegroundUnlock runs.
        boolean isIfNeedToInputPassword = getInstance().getLocalPasswordManager().getIsSetPassword();
        boolean isFirstTimeEnterForeground = (mGoToBackgroundTimes == 0);
        if (isIfNeedToInputPassword) {
            if(!isFirstTimeEnterForeground) {
                showPasswordProtectPage(mGoBackgroundActivityName);
            } else {
                // At the first launch mGoBackgroundActivityName is still null, so this call does
                // nothing.
                goToActivityBeforeBackground();
            }
        } else {
            onGotoForegroundUnlock();
            goToActivityBeforeBackground();
        }

        // Cleared here even after the lock page has been given the name as an extra, so a later
        // foreground transition cannot reuse a stale name.
        mGoBackgroundActivityName = null;

        // Listeners are told about the foreground only after the lock or restore decision has been
        // made.
        for(IBackgroundListener listener : mBackgroundListeners) {
            listener.onApplicationGotoForegroud();
        }
    }

    /**
     * Turns the background services on: the native layer is told the app is in the foreground,
     * then device auto-open, auto-search (subject to the auto-add setting), the network receiver
     * and battery queries start.
     */
    public void onGotoForegroundUnlock() {
        Log.d(getClass().getName(), "fortest (onGotoForegroundUnlock) --- open servicesfortest");
        mIsServicesOn = true;
        JniAPI.nativeSetIsAppInBackground(false);

        startDevicesAutoOpen();
        startDevicesAutoSearch();
        registerNetworkBroadcast();
        getBatteryDevicesBatteryInfo();
    }


    private void onGotoBackground() {
        // The class name is recorded before anything else so goToActivityBeforeBackground or the
        // lock page can return to it later.
        if (mCurrentActivity != null) {
            mGoBackgroundActivityName = mCurrentActivity.getClass().getName();
        }

        mLastGoBackgroundTime = System.currentTimeMillis();
        mGoToBackgroundTimes++;
        // Shutdown runs only if onGotoForegroundUnlock turned the services on. That happens, for
        // example, when the user left while the lock page was still showing.
        if (mIsServicesOn) {
            Log.d(getClass().getName(), "fortest (onGotoBackground) --- close servicesfortest");
            JniAPI.nativeSetIsAppInBackground(true);
            unRegisterNetworkBroadcast();
            stopDevicesAutoOpen(true);
            stopDevicesAutoSearch();
        }
        mIsServicesOn = false;

        // close all battery devices
        GlobalAppManager.getInstance().closeBatteryDevicesExcept(null);

        for(IBackgroundListener listener : mBackgroundListeners) {
            listener.onApplicationGotoBackgroud();
        }

    }

    /**
     * Reopens the recorded activity by reflection. Nothing happens when the name is null, the
     * class cannot be loaded, or the current activity already has that class. The transition runs
     * without animation.
     */
    private void goToActivityBeforeBackground() {
        if (mGoBackgroundActivityName != null) {
            Log.e(TAG, "fortest (goToActivityBeforeBackground) --- " + mGoBackgroundActivityName);
            Class backCls = null;
            try {
                backCls = Class.forName(mGoBackgroundActivityName);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }

            if (backCls != null && !mCurrentActivity.getClass().equals(backCls)) {
                mCurrentActivity.startActivity(new Intent(mCurrentActivity, backCls));
                mCurrentActivity.overridePendingTransition(0, 0); // No animation
            }

            mGoBackgroundActivityName = null;
        }
    }

    /**
     * Starts the lock activity from the current activity. The extras mark this as a resume rather
     * than a fresh launch and, when available, name the activity to open after unlocking.
     */
    private void showPasswordProtectPage(String nextActivityName) {
        Intent intent = new Intent(mCurrentActivity, ForegroundLockActivity.class);
        intent.putExtra("IS_APP_JUST_LAUNCH_KEY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (nextActivityName != null) {
            intent.putExtra("IS_APP_NEXT_ACTIVITY_KEY", nextActivityName);
        }
        mCurrentActivity.startActivity(intent);

    }

    public static GlobalApplication getInstance() {
        return singleton;
    }

    /**
     * Initialize paths, managers, version check and image loader
     *
     * @return always TRUE
     */
    public boolean initApplication() {
        // The device ID to locate in the list is reset to -1 on each initialization.
        mDeviceIDToLocateInListView = -1;

        // Folders are created before GlobalAppManager.init runs and before the native record path
        // is configured, which is done inside initApplicationPaths.
        initApplicationPaths();

        // Must come before initWhichViewToShow, which reads the preview channel selection from
        // this manager.
        GlobalAppManager.getInstance().init(getApplicationContext(), AppClient.getDBName());

        // The stored hardware-decode preference is passed to the native layer only on Lollipop and
        // newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JniAPI.nativeSetUseHardwareDecoder(getIsHardwareDecodeOpen());
        }

        initWhichViewToShow();

        Log.d("GlobalApplication", "(initApplication) ---versionCheckerTask.execute() " );
        VersionChecker versionCheckerTask = new VersionChecker(getApplicationContext(), 10000);
        versionCheckerTask.execute(new String[0]);

        // The image loader must be initialized before any image display request;
        // L.writeLogs(false) silences the library's own logging.
        mImageLoaderConfiguration = ImageLoaderConfiguration.createDefault(getApplicationContext());

        L.writeLogs(false);
        ImageLoader.getInstance().init(mImageLoaderConfiguration);

        RequestDataOnLaunchManager.getInstance().requestData(getBaseContext());

        // Cache cleanup runs on a separate thread so file deletion does not block onCreate; it
        // runs alongside the rest of startup.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteCacheFiles();
            }
        });

        thread.start();
        return true;
    }

    private void deleteCacheFiles() {
        // delete downloader cache files
        this.clearDirectory(this.getDownloadTempPath());

        // delete player cache files
        this.clearDirectory(this.getTempPath());

        // delete old snap cache files
        String oldSnapCacheDirStr = getInstance().getAppSdcardPath() + "snapCache/";
        // This snapCache folder sits under the sdcard root, while getSnapCachePath points under
        // the Android data path, so this removes a separate copy.
        File oldSnapCacheDir = new File(oldSnapCacheDirStr);

        if (oldSnapCacheDir.exists()) {
            this.clearDirectory(oldSnapCacheDirStr);
            boolean isSuccess = oldSnapCacheDir.delete();
            Log.d(getClass().getName(), "" +"fortest (deleteCacheFiles) --- oldSnapCacheDir.delete() isSuccess = " + isSuccess);
        }

        // The playback file and download folder here sit under the sdcard root and are separate
        // from the temp-path copies cleared above.
        File pbCacheFile = new File(getAppSdcardPath() + PLAYBACK_CACHE_FILE_NAME);
        if (pbCacheFile.exists()) {
            boolean isSuccess = pbCacheFile.delete();
            Log.d(getClass().getName(), "" +"fortest (deleteCacheFiles) --- pbCacheFile.delete() isSuccess = " + isSuccess);
        }

        String tempDownloadDirStr = getAppSdcardPath() + TEMP_DOWNLOAD_CACHE_SB_DIR;
        File tempDownloadDir = new File(tempDownloadDirStr);
        if (tempDownloadDir.exists()) {
            this.clearDirectory(tempDownloadDirStr);
            boolean isSuccess = tempDownloadDir.delete();
            Log.d(getClass().getName(), "" +"fortest (deleteCacheFiles) --- tempDownloadDir.delete() isSuccess = " + isSuccess);
        }

        String urgentUpgradeDir = getUrgentUpdateBoardPkgCacheSbDir();
        try {
            File[] files = new File(urgentUpgradeDir).listFiles();
            // 1000L * 3600 * 24 * 30 = 2,592,000,000 ms, which is larger than Integer.MAX_VALUE
            // (2,147,483,647); the L suffix keeps the product in long arithmetic.
            final long oneMonth = 1000L * 3600 * 24 * 30;
            if (files != null) {
                for (File file : files) {
                    if (file == null) {
                        continue;
                    }
                    long fileLastModifyTime = file.lastModified();
                    // Example: a package last modified 31 days ago is deleted, and one modified 29
                    // days ago is kept.
                    if (Calendar.getInstance().getTimeInMillis() - fileLastModifyTime > oneMonth) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the entries directly inside path. listFiles returns null when the path is missing or
     * is not a directory, so nothing happens in that case, and any exception is only printed.
     */
    private void clearDirectory(String path) {
        try {
            File downloadDirectory = new File(path);
            File files[] = downloadDirectory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] == null) {
                        continue;
                    }
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the shared connectivity receiver and this app's observer once. The observer stores
     * the new network type, forwards it to the native layer, and starts or stops device
     * auto-search.
     */
    private void registerNetworkBroadcast() {
        if (!mIsNetworkBroadcastRegister) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            this.registerReceiver(NetworkChangeReceiver.getInstance(), mFilter);
            mIsNetworkBroadcastRegister = true;

            if(mAppNetworkChangeReceiver == null) {
                mAppNetworkChangeReceiver = new NetworkChangeReceiver.NetworkObserver() {
                    private boolean shouldShowToast = false;

                    @Override
                    public void onNetworkChanged(BC_NET_TYPE t) {

                        // The type is stored and passed to the native layer before any UI
                        // reaction, so getNetworkType is current when the snackbar appears.
                        mNetworkType = t;
                        Log.d(TAG, "(onNetworkChanged) --- BC_NET_TYPE = " + t);

                        JniAPI.nativeSetNetworkType(t.getValue());

                        // Wired networks and Wi-Fi start auto-search, which still depends on the
                        // auto-add setting; mobile data and no network stop it. The default branch
                        // only logs.
                        switch (t) {
                            case BCSDK_NET_TYPE_ETHER:
                            case BCSDK_NET_TYPE_WIFI:
                                if (shouldShowToast && mCurrentActivity != null) {
                                    BCSnackbar.showSnackBarWithoutButton(mCurrentActivity, 3.0F, R.string.network_wifi_data);
                                }
                                startDevicesAutoSearch();
                                break;
                            case BCSDK_NET_TYPE_3G4G:
                                if (shouldShowToast && mCurrentActivity != null) {
                                    BCSnackbar.showSnackBarWithoutButton(mCurrentActivity, 3.0F, R.string.network_mobile_data);
                                }
                                stopDevicesAutoSearch();
                                break;
                            case BCSDK_NET_TYPE_NONE:
                                if (shouldShowToast && mCurrentActivity != null) {
                                    BCSnackbar.showSnackBarWithoutButton(mCurrentActivity, 3.0F, R.string.network_no_data);
                                }
                                stopDevicesAutoSearch();
                                break;
                            default:
                                Log.d(TAG, "(onNetworkChanged) ---  ---  --- " );
                                break;
                        }

                        // Set after the first callback, so the first notification after the
                        // observer is created shows no snackbar and every later one does.
                        shouldShowToast = true;

                    }
                };
            }
            // Inside the guard, so the observer is added only when the receiver was not registered
            // yet and is not added twice.
            addNetworkObserver(mAppNetworkChangeReceiver);
        }
    }

    public BC_NET_TYPE getNetworkType() {
        return mNetworkType;
    }

    private void unRegisterNetworkBroadcast() {
        if (mIsNetworkBroadcastRegister) {
            // The receiver and the app observer are removed together, keeping the registration
            // flag consistent with both.
            this.unregisterReceiver(NetworkChangeReceiver.getInstance());
            removeNetworkObserver(mAppNetworkChangeReceiver);
            mIsNetworkBroadcastRegister = false;
        }
    }

    public void addNetworkObserver(NetworkChangeReceiver.NetworkObserver observer) {
        if (observer != null) {
            NetworkChangeReceiver.getInstance().addNetworkObserver(observer);
        }
    }

    public void removeNetworkObserver(NetworkChangeReceiver.NetworkObserver observer) {
        if (observer != null) {
            NetworkChangeReceiver.getInstance().removeNetworkObserver(observer);
        }
    }

    public boolean acquireWakeLock() {
        boolean res = true;
        try {
            // A new FULL_WAKE_LOCK, which keeps the screen on, is created and acquired without a
            // timeout only when none is held; it stays held until releaseWakeLock. The result is
            // false only when an exception occurs.
            if (null == mWakeLock || !mWakeLock.isHeld()) {
                mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "GlobalApplication");
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    public boolean getIsWakeLockOn() {
        return (mWakeLock != null && mWakeLock.isHeld());
    }

    public boolean releaseWakeLock() {
        try {
            // Releases only a held lock and returns true even if release throws.
            if (null != mWakeLock && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Reconciles push secrets between local HTTP-push devices and the push server's device list,
     * then asks the server to drop devices the app does not know. Results are read from the
     * Response in-line, so the calling thread waits for the request.
     */
    private void syncHttpPushSecretCodeWithServer() {
        String pushServer = AppClient.getHTTPPushServerIp();
        Log.d(getClass().getName(), "" +"fortest (syncHttpPushSecretCodeWithServer) --- task 1");

        String clientId = getInstance().get32SerialNumber();
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(pushServer)) {
            return;
        }

        String pushDomain = pushServer.replace("https://", "");

        String token = PushManager.getPushAdapter().getToken(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (mPushSecretCodeRequest == null) {
            mPushSecretCodeRequest = new RequestPushDevicesAndSound(null,
                    pushServer);
        }
        try {
            Response response = mPushSecretCodeRequest.sendRequestSync();
            ResponseBody body = response.body();
            int code = response.code();
            // Only a 2xx response with a body is parsed; any other response only logs its status
            // code.
            if (code >= 200 && code < 300 && body != null) {
                String s = body.string();
                Gson gson = new Gson();
                final PushBean pushBean = gson.fromJson(s, PushBean.class);
                if (pushBean == null) {
                    Log.e(getClass().getName(), "" +"fortest (onConfirm) --- pushBean is null");
                    return;
                }
                if (!pushBean.getIsSuccess() || null == pushBean.getData()
                        || null == pushBean.getData().getDevices()) {
                    Log.d(getClass().getName(), "" +"fortest (onConfirm) --- !pushBean.getIsSuccess() || null == pushBean.data");
                    return;
                }

                List<PushBean.DataBean.Data> deviceListInServer = pushBean.getData().getDevices();

                // Starts as a copy of the server list. Each server entry matched to a local device
                // is removed, so after the loop only entries the app does not know remain.
                List<PushBean.DataBean.Data> deviceInServerButNotInApp = new ArrayList<>();
                deviceInServerButNotInApp.addAll(deviceListInServer);

                for (Device device : DeviceManager.getInstance().getDeviceList()) {

                    boolean isLocalDeviceInServer = false;

                    // The UID is looked up in order: device UID, then push UID, then remote UID. A
                    // device with all three empty is skipped.
                    String deviceUid = device.getDeviceUid();
                    if (TextUtils.isEmpty(deviceUid)) {
                        deviceUid = device.getPushUID();
                    }
                    if (TextUtils.isEmpty(deviceUid)) {
                        deviceUid = device.getRemoteUid();
                    }

                    if (TextUtils.isEmpty(deviceUid)) {
                        Log.d(getClass().getName(), "" +"fortest (onConfirm) --- TextUtils.isEmpty(deviceUid)");
                        continue;
                    }

                    if (!device.getIsHttpPushType()) {
                        continue;
                    }

                    String devicePushDomain = "";
                    if (!TextUtils.isEmpty(device.getPushServerDb())) {
                        devicePushDomain = device.getPushServerDb().replace("https://", "").replace("http://", "");
                    }
                    // A device with no stored push server counts as belonging to this server.
                    boolean isPushServerOfDevice = pushDomain.equals(devicePushDomain) ||
                            TextUtils.isEmpty(devicePushDomain);

                    if (!isPushServerOfDevice) {
                        Log.d(getClass().getName(), "" +"fortest (syncHttpPushSecretCodeWithServer) --- if (!isPushServerOfDevice)  continue");
                        continue;
                    }

                    PushBean.DataBean.Data deviceInServer = null;
                    for (PushBean.DataBean.Data data : deviceListInServer) {
                        // UIDs are compared case-insensitively, and the first matching server
                        // entry wins.
                        if (deviceUid.equalsIgnoreCase(data.uid)) {
                            isLocalDeviceInServer = true;
                            deviceInServer = data;
                            break;
                        }
                    }

                    if (isLocalDeviceInServer) {

                        String secretCodeInServer = deviceInServer.secret;

                        if (device.getIsPushOn()) {

                            // With push on: an empty local secret adopts a non-empty server
                            // secret. A different non-empty local secret triggers a token removal,
                            // and the server secret is stored only when the success runnable runs.
                            if (TextUtils.isEmpty(device.getPushSecretCode())) {
                                if (!TextUtils.isEmpty(secretCodeInServer)) {
                                    device.setPushSecretCodeDb(secretCodeInServer);
                                }
                            } else if (!device.getPushSecretCode().equals(secretCodeInServer)) {

                                Runnable successRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        device.setPushSecretCodeDb(secretCodeInServer);
                                    }
                                };

                                device.HTTPRemovePushTokenFromServer(successRunnable, true);

                            }


                        } else {
                            // With push off, the token is removed only when the server still holds
                            // the same non-empty secret as the device.
                            if (!TextUtils.isEmpty(secretCodeInServer)
                                    && device.getPushSecretCode().equals(secretCodeInServer)) {
                                device.HTTPRemovePushTokenFromServer(true);
                            }
                        }

                        deviceInServerButNotInApp.remove(deviceInServer);
                    }

                    // A device with push on that the server does not list has its token removed.
                    if (!isLocalDeviceInServer && device.getIsPushOn()) {
                        device.HTTPRemovePushTokenFromServer(true);
                    }

                }// end for

                // Each leftover server entry gets a temporary Device carrying only its UID so the
                // removal request can be sent for it.
                for (PushBean.DataBean.Data data : deviceInServerButNotInApp) {
                    Device device = new Device();
                    device.setDeviceUid(data.uid);
                    device.HTTPRemovePushTokenFromServer(false);
                }


            } else {
                Log.d(getClass().getName(), "" +"fortest (syncHttpPushSecretCodeWithServer) --- fail " + response.code());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return TRUE or FALSE
     */
    public boolean checkIsAppForeground(Context context) {
        // The context argument is not read; the answer comes only from the started-activity count.
        if (mActivityCount > 0) {
            return true;
        }
        return false;
    }

    // Initialize application according to whether channel selection is necessary
    private void initWhichViewToShow() {
        ArrayList<Channel> channelList = GlobalAppManager.getInstance().getPreviewSelChannels();
        // With no preview channels selected, the app never goes straight to the player; otherwise
        // the auto-live setting, which defaults to true, decides.
        if(!channelList.isEmpty()) {
            mIsGoToPlayer = getAutoLiveSet();
        } else {
            mIsGoToPlayer = false;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc() is only a request; the runtime may ignore it.
        System.gc();
    }

    public void exit() {
        // Services and the device manager are shut down before the activities are finished.
        stopDevicesAutoOpen(true);
        stopDevicesAutoSearch();
        unRegisterNetworkBroadcast();
        GlobalAppManager.getInstance().release();
        for (Activity a : mActivityList) {
            a.finish();
        }
        mActivityList.clear();
        // Process exit is delayed by 500 ms on a Timer thread so the finish calls above can run on
        // the main thread first.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(getClass().getName(), "" +"fortest (run) ---System.exit(0); ");
                System.exit(0);
            }
        }, 500);
        return;
    }
    public static int getStatusHeight(Context context) {
        // Reads the hidden status_bar_height dimension ID through reflection and resolves it to
        // pixels; on any failure it returns -1.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static int getRealWidth(Context context) {
        DisplayMetrics metrics = getRealDisplayMetrics(context);
        return metrics.widthPixels;
    }

    public static int getRealHeight(Context context) {
        DisplayMetrics metrics = getRealDisplayMetrics(context);
        return metrics.heightPixels;
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Display.getRealMetrics is called through reflection and fills in the full display size
        // including system bars; if that fails, the metrics keep their default values of 0.
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metrics;
    }

    /**
     * Get screen height of current device
     */
    public int getScreenHeight(Context context) {
        // Height of the area from Display.getMetrics, which can be smaller than getRealHeight when
        // system bars are excluded.
        DisplayMetrics display = getScreenHeightDisplayMetrics(context);
        return display.heightPixels;
    }

    public int getScreenHeight() {
        return getScreenHeight(this.getApplicationContext());
    }

    /**
     * Get screen width of current device
     */
    public int getScreenWidth(Context context) {
        // Despite the helper's name, the same metrics supply the width.
        DisplayMetrics display = getScreenHeightDisplayMetrics(context);
        return display.widthPixels;
    }

    public int getScreenWidth() {
        return getScreenWidth(this.getApplicationContext());
    }

    /**
     * Display.getMetrics reports the app-usable display size, unlike the reflection-based real
     * metrics above.
     */
    public static DisplayMetrics getScreenHeightDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Set all required paths of application
     *
     * @return TRUE or FALSE
     */
    private boolean initApplicationPaths() {
        String snapFolder = getAppUserCaptureFolder();
        String recordFolder = getAppRecordFolder();
        String snapCachePath = getSnapCachePath();
        String playbackCacheFile = getPlaybackCacheFile();
        // The log path is computed but its result is discarded; no file or folder is created for
        // it.
        getLogPath();
        String tempFolder = getTempPath();

        // The stale playback cache file is removed before the folders are checked.
        Utility.removeFile(playbackCacheFile);

        // The && chain stops at the first folder that cannot be ensured, so later folders are not
        // created and the native record path is left unset.
        Boolean ret = (Utility.ensureDirectoryExist(getAppSdcardPath())
                && Utility.ensureDirectoryExist(snapFolder)
                && Utility.ensureDirectoryExist(snapCachePath)
                && Utility.ensureDirectoryExist(tempFolder)
                && Utility.ensureDirectoryExist(recordFolder));

        if (ret) {
            this.setRecordPathSDK();
        }

        return ret;
    }

    /**
     * Set record path SDK
     *
     * @return TRUE or FALSE
     */
    public boolean setRecordPathSDK() {
        boolean isFailed = false;

        // A non-zero native result counts as failure. Through short-circuiting, the record
        // callback is not set if setting the folder already failed.
        if (JniAPI.nativeSetRecordFolder(getAppRecordFolder(), -1, 0) != 0
                || JniAPI.nativeSetRecordCallback() != 0) {
            isFailed = true;
        }

        if (isFailed) {
            Log.e(TAG, "(initPath) --- " +
                    "nativeSetRecordFolder or nativeSetRecordCallback fail ...");
        }

        return !isFailed;
    }

    public boolean getIsHaveSdCard(Context context) {
        // Delegates entirely to PermissionUtils.checkPermission with code 2; no storage state is
        // queried here.
        return PermissionUtils.checkPermission(context, 2);
    }

    public Boolean getIsTopActivity(Context context) {
        String packageName = getPackageName();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top task; the result is true when that task's top activity belongs to
        // this package and false when no task is returned.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if ((packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getGoBackgroundActivityName() {
        return mGoBackgroundActivityName;
    }

    /**
     * Get the client id of this device
     *
     * @return client id from DeviceIdUtil
     */
    public String get32SerialNumber() {
        return DeviceIdUtil.getClientId();
    }

    public Boolean getAutoLiveSet() {
        // Defaults to true when nothing is stored.
        return (Boolean) Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_SETTING_AUTO_LIVE, true);
    }

    public void setAutoLiveSet(Boolean autoLive) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_SETTING_AUTO_LIVE, autoLive);
    }

    public Boolean getIsDevicesAutoAdd() {
        // Defaults to true except for one specific app name, which defaults to false.
        return (Boolean)Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_DEVICES_AUTO_ADD, !AppClient.getAppName().equalsIgnoreCase("farmcamtwo"));
    }

    public void setIsDevicesAutoAdd(boolean autoAdd) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_DEVICES_AUTO_ADD, autoAdd);
        // The new setting is stored and then applied at once by starting or stopping auto-search.
        if(autoAdd) {
            startDevicesAutoSearch();
        } else {
            stopDevicesAutoSearch();
        }
    }

    public Boolean getIsHardwareDecodeOpen() {
        // Always false below Lollipop, whatever value is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return (Boolean) Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_HARDWARE_DECODE, true);
    }

    public void setIsHardwareDecodeOpen(boolean open) {
        // Does nothing below Lollipop. Otherwise it stores the value, informs the native decoder
        // and asks every device to run updateDevicesUseIFrameInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_HARDWARE_DECODE, open);
            JniAPI.nativeSetUseHardwareDecoder(open);

            List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
            for (Device device : devices) {
                device.updateDevicesUseIFrameInfo();
            }
        }
    }

    public Boolean getIsOriginalRatioDisplay() {
        return (Boolean) Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY, false);
    }

    public void setIsOriginalRatioDisplay(boolean original) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY, original);
    }

    public void startDevicesAutoSearch() {
        Log.d(TAG, "(startDevicesAutoSearch) --- " + "device search open, will add device automaticlly." );
        // Starting depends on the auto-add setting, while stopping does not, so a stop call always
        // takes effect.
        if(getIsDevicesAutoAdd()) {
            GlobalAppManager.getInstance().startDeviceAutoSearch();
        }
    }

    public void stopDevicesAutoSearch() {
        Log.d(TAG, "(startDevicesAutoSearch) --- " + "device search close, will not add device automaticlly." );
        GlobalAppManager.getInstance().stopDeviceAutoSearch();
    }

    public void deviceForceSearch() {
        GlobalAppManager.getInstance().startDeviceSearchOnce();
    }

    public boolean startDevicesAutoOpen() {
        return GlobalAppManager.getInstance().startDeviceAutoOpen();
    }

    /**
     * Requests battery information for every available channel of battery devices that already
     * have ability data; it returns true whether or not any request was sent.
     */
    public boolean getBatteryDevicesBatteryInfo() {

        ArrayList<Channel> channelList;
        Device device;

        List<Device> deviceList  = GlobalAppManager.getInstance().getDeviceList();
        for(int i = 0; i < deviceList.size(); i++) {
            device = deviceList.get(i);
            if(device.isBatteryDevice() && device.isHasAbilityData()) {
                channelList = device.getAvailableChannelListSorted();
                for (Channel channel : channelList) {
                    channel.requestBatteryInfo();
                }
            }
        }
        return true;
    }

    public void stopDevicesAutoOpen(boolean logoutAll) {
        GlobalAppManager.getInstance().stopDeviceAutoOpen(logoutAll);
    }

    public boolean isCurrentClientSupportTrack() {
        // Tracking requires all of the following: the push adapter type is "reo_fcm", one specific
        // app name, a non-debuggable build, and the user's consent to the improvement program.
        return PushManager.getPushAdapter()
                .getType().equals("reo_fcm") &&
                "Reolink".equals(AppClient.getAppName())
                && !isDebugVersion(getApplicationContext())
                && getAgreeImprove()
                ;
    }

    /**
     * Get the application SD card installed folder path, end with '/'
     *
     * @return Path, end with '/'
     */
    public String getAppSdcardPath() {
        return AppClient.getAppSDcardRootPath();
    }

    public String getAndroidDataAppPath() {
        return AppClient.getAndroidDataAppPath();
    }

    /**
     * Get application user capture files folder path, end with '/'
     *
     * @return Path, end with '/'
     */
    public String getAppUserCaptureFolder() {
        return getAppSdcardPath() + "capture/";
    }

    /**
     * Get application user record files folder path, end with '/'
     *
     * @return Path, end with '/'
     */
    public String getAppRecordFolder() {
        return getAppSdcardPath() + "record/";
    }

    public String getAppQrCodeFolder() {
        return getAppSdcardPath() + "qrCode/";
    }

    /**
     * Cache and temp folders live under the Android data path, while capture, record, download and
     * log paths use the sdcard root.
     */
    public String getSnapCachePath() {
        return getAndroidDataAppPath() + SNAP_CACHE_SB_DIR;
    }

    public String getPlaybackCacheFile() {
        // The playback cache file sits inside the temp folder, so initApplicationPaths removes it
        // directly and deleteCacheFiles also clears it along with the temp folder.
        return getTempPath() + PLAYBACK_CACHE_FILE_NAME;
    }

    public String getDownloadTempPath() {
        return getTempPath() + TEMP_DOWNLOAD_CACHE_SB_DIR;
    }

    public String getDownloadFolder() {
        return getAppSdcardPath() + "download/";
    }

    public String getCloudVideoDownload() {
        return getAppSdcardPath() + "CloudVideo/";
    }

    public String getTempPath() {
        return getAndroidDataAppPath() + "temp/";
    }

    public String getUrgentUpdateBoardPkgCacheSbDir() {
        // Goes through getInstance() rather than this, so it depends on onCreate having assigned
        // the singleton.
        return getInstance().getAndroidDataAppPath() + URGENT_UPDATE_BOARD_PKG_CACHE_SB_DIR;
    }

    /**
     * Get path of application log file
     *
     * @return Path of application log file
     */
    public String getLogPath() {
        return getAppSdcardPath() + "log.txt";
    }

    // Get Values
    public Boolean getIsGoToPlayer() {
        return mIsGoToPlayer;
    }


    public LocalPasswordManager getLocalPasswordManager() {
        // Created on the first call and reused after that; onGotoForeground reaches it through
        // this getter.
        if (null == mLocalPasswordManager) {
            mLocalPasswordManager = new LocalPasswordManager();
        }
        return mLocalPasswordManager;
    }

    public int getDeviceIDToLocateInListView() {
        return mDeviceIDToLocateInListView;
    }

    // Setter functions
    public void setDeviceIDToLocateInListView(int deviceIDToLocateInListView) {
        mDeviceIDToLocateInListView = deviceIDToLocateInListView;
    }

    public int getExistDeviceIDToLocateInListView() {
        return mExistDeviceIDToLocateInListView;
    }

    public void setExistDeviceIDToLocateInListView(int existDeviceIDToLocateInListView) {
        mExistDeviceIDToLocateInListView = existDeviceIDToLocateInListView;
    }

    public int getPreviewPlayerMode() {
        return mPreviewPlayerMode;
    }

    public void setPreviewPlayerMode(int previewPlayerMode) {
        mPreviewPlayerMode = previewPlayerMode;
    }

    public OkHttpClient getGlobalOkHttpClient() {
        return mGlobalOkHttpClient;
    }

    public void setIsShowHasNewVersionInSettings(Boolean hasNewVersionInSettings) {
        mIsHasNewVersionInSettings = hasNewVersionInSettings;
        // After storing the flag, it posts a NOTIFY_NEW_VERSION_STATE_CHANGE state message through
        // UIHandler.
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE.getValue());
    }

    public boolean getIsHasNewVersionInSettings() {
        return mIsHasNewVersionInSettings;
    }

    public boolean isShouldForceUpdate() {
        return mIsShouldForceUpdate;
    }

    public void setIsShouldForceUpdate(boolean isShouldForceUpdate) {
        mIsShouldForceUpdate = isShouldForceUpdate;
    }

    public Calendar getApplicationStartTime() {
        return mApplicationStartTime;
    }

    public int getGoToBackgroundTimes() {
        return mGoToBackgroundTimes;
    }

    public long getStayInBackgroundTime() {
        // Returns 0 whenever isAppInBackground is true; otherwise it returns the milliseconds
        // since mLastGoBackgroundTime. Example: backgrounded at T and queried in the foreground at
        // T+5000, the result is 5000.
        if (this.isAppInBackground()) {
            return 0;
        } else {
            return System.currentTimeMillis() - mLastGoBackgroundTime;
        }
    }

    public boolean isAppInBackground() {
        // Counts as background whenever no activity is started, including before the first
        // activity starts.
        if (mActivityCount > 0) {
            return false;
        }

        return true;
    }

    public boolean isMainActivityAlive() {
        boolean find = false;
        // Scans the live activity list and stops at the first MainActivity instance.
        for (Activity a : mActivityList) {
            if (a instanceof MainActivity) {
                find = true;
                break;
            }
        }
        return find;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes stored in secondary dex
        // files can be loaded on platforms without native multidex support.
        MultiDex.install(this);
    }

    public DisplayImageOptions getAutoFitDisplayOption() {
        if(mAutoFitDisplayImageOptions == null) {
            // Built lazily. RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, so
            // a 1000x1000 bitmap takes about 2 MB instead of 4 MB; IN_SAMPLE_INT downsamples by a
            // whole-number factor.
            mAutoFitDisplayImageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return mAutoFitDisplayImageOptions;
    }

    public static boolean isDebugVersion(Context context) {
        boolean rt = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // FLAG_DEBUGGABLE reflects the manifest's debuggable setting; any exception leaves the
            // result false.
            rt = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    public boolean getAgreeImprove() {
        return agreeImprove;
    }

    /**
     * Updates only the in-memory flag used by isCurrentClientSupportTrack and does not persist it.
     */
    public void setAgreenImprove(boolean agreenImprove) {
        this.agreeImprove = agreenImprove;
    }


}
