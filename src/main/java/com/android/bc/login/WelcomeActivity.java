/*
 * Runs the launch screen. It shows the logo, waits one second and then either continues at once or
 * fetches a remote bulletin and force-update flag under a three-second timeout. A fetched bulletin
 * is rendered as HTML in a WebView with a skip button. Every continuation path goes through
 * startLoadingActivity, which cancels the timeout and the pending HTTP call and requests storage
 * permission. realStartLoadingActivity then opens the lock screen, the player or the device list,
 * and finishes this activity. The main-thread mHandler, the timeout runnable, the pending call,
 * the parsed response and mIsBulletinShown are shared between the OkHttp callback thread and the
 * UI thread.
 */
package com.android.bc.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.bc.BaseActivity;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSnackbar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class WelcomeActivity extends BaseActivity {

    public String TAG = "WelcomeActivity";

    /**
     * Display modes from the bulletin response. Any value other than these three takes the default
     * branch, which behaves like DISPLAY_ONCE.
     */
    public static final int DISPLAY_NEVER = 0;
    public static final int DISPLAY_ONCE = 1;
    public static final int DISPLAY_ALWAYS = 2;

    private Bitmap mWelcomeLogo;
    private ImageView mLogoView;

    private View mWebContentView;
    private WebView mWebView;
    private Button mWebSkipButton;

    private Handler mHandler;

    /**
     * Kept so startLoadingActivity can cancel it. A cancelled call reaches onFailure, which then
     * returns early.
     */
    private Call mGetForceUpdateCall;
    /**
     * Written on the OkHttp callback thread and read by the skip button on the main thread to
     * record the bulletin id.
     */
    private BoardAndForceUpdateBean mWelcomeBean;
    /**
     * Set only once the bulletin is made visible. It stops the timeout from moving on and is what
     * shouldHandlePush reports.
     */
    private boolean mIsBulletinShown = false;
    /**
     * Stays null when the bulletin feature is off, since only checkBulletinAndForceUpdate assigns
     * it.
     */
    private Runnable mTaskTimeoutRunnable;
    public static final String IS_GET_ALARM_PUSH_WHEN_READING_BULLETIN = "IS_GET_ALARM_PUSH_WHEN_READING_BULLETIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_layout);
        findViews();
        setListener();

        // The one-second delay keeps the logo on screen before the bulletin check or the launch
        // starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkBulletinAndForceUpdate();
            }
        }, 1000);
    }

    @Override
    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    /**
     * Creates the handler here, on the main thread inside onCreate, so every runnable posted to it
     * later runs on the UI thread. It must exist before onCreate posts the delayed check.
     */
    public void findViews() {
        mHandler = new Handler();
        //for the logo
        mLogoView = (ImageView) findViewById(R.id.welcome_logo_view);

        //for the api bulletin
        mWebContentView = findViewById(R.id.welcome_web_content);
        mWebView = (WebView) findViewById(R.id.welcome_web_view);
        mWebSkipButton = (Button) findViewById(R.id.welcome_web_view_skip_btn);

        // Settings for the bulletin WebView. A wide viewport together with overview mode fits the
        // page to the screen width.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // If decoding throws, a snackbar is shown and the method returns without setting the
        // image. A null bitmap is only logged below.
        try {
            mWelcomeLogo = BitmapFactory.decodeResource(getResources(), R.drawable.bnkjs);
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCSnackbar.showSnackBarWithoutButton(WelcomeActivity.this, 3.0f, "logo create error");
                }
            });
            return;
        }

        if (null == mWelcomeLogo) {
            Log.e(TAG, "(onCreate) --- logo is null");
        } else {
            mLogoView.setImageBitmap(mWelcomeLogo);
        }
    }

    /**
     * Skip stores the current bulletin id under the same key that onResponse reads, so a
     * DISPLAY_ONCE bulletin with that id is not shown again.
     */
    public void setListener() {
        mWebSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mWelcomeBean && null != mWelcomeBean.getData()) {
                    Utility.setShareFileData(WelcomeActivity.this, "SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID", mWelcomeBean.getData().getId());
                }

                startLoadingActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole application instead of leaving the launch screen alone.
        finish();
        GlobalApplication.getInstance().exit();
    }

    /**
     * The grant results are not inspected; after posting the first-launch state message, the
     * launch continues either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.STORAGE_PER_GRANTED_RESULT_FIRST_LAUNCH.getValue());
        realStartLoadingActivity();
    }

    /**
     * Reached from several paths: feature off, timeout, request failure, response handling and the
     * skip button. Removing the timeout and cancelling the call stop those other paths from firing
     * once one has begun.
     */
    public void startLoadingActivity() {
        mHandler.removeCallbacks(mTaskTimeoutRunnable);
        try {
            if (null != mGetForceUpdateCall) {
                mGetForceUpdateCall.cancel();
                mGetForceUpdateCall = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //if needed show permission check let's show it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If permission is missing, a request is shown with code 2 and the launch resumes
                // in onRequestPermissionsResult.
                boolean alreadyHas = PermissionUtils.checkAndRequestPermission(WelcomeActivity.this, 2);
                if (alreadyHas) {
                    realStartLoadingActivity();
                }
            }
        });
    }

    /**
     * A local password takes priority and opens the lock screen, flagged as a fresh launch.
     * Otherwise, when the app should open the player, the last selected device id is read (-1 if
     * none). An unknown device or one that is not a base station opens the player, and a base
     * station opens the device list. Finishing keeps Back from returning here.
     */
    private void realStartLoadingActivity() {
        Intent intent = new Intent();
        Boolean isSetLocalPassword = GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword();
        if (isSetLocalPassword) {
            intent.setClass(this, ForegroundLockActivity.class);
            intent.putExtra("IS_APP_JUST_LAUNCH_KEY", true);
        } else if (GlobalApplication.getInstance().getIsGoToPlayer()) {
            Integer deviceId = (Integer) Utility.getShareFileData(this, "SHARE_FILE_KEY_SELECTED_DEVICE", -1);
            Device device = DeviceManager.getInstance().getDeviceByDeviceID(deviceId);
            if (null == device || !device.getIsBaseStationDevice()) {
                reportEvent("player", "LaunchToPlayer");
                intent.setClass(this, PlayerActivity.class);
            } else {
                reportEvent("DeviceList", "LaunchToDeviceList"); // Analytics Event
                intent.setClass(this, MainActivity.class);
            }
        } else {
            reportEvent("DeviceList", "LaunchToDeviceList"); // Analytics Event
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void checkBulletinAndForceUpdate() {
        if (!ProductRelatedInfo.IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE) {

            startLoadingActivity();
        } else {
            Log.d(TAG, "(checkBulletinAndForceUpdate) --- start");
            // After 3000 ms, if no bulletin has become visible, the launch proceeds. A visible
            // bulletin leaves the user to press skip.
            mTaskTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!mIsBulletinShown) {
                        startLoadingActivity();
                    }
                }
            };
            mHandler.postDelayed(mTaskTimeoutRunnable, 3000);

            getBoardAndForceAppUpdate();
        }
    }

    private void getBoardAndForceAppUpdate() {
        // Sent as the isbat query value: "1" when any battery device exists, otherwise "0".
        String isHasBatteryDevice = "0";
        if (GlobalAppManager.getInstance().getIsHasBatteryDevice()) {
            isHasBatteryDevice = "1";
        }

        String currentVersion;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Drops the last dot segment, so "3.2.1" is sent as "3.2". A version with no dot skips
            // the request and launches directly.
            int lastDotIndex = currentVersion.lastIndexOf(".");
            if (lastDotIndex < 0) {
                Log.e(TAG, "(getIsShouldForceAppUpdate) --- currentVersion.lastIndexOf illegal");
                startLoadingActivity();
                return;
            }
            currentVersion = currentVersion.substring(0, lastDotIndex);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            startLoadingActivity();
            return;
        }
        // The query carries the screen class, the battery flag, the current language and the
        // trimmed version.
        String url = "https://api.vendor.example/v1.0/board/?type=android&reso=" + getScreenSize().getValue() +
                "&isbat=" + isHasBatteryDevice + "&lang=" + Utility.getCurrentLanguage() + "&appver=" + currentVersion;
        Log.d(TAG, "(getIsShouldForceAppUpdate) --- url = " + url);
        Request forceUpdateRequest = new Request.Builder()
                .url(url)
                .build();

        mGetForceUpdateCall = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(forceUpdateRequest);
        mGetForceUpdateCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "(onFailure)  --- " + call.toString());
                // A cancelled call means startLoadingActivity has already run, so returning avoids
                // a second launch.
                if (call.isCanceled()) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startLoadingActivity();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp background thread. If parsing throws, mWelcomeBean keeps its
                // previous value and the null check below decides what happens.
                String responseString = response.body().string();
                try {
                    Gson gson = new Gson();
                    mWelcomeBean = gson.fromJson(responseString, BoardAndForceUpdateBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null == mWelcomeBean || null == mWelcomeBean.getData()) {
                    startLoadingActivity();
                } else {
                    BoardAndForceUpdateBean.Data respondData = mWelcomeBean.getData();
                    try {
                        // An update value of 1 marks a forced update, stored on the application
                        // object.
                        boolean shouldForceUpdate = 1 == respondData.getUpdate();
                        GlobalApplication.getInstance().setIsShouldForceUpdate(shouldForceUpdate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Example: with display 1, id 7 and stored id 7, the launch proceeds. With
                        // stored id -100 (nothing recorded), or with display 2, the bulletin is
                        // shown.
                        int display = respondData.getDisplay();
                        switch (display) {
                            case WelcomeActivity.DISPLAY_NEVER:
                                startLoadingActivity();
                                break;
                            case WelcomeActivity.DISPLAY_ALWAYS:
                            case WelcomeActivity.DISPLAY_ONCE:
                            default:
                                // a bulletin shown once is skipped if its id was already recorded
                                if (display != WelcomeActivity.DISPLAY_ALWAYS) {
                                    Integer recordId = (Integer) Utility.getShareFileData(WelcomeActivity.this, "SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID", -100);
                                    if (recordId.intValue() == respondData.getId()) {
                                        startLoadingActivity();
                                        // This break leaves the switch, so the bulletin is not
                                        // displayed.
                                        break;
                                    }
                                }

                                final String content = respondData.getContent();
                                // View changes are posted to the UI thread. The HTML is loaded
                                // with a null base URL, so relative links in it have no base.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebContentView.setVisibility(View.VISIBLE);
                                        mIsBulletinShown = true;
                                        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startLoadingActivity();
                    }
                }
            }
        });


    }

    /**
     * Reports push handling only while a bulletin is on screen, and always asks to be finished
     * afterwards.
     */
    @Override
    protected boolean shouldHandlePush() {
        return mIsBulletinShown;
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    /**
     * The launch screen declines the update, battery-error and AP-wizard dialogs.
     */
    @Override
    protected boolean shouldShowUpdateDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowBatteryErrorDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowApWizardDialog() {
        return false;
    }

    /**
     * Uses min and max so orientation does not matter, and tests the long side first. 2560x1440 is
     * RES_2K (2560 ≥ 2048), 1920x1080 is RES_1080P (long side under 2048, short side 1080) and
     * 1280x720 is RES_720P.
     */
    private SCREEN_RESOLUTION_E getScreenSize() {
        int width = GlobalApplication.getInstance().getScreenWidth(this);
        int height = GlobalApplication.getInstance().getScreenHeight(this);
        SCREEN_RESOLUTION_E screenResolutionE;
        int smallSide = Math.min(width, height);
        int bigSide = Math.max(width, height);
        if (bigSide >= 4096) {
            screenResolutionE = SCREEN_RESOLUTION_E.RES_4K;
        } else if (bigSide >= 2048) {
            screenResolutionE = SCREEN_RESOLUTION_E.RES_2K;
        } else if (smallSide >= 1080) {
            screenResolutionE = SCREEN_RESOLUTION_E.RES_1080P;
        } else {
            screenResolutionE = SCREEN_RESOLUTION_E.RES_720P;
        }

        return screenResolutionE;
    }
}
