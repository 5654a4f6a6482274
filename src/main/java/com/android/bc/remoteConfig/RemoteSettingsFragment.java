/*
 * Runs the remote-configuration screen for the current global device. It inflates the settings
 * layout, sends every user action to a RemoteSettingsContract presenter, and redraws itself when
 * the presenter calls back through the View interface methods. The first time the fragment becomes
 * visible, and again after needToReloadData is set, login() puts the page into a loading state and
 * asks the presenter to log in. The presenter then answers with a result layout such as
 * refreshAfterLoaded, setRetryLayoutAfterLoaded, setPasswordErrorLayoutAfterLoaded,
 * setUninitializedLayoutAfterLoaded or showNotAdminLayout. Toggling a switch shows a spinner and
 * sends the new state, and the matching finish callback hides the spinner and flips the switch
 * back on failure. Most callbacks wrap their work in runOnUiThread, and fields such as mIsPushOn,
 * isWifiAnimateRunning and needToReloadData carry state between those callbacks and the click
 * handlers.
 */
package com.android.bc.remoteConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.BatteryView;
import com.android.bc.component.BubbleLayout;
import com.android.bc.component.LoadingImage;
import com.android.bc.component.SwitchButton;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.BatteryInfo.GoBatteryInfoFragment;
import com.android.bc.deviceconfig.BatteryStatisticsFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.remoteConfig.Presenter.RemoteSettingsPresenterImpl;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteSettingsFragment extends BCFragment implements RemoteSettingsContract.View, View.OnClickListener,
        RemoteSettingChannelAdapter.ChannelListDelegate {
    /**
     * Created in onCreateView with this fragment as its view; setPresenter can replace it later.
     * Every device request and every channel switch goes through this object.
     */
    private RemoteSettingsContract.presenter mPresenter;
    private LoadingImage mLoadingImage;
    private TextView channelTitle;
    private RecyclerView recyclerView;
    private BCNavigationBar mBCNavigationBar;
    private LinearLayout batteryItem;
    private LinearLayout displayItem;
    private LinearLayout mdSettingItem;
    private LinearLayout pushItem;
    private LinearLayout pirAlarmItem;
    private LinearLayout recordSettingItem;
    private LinearLayout soundItem;
    private LinearLayout emailItem;
    private LinearLayout scheduleItem;
    private LinearLayout encodeSoundItem;
    private LinearLayout ledLightItem;
    private LinearLayout infraredIampItem;
    private LinearLayout loadItem;
    private FrameLayout deleteDeviceButton;
    private ImageView infoHeadItem;
    private ImageView shareHeadItem;
    private ImageView pushHeadItem;
    private ImageView wifiHeadItem;
    private LinearLayout retryItem;
    private LinearLayout passwordErrorItem;
    private LinearLayout uninitializedItem;
    private SwitchButton encodeSoundSwitch;
    private SwitchButton ledLightsSwitch;
    private SwitchButton infraredLampSwitch;
    private ImageView emailButton;
    private LoadingImage soundEncodeLoadingImage;
    private LoadingImage ledLightLoadingImage;
    private LoadingImage infraredLampLoadingImage;
    /**
     * Device read once from GlobalAppManager when the view is created. The share UID, the wifi
     * routing, the init intent and the push-suggestion flag all read from this same instance.
     */
    private Device mGlobalDevice;
    private LinearLayout wifiHeadLayout;
    /**
     * The first, second and third lists are the three groups of setting rows. They are shown
     * together after a successful load and hidden together for the video-lost and not-admin
     * states.
     */
    private FrameLayout firstList;
    private FrameLayout secondList;
    private FrameLayout thirdList;
    private LinearLayout shareHeadLayout;
    private TextView batteryTv;
    private BatteryView batteryView;
    private ImageView dryBatteryView;
    private ImageView batteryStateImage;
    private TextView infraredLightsTipTv;
    private ImageView moreHeadItem;
    /**
     * Starts true so the first visible event loads the page. The uninitialized and password-error
     * click handlers set it back to true, so returning from those screens triggers a fresh login.
     */
    private boolean needToReloadData = true;
    /**
     * Local copy of the push state. The push header click flips it before sending the request, and
     * setPushUi and refreshUiAfterSetPush overwrite it with the presenter's value.
     * refreshAfterLoaded reads it to decide whether to show the push warning.
     */
    private boolean mIsPushOn = false;
    /**
     * Sorted channel list taken from the device at creation. A size above 1 decides whether the
     * channel selector is shown and built.
     */
    private ArrayList<Channel> mChannelList;
    /**
     * True only while the wifi header shows its loading animation. The result layouts check it, so
     * they stop the animation once and only when setLayoutWhenLogin started it.
     */
    private boolean isWifiAnimateRunning = false;
    /**
     * Push warning bubble created by showPushWarning. It stays null until the first warning, so
     * every use checks for null first.
     */
    private BubbleLayout bubbleView;
    /**
     * Top margin computed for the bubble when it is placed. It is kept in a field so the scroll
     * listener can subtract the scroll offset from it.
     */
    private int TopOfPushWarningView;
    /**
     * FrameLayout that the push warning bubble is added to. The bubble therefore floats over the
     * scroll view instead of scrolling with it.
     */
    private FrameLayout container;
    private NestedScrollView scrollView;

    /**
     * If there is no current device, the fragment asks to go back and returns a null view. Nothing
     * else is initialised in that case, so the other methods assume a device was present at
     * creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_settings_fragment, container, false);
        mPresenter = new RemoteSettingsPresenterImpl(this);
        mGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (mGlobalDevice == null) {
            backLastFragment();
            view = null;
        } else {
            // The channel list must be set before initView and the listeners, because
            // setLayoutWhenLogin and the adapter read it later.
            mChannelList = mGlobalDevice.getChannelListSorted();
            initView(view);
            initSwitchButtonListener();
            initListItemListener();
        }
        return view;
    }

    /**
     * fragment 滑动到可见
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // getView() is null when onCreateView returned no layout. Clearing the flag right after
        // login() stops the page from reloading on every later visible event.
        if (getView() != null && needToReloadData) {
            login();
            needToReloadData = false;
        }
    }

    /**
     * fragment 滑动到不可见
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Pending presenter callbacks are dropped when the page leaves the screen. The warning
        // bubble is hidden so it does not stay over the next page.
        mPresenter.removeAllCallBack();
        if ((bubbleView != null) && (bubbleView.getVisibility() == View.VISIBLE)) {
            bubbleView.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the channels in sorted order and gives the presenter the first one whose video is not
     * reported lost. If every channel is lost, the editing channel is left unchanged.
     */
    private void selectNoLossChannel() {
        for (int index = 0; index < mChannelList.size(); index++) {
            if (mChannelList.get(index).getIsVideoLostFromSDK() == false) {
                mPresenter.setEditingChannel(mChannelList.get(index));
                break;
            }
        }
    }

    /**
     * Each switch listener reports an event, shows that row's spinner and sends the new value to
     * the presenter. The switch already shows the new state, and the finish callback reverts it if
     * the device rejects the change.
     */
    private void initSwitchButtonListener() {
        encodeSoundSwitch.setSwitchButtonListener(new SwitchButton.SwitchButtonListener() {
            @Override
            public void onOpen() {
                reportEvent("remoteEncodeSoundTurnOn");
                soundEncodeLoadingImage.setVisibility(View.VISIBLE);
                soundEncodeLoadingImage.startAnimation();
                mPresenter.setSoundOpenData(true);
            }

            @Override
            public void onClose() {
                reportEvent("remoteEncodeSoundTurnOff");
                soundEncodeLoadingImage.setVisibility(View.VISIBLE);
                soundEncodeLoadingImage.startAnimation();
                mPresenter.setSoundOpenData(false);
            }
        });

        ledLightsSwitch.setSwitchButtonListener(new SwitchButton.SwitchButtonListener() {
            @Override
            public void onOpen() {
                reportEvent("remoteIndicatorLEDTurnOn");
                ledLightLoadingImage.setVisibility(View.VISIBLE);
                ledLightLoadingImage.startAnimation();
                // Command index 0 is the indicator LED, as refreshUiOnSetLedFinish shows. The
                // current infrared switch state is sent along so that value stays unchanged.
                mPresenter.setLedData(0, infraredLampSwitch.getState(), true);
            }

            @Override
            public void onClose() {
                reportEvent("remoteIndicatorLEDTurnOff");
                ledLightLoadingImage.setVisibility(View.VISIBLE);
                ledLightLoadingImage.startAnimation();
                mPresenter.setLedData(0, infraredLampSwitch.getState(), false);
            }
        });

        infraredLampSwitch.setSwitchButtonListener(new SwitchButton.SwitchButtonListener() {
            @Override
            public void onOpen() {
                reportEvent("remoteIRLEDTurnOn");
                infraredLampLoadingImage.setVisibility(View.VISIBLE);
                infraredLampLoadingImage.startAnimation();
                // Command index 1 is the infrared lamp, sent with the current indicator LED state.
                // The tip text changes right away and is restored by refreshUiOnSetLedFinish if
                // the request fails.
                mPresenter.setLedData(1, true, ledLightsSwitch.getState());
                infraredLightsTipTv.setText(R.string.remote_config_page_led_section_led_item_auto_description);
            }

            @Override
            public void onClose() {
                reportEvent("remoteIRLEDTurnOff");
                infraredLampLoadingImage.setVisibility(View.VISIBLE);
                infraredLampLoadingImage.startAnimation();
                mPresenter.setLedData(1, false, ledLightsSwitch.getState());
                infraredLightsTipTv.setText(R.string.remote_config_page_led_section_led_item_off_description);
            }
        });
    }

    /**
     * Only looks up views and sets up the navigation bar; it sets no visibility.
     * setLayoutWhenLogin and the result callbacks choose what is shown.
     */
    private void initView(View view) {
        encodeSoundSwitch = view.findViewById(R.id.encode_sound_switch);
        ledLightsSwitch = view.findViewById(R.id.led_lights_switch);
        infraredLampSwitch = view.findViewById(R.id.infared_lamp_switch);
        mLoadingImage = view.findViewById(R.id.load_img);
        mBCNavigationBar = view.findViewById(R.id.remote_settings_navigationbar);
        batteryItem = view.findViewById(R.id.battery_item_layout);
        displayItem = view.findViewById(R.id.display_item_layout);
        mdSettingItem = view.findViewById(R.id.md_setting_item_layout);
        pushItem = view.findViewById(R.id.push_item_layout);
        pirAlarmItem = view.findViewById(R.id.pir_alarm_item_layout);
        recordSettingItem = view.findViewById(R.id.record_setting_item_layout);
        soundItem = view.findViewById(R.id.sound_item_layout);
        emailItem = view.findViewById(R.id.email_item_layout);
        scheduleItem = view.findViewById(R.id.schedule_item_layout);
        encodeSoundItem = view.findViewById(R.id.encode_sound_item_layout);
        ledLightItem = view.findViewById(R.id.led_lights_item_layout);
        infraredIampItem = view.findViewById(R.id.infared_lamp_item_layout);
        loadItem = view.findViewById(R.id.load_item_layout);
        secondList = view.findViewById(R.id.second_list_layout);
        firstList = view.findViewById(R.id.first_item_layout);
        thirdList = view.findViewById(R.id.third_list_layout);
        retryItem = view.findViewById(R.id.retry_item_layout);
        passwordErrorItem = view.findViewById(R.id.password_error_item_layout);
        uninitializedItem = view.findViewById(R.id.Uninitialized_item_layout);
        infoHeadItem = view.findViewById(R.id.info_head_tiem);
        shareHeadItem = view.findViewById(R.id.share_head_item);
        pushHeadItem = view.findViewById(R.id.push_head_item);
        wifiHeadItem = view.findViewById(R.id.wifi_head_item);
        moreHeadItem = view.findViewById(R.id.more_head_item);
        channelTitle = view.findViewById(R.id.channel_title_tv);
        recyclerView = view.findViewById(R.id.chanenel_hScrollView);
        emailButton = view.findViewById(R.id.email_copy_button);
        soundEncodeLoadingImage = view.findViewById(R.id.encode_sound_Loading_image);
        ledLightLoadingImage = view.findViewById(R.id.led_loghts_Loading_image);
        infraredLampLoadingImage = view.findViewById(R.id.infared_lamp_Loading_image);
        deleteDeviceButton = view.findViewById(R.id.remote_config_delete_device_button);
        wifiHeadLayout = view.findViewById(R.id.wifi_head_layout);
        shareHeadLayout = view.findViewById(R.id.share_head_layout);
        batteryTv = view.findViewById(R.id.barttery_textview);
        batteryView = view.findViewById(R.id.battery_view);
        dryBatteryView = view.findViewById(R.id.dry_battery_imgView);
        batteryStateImage = view.findViewById(R.id.battery_status);
        infraredLightsTipTv = view.findViewById(R.id.infrared_lights_tip_textview);
        container = view.findViewById(R.id.remote_settings_container);
        scrollView = view.findViewById(R.id.remote_setting_scrollview);

        // The save button is hidden because every change on this page is sent as soon as it is
        // made.
        mBCNavigationBar.setTitle(R.string.remote_config_page_title);
        mBCNavigationBar.hideSaveButton();
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
    }

    // 开始，登陆并初始化UI
    private void login() {
        // The loading layout is set up before the request starts, so a fast callback cannot be
        // overwritten by the loading state.
        setLayoutWhenLogin();
        mPresenter.login();
    }

    /**
     * Resets the page to its loading state. It hides every result layout and list, starts the wifi
     * header animation if wifi is supported, and disables the more button until a result arrives.
     */
    private void setLayoutWhenLogin() {
        // The channel selector appears only when there is more than one channel; with 0 or 1
        // channel it is hidden.
        if (mChannelList.size() > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        loadItem.setVisibility(View.VISIBLE);

        // The channel title stays hidden until setRecyclerViewAdapter actually attaches an
        // adapter.
        channelTitle.setVisibility(View.GONE);
        mLoadingImage.startAnimation();
        displayItem.setVisibility(View.GONE);
        batteryItem.setVisibility(View.GONE);
        secondList.setVisibility(View.GONE);
        thirdList.setVisibility(View.GONE);
        retryItem.setVisibility(View.GONE);
        uninitializedItem.setVisibility(View.GONE);
        passwordErrorItem.setVisibility(View.GONE);
        if (mPresenter.getIsSupportWifi()) {
            wifiHeadItem.setImageResource(R.drawable.wifi_button_loading);
            // Assumes the wifi loading resource is an animation drawable; the null check covers a
            // missing drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) wifiHeadItem.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            // The wifi button is disabled while the animation runs so it cannot be pressed before
            // the device answers.
            isWifiAnimateRunning = true;
            wifiHeadItem.setEnabled(false);
        } else {
            wifiHeadLayout.setVisibility(View.GONE);
        }
        setShareUi(mPresenter.getIsShowShare());
        moreHeadItem.setEnabled(false);
    }

    /**
     * Builds the horizontal channel selector only once, while no adapter is attached and more than
     * one channel exists. This keeps the item decoration from being added again on later logins.
     * For example, with 3 channels and selectedIndex 1, the second channel starts highlighted.
     */
    private void setRecyclerViewAdapter(int selectedIndex) {
        if ((recyclerView.getAdapter() == null) && (mChannelList.size() > 1)) {
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
            RemoteSettingChannelAdapter adapter = new RemoteSettingChannelAdapter(mChannelList, this, selectedIndex,
                    getContext());
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(adapter.mSpaceItemDecoration);
            channelTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the presenter created in onCreateView; later calls go to the new one.
     */
    @Override
    public void setPresenter(RemoteSettingsContract.presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Shows the battery row for the selected channel. The GO device type only opens a battery info
     * page on click. Other types show a percentage, icons and charge animation. For example, a
     * chargeable camera on solar (plugin type 2) at 80% while charging shows "80%", the solar icon
     * and the charge animation.
     */
    @Override
    public void becomeToBatteryLayout(final Channel mSelGlobalChannel, final Device mSelGlobalDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                batteryItem.setVisibility(View.VISIBLE);
                batteryStateImage.setVisibility(View.GONE);
                batteryTv.setVisibility(View.GONE);//默认隐藏，逻辑设置
                batteryView.setVisibility(View.GONE);//默认隐藏，逻辑设置
                // For this device type the percentage widgets stay hidden and the row just opens
                // GoBatteryInfoFragment.
                if (mSelGlobalDevice.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO) {
                    batteryItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent("REMOTE_CONFIG", "remoteBatteryInfo");
                            goToSubFragment(new GoBatteryInfoFragment());
                        }
                    });
                } else {
                    batteryTv.setVisibility(View.VISIBLE);//默认隐藏，逻辑设置
                    batteryView.setVisibility(View.VISIBLE);//默认隐藏，逻辑设置
                    batteryStateImage.setVisibility(View.VISIBLE);
                    // -1 means there is no reading. It stays -1 unless the device is a battery
                    // device with ability data loaded, and then the whole block below is skipped.
                    int percent = -1;
                    if (mSelGlobalDevice.isBatteryDevice() && mSelGlobalDevice.isHasAbilityData()) {
                        percent = mSelGlobalChannel.getBatteryPercent();
                    }
                    if (percent >= 0) {
                        int iconId = 0;
                        boolean isCharging = false;
                        String batteryText = "";
                        // Chargeable cameras get a percentage text and a plug icon: type 2 uses
                        // the solar icon, type 1 the adapter icon, and any other type leaves
                        // iconId 0, which hides the icon.
                        if (mSelGlobalChannel.getIsChargeableCamera()) {
                            isCharging = mSelGlobalChannel.mIsCharging;//adapter or solar charging
                            if (mSelGlobalChannel.getBatteryPluginType() == 2) {
                                //solar
                                iconId = R.drawable.go_devicelist_solar_dark;
                            } else if (mSelGlobalChannel.getBatteryPluginType() == 1) {
                                //adapter
                                iconId = R.drawable.go_devicelist_adapter_dark;
                            }
                            batteryText = percent + "%";
                        } else {
                            //工作中、低电量
                            boolean isLowBattery = mSelGlobalChannel.isLowPowerNotCharging();
                            // Non-chargeable cameras replace the battery bar with a battery image
                            // that is empty or full depending on the low-power flag, and leave the
                            // text empty.
                            dryBatteryView.setVisibility(View.VISIBLE);
                            batteryView.setVisibility(View.GONE);
                            dryBatteryView.setImageResource(isLowBattery ? R.drawable.devices_battery_cr123aemtry_gray
                                    : R.drawable.devices_battery_cr123afull_gray);
                        }
                        // Argus 2 / Argus Pro with 5% or less are drawn as empty
                        if (percent <= 5 && (mSelGlobalDevice.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_2
                                || mSelGlobalDevice.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_PRO)) {
                            // The text was already built before this clamp. A chargeable device of
                            // these types at 4% therefore shows "4%" while the bar is drawn as
                            // empty.
                            percent = 0;
                        }
                        // The statistics entry is attached only when
                        // AppClient.getIsAlawysSafeClient() returns false. Otherwise the row keeps
                        // the listener set earlier.
                        boolean isShowBatteryInfoEntry = !AppClient.getIsAlawysSafeClient() ? true : false; // 自定义App入口

                        if (isShowBatteryInfoEntry) {
                            batteryItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The bundle reads the channel's battery values when the row
                                    // is clicked, not when the layout is drawn. Chargeable
                                    // channels pass plugin type, percent and charging state;
                                    // others pass only the low-power flag.
                                    BatteryStatisticsFragment fragment = new BatteryStatisticsFragment();
                                    Bundle bundle = new Bundle();
                                    boolean chargeable = mSelGlobalChannel.getIsChargeableCamera();
                                    bundle.putBoolean("CHARGEABLE", chargeable);
                                    if (chargeable) {
                                        bundle.putInt("PLUGIN_TYPE", mSelGlobalChannel.getBatteryPluginType());
                                        bundle.putInt("PERCENTAGE", mSelGlobalChannel.getBatteryPercent());
                                        bundle.putBoolean("IS_CHARGING", mSelGlobalChannel.mIsCharging);
                                    } else
                                        bundle.putBoolean("LOW_POWER", mSelGlobalChannel.isLowPowerNotCharging());
                                    fragment.setArguments(bundle);

                                    reportEvent("REMOTE_CONFIG", "remoteBatteryInfo");
                                    goToSubFragment(fragment);
                                }
                            });
                        }
                        batteryTv.setText(batteryText);
                        batteryView.setBatteryPercentage(percent);
                        if (iconId == 0) {
                            batteryStateImage.setVisibility(View.GONE);
                        } else {
                            batteryStateImage.setVisibility(View.VISIBLE);
                            batteryStateImage.setImageResource(iconId);
                        }
                        // The charge animation is started or stopped on every refresh, so a change
                        // from charging to not charging turns it off.
                        if (isCharging) {
                            batteryView.startChargeAnimation();
                        } else {
                            batteryView.stopChargingAnimation();
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the battery row for channels or devices that have no battery.
     */
    @Override
    public void becomeToNotBatteryLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                batteryItem.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the loaded page. It reveals the three lists, applies the switch states from the
     * device, restores the wifi icon and enables the header buttons. The detached check runs on
     * the calling thread, before the work is posted.
     */
    @Override
    public void refreshAfterLoaded(final boolean encodeSoundState, final boolean infraredLightState,
                                   final boolean indicatorLightState, final boolean isPushOn, final boolean isShowPushTips) {
        if (!isDetached()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingImage.stopAnimation();
                    loadItem.setVisibility(View.GONE);
                    firstList.setVisibility(View.VISIBLE);
                    secondList.setVisibility(View.VISIBLE);
                    thirdList.setVisibility(View.VISIBLE);
                    encodeSoundSwitch.setState(encodeSoundState);
                    infraredLampSwitch.setState(infraredLightState);
                    // The infrared tip text follows the switch: on shows the auto description, off
                    // shows the off description.
                    if (infraredLightState) {
                        infraredLightsTipTv.setText(R.string.remote_config_page_led_section_led_item_auto_description);
                    } else {
                        infraredLightsTipTv.setText(R.string.remote_config_page_led_section_led_item_off_description);
                    }
                    ledLightsSwitch.setState(indicatorLightState);
                    // The animation is stopped only if setLayoutWhenLogin started it and the wifi
                    // header is visible, and the flag is cleared so it is not stopped twice.
                    if (wifiHeadLayout.getVisibility() == View.VISIBLE && isWifiAnimateRunning) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) wifiHeadItem.getDrawable();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        isWifiAnimateRunning = false;
                    }
                    // Replacing the drawable with the selector ends the loading look even when no
                    // animation was running.
                    wifiHeadItem.setImageResource(R.drawable.setting_wifi_selector);
                    infoHeadItem.setEnabled(true);
                    wifiHeadItem.setEnabled(true);
                    moreHeadItem.setEnabled(true);
                    // The push warning is shown only when the presenter asks for tips and push is
                    // currently off. The 500 ms delay lets the header lay out first, because
                    // showPushWarning measures the icon's position on screen.
                    if (isShowPushTips) {
                        if (!mIsPushOn) {
                            pushHeadItem.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showPushWarning();
                                }
                            }, 500);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the push state to the presenter, then shows the loading animation.
     * refreshUiAfterSetPush later stops the animation and enables the button again.
     */
    public void setPush(boolean swb) {
        mPresenter.setPushData(swb);
        startPushLoadingAnimation();
        Log.d(getClass().toString(), "itemPushButtonClick: " + swb);
    }

    /**
     * Swaps in the push loading animation and disables the button, so a second tap cannot send
     * another request while one is pending.
     */
    private void startPushLoadingAnimation() {
        pushHeadItem.setImageResource(R.drawable.push_button_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) pushHeadItem.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        pushHeadItem.setEnabled(false);
    }

    /**
     * Chooses the push header icon: the selector when push is on, the closed icon when it is off.
     */
    private void setPushHeadItemImage(boolean isPushOn) {
        if (isPushOn) {
            pushHeadItem.setImageResource(R.drawable.setting_push_selector);
        } else {
            pushHeadItem.setImageResource(R.drawable.setting_push_icon_close);
        }
    }

    /**
     * Shows the retry row after a failed load. Unlike most callbacks it runs directly on the
     * calling thread. Clicking the row goes to onClick, which hides it and calls login() again.
     */
    @Override
    public void setRetryLayoutAfterLoaded() {
        if (!isDetached()) {
            mLoadingImage.stopAnimation();
            loadItem.setVisibility(View.GONE);
            retryItem.setVisibility(View.VISIBLE);
            if (wifiHeadLayout.getVisibility() == View.VISIBLE && isWifiAnimateRunning) {
                AnimationDrawable animationDrawable = (AnimationDrawable) wifiHeadItem.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                isWifiAnimateRunning = false;
            }
            wifiHeadItem.setImageResource(R.drawable.setting_wifi_selector);
            wifiHeadItem.setEnabled(true);
            wifiHeadItem.setImageResource(R.drawable.setting_wifi_tips);
        }
    }

    /**
     * Shows the uninitialized row and replaces its listener. A tap sets needToReloadData and opens
     * InitDeviceActivity with the device as the "DEVICE_OBJ" extra, so the page reloads when it
     * becomes visible again. The header buttons stay disabled in this state.
     */
    @Override
    public void setUninitializedLayoutAfterLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingImage.stopAnimation();
                loadItem.setVisibility(View.GONE);
                uninitializedItem.setVisibility(View.VISIBLE);
                uninitializedItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        needToReloadData = true;
                        Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                        intent.putExtra("DEVICE_OBJ", mGlobalDevice);
                        startActivity(intent);
                    }
                });
                wifiHeadItem.setImageResource(R.drawable.setting_wifi_selector);
                wifiHeadItem.setEnabled(false);
                moreHeadItem.setEnabled(false);
                infoHeadItem.setEnabled(false);
            }
        });
    }

    /**
     * Shows the password error row. A tap sets needToReloadData and opens ReLoginFragment, so the
     * page logs in again when the user comes back.
     */
    @Override
    public void setPasswordErrorLayoutAfterLoaded() {
        if (!isDetached()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingImage.stopAnimation();
                    loadItem.setVisibility(View.GONE);
                    passwordErrorItem.setVisibility(View.VISIBLE);
                    passwordErrorItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            needToReloadData = true;
                            ReLoginFragment reLoginFragment = new ReLoginFragment();
                            goToSubFragment(reLoginFragment);
                        }
                    });
                    if (wifiHeadLayout.getVisibility() == View.VISIBLE && isWifiAnimateRunning) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) wifiHeadItem.getDrawable();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        isWifiAnimateRunning = false;
                    }
                    wifiHeadItem.setImageResource(R.drawable.setting_wifi_selector);
                    wifiHeadItem.setEnabled(false);
                }
            });
        }
    }

    /**
     * On failure the switch is flipped back to its state before the tap, and a failure toast is
     * shown.
     */
    @Override
    public void refreshUiOnSetSoundEncodeFinish(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                soundEncodeLoadingImage.stopAnimation();
                soundEncodeLoadingImage.setVisibility(View.GONE);
                if (isSuccess) {
                    showSuccessfulToast();
                } else {
                    encodeSoundSwitch.setState(!encodeSoundSwitch.getState());
                    showFailedToast();
                }
            }
        });
    }

    /**
     * The state argument is treated as the result: true takes the success branch and false reverts
     * the switch. Index 0 updates the indicator LED row and index 1 the infrared row; any other
     * index changes nothing.
     */
    @Override
    public void refreshUiOnSetLedFinish(int cmdIndex, final boolean state) {
        if (cmdIndex == 0 && state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSuccessfulToast();
                    ledLightLoadingImage.stopAnimation();
                    ledLightLoadingImage.setVisibility(View.GONE);
                }
            });
        } else if (cmdIndex == 0 && !state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ledLightLoadingImage.stopAnimation();
                    ledLightLoadingImage.setVisibility(View.GONE);
                    ledLightsSwitch.setState(!ledLightsSwitch.getState());
                    showFailedToast();
                }
            });
        }

        if (cmdIndex == 1 && state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSuccessfulToast();
                    infraredLampLoadingImage.stopAnimation();
                    infraredLampLoadingImage.setVisibility(View.GONE);
                }
            });
        } else if (cmdIndex == 1 && !state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infraredLampLoadingImage.stopAnimation();
                    infraredLampLoadingImage.setVisibility(View.GONE);
                    infraredLampSwitch.setState(!infraredLampSwitch.getState());
                    // After the infrared switch is reverted, the tip text is chosen again from its
                    // restored state, undoing the text change made when it was toggled.
                    if (infraredLampSwitch.getState()) {
                        infraredLightsTipTv.setText(R.string.remote_config_page_led_section_led_item_auto_description);
                    } else {
                        infraredLightsTipTv.setText(R.string.remote_config_page_led_section_led_item_off_description);
                    }
                    showFailedToast();
                }
            });
        }
    }

    /**
     * Each flag shows or hides one row or header. isShowShare controls the share header and
     * isSupportWifi the wifi header, and every other flag controls one setting row.
     */
    @Override
    public void setViewsVisibility(final boolean isShowShare, final boolean isSupportDisplay, final boolean isSupportMdSetting,
                                   final boolean isSupportPushSettings, final boolean isSupportWifi, final boolean isSupportPir,
                                   final boolean isSupportRecord, final boolean isSupportAlarmSound, final boolean isSupportEmail,
                                   final boolean isSupportSchedule, final boolean isSupportEncodeSound, final boolean isSupportLedLight,
                                   final boolean isSupportInfaredLamp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShowShare) {
                    shareHeadLayout.setVisibility(View.GONE);
                } else {
                    shareHeadLayout.setVisibility(View.VISIBLE);
                }

                if (!isSupportDisplay) {
                    displayItem.setVisibility(View.GONE);
                } else {
                    displayItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportMdSetting) {
                    mdSettingItem.setVisibility(View.GONE);
                } else {
                    mdSettingItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportWifi) {
                    wifiHeadLayout.setVisibility(View.GONE);
                } else {
                    wifiHeadLayout.setVisibility(View.VISIBLE);
                }

                if (!isSupportPushSettings) {
                    pushItem.setVisibility(View.GONE);
                } else {
                    pushItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportPir) {
                    pirAlarmItem.setVisibility(View.GONE);
                } else {
                    pirAlarmItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportRecord) {
                    recordSettingItem.setVisibility(View.GONE);
                } else {
                    recordSettingItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportAlarmSound) {
                    soundItem.setVisibility(View.GONE);
                } else {
                    soundItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportEmail) {
                    emailItem.setVisibility(View.GONE);
                } else {
                    emailItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportSchedule) {
                    scheduleItem.setVisibility(View.GONE);
                } else {
                    scheduleItem.setVisibility(View.GONE);
                }

                if (!isSupportEncodeSound) {
                    encodeSoundItem.setVisibility(View.GONE);
                } else {
                    encodeSoundItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportLedLight) {
                    ledLightItem.setVisibility(View.GONE);
                } else {
                    ledLightItem.setVisibility(View.VISIBLE);
                }

                if (!isSupportInfaredLamp) {
                    infraredIampItem.setVisibility(View.GONE);
                } else {
                    infraredIampItem.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Used when video is lost on every channel. The load spinner and all three lists are hidden,
     * and only the header and channel selector are left.
     */
    @Override
    public void showAllVideoLostLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingImage.stopAnimation();
                loadItem.setVisibility(View.GONE);
                firstList.setVisibility(View.GONE);
                secondList.setVisibility(View.GONE);
                thirdList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The adapter is built on the UI thread because the presenter may call this from elsewhere.
     */
    @Override
    public void initRecyclerView(final int selectedIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRecyclerViewAdapter(selectedIndex);
            }
        });
    }

    /**
     * Posts onBackPressed, which returns to the previous fragment. onCreateView uses this when
     * there is no current device.
     */
    @Override
    public void backLastFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /**
     * mIsPushOn takes the presenter's value before the UI work is posted. The UI changes only
     * while the push icon still holds the loading animation set by startPushLoadingAnimation. In
     * that case the animation is stopped, the icon matches the new state, a failure toast appears
     * if the request failed, and the button is enabled again.
     */
    @Override
    public void refreshUiAfterSetPush(boolean swb, final boolean isSuccess) {
        mIsPushOn = swb;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pushHeadItem.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) pushHeadItem.getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    setPushHeadItemImage(mIsPushOn);
                    if (!isSuccess) {
                        BCToast.showToast(getContext(), R.string.common_operate_failed);
                    }
                    pushHeadItem.setEnabled(true);
                }
            }
        });
    }

    @Override
    public Activity getMyActivity() {
        return getActivity();
    }

    /**
     * Sets the push state, for example after a load, without any animation; refreshAfterLoaded
     * later reads mIsPushOn.
     */
    @Override
    public void setPushUi(boolean isPushOn) {
        mIsPushOn = isPushOn;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPushHeadItemImage(mIsPushOn);
            }
        });
    }

    /**
     * Stops the progress indicator started by the delete dialog and shows the delete time-out
     * message.
     */
    @Override
    public void showDeleteDeviceFailedUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    mBCNavigationBar.stopProgress();
                    BCToast.showToast(getContext(), R.string.devices_page_delete_time_out);
                }
            }
        });
    }

    /**
     * Layout for a user who is not the device admin. The wifi header is removed after its
     * animation stops, the setting lists and channel selector are hidden, and only the more button
     * is enabled.
     */
    @Override
    public void showNotAdminLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingImage.stopAnimation();
                if (wifiHeadLayout.getVisibility() == View.VISIBLE && isWifiAnimateRunning) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) wifiHeadItem.getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    isWifiAnimateRunning = false;
                }
                wifiHeadItem.setImageResource(R.drawable.setting_wifi_selector);
                wifiHeadLayout.setVisibility(View.GONE);
                moreHeadItem.setEnabled(true);
                firstList.setVisibility(View.GONE);
                secondList.setVisibility(View.GONE);
                thirdList.setVisibility(View.GONE);
                channelTitle.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the push warning after the same 500 ms delay used in refreshAfterLoaded, posted on the
     * push icon.
     */
    @Override
    public void PushWaring() {
        pushHeadItem.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPushWarning();
            }
        }, 500);
    }

    /**
     * Posted to the UI thread because setLayoutWhenLogin calls it directly while other callers may
     * be on other threads.
     */
    @Override
    public void setShareUi(final boolean isShowShare) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShowShare) {
                    shareHeadLayout.setVisibility(View.GONE);
                } else {
                    shareHeadLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean getIsFragmentDetached() {
        return isDetached();
    }

    /**
     * Enables the more button when every channel has lost video, so advanced settings stay
     * reachable.
     */
    @Override
    public void showAllVideoLossUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreHeadItem.setEnabled(true);
            }
        });
    }

    /**
     * Stops the navigation progress and shows the message asking the user to disable push
     * manually.
     */
    @Override
    public void showNeedToCloseManually() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    mBCNavigationBar.stopProgress();
                    BCToast.showToast(getContext(), R.string.devices_page_disable_push_dialog_titile);
                }
            }
        });
    }

    /**
     * Sends every row and header tap to onClick. The battery, uninitialized and password-error
     * rows may later get their own listeners from the state callbacks, which replace these.
     */
    private void initListItemListener() {
        batteryItem.setOnClickListener(this);
        displayItem.setOnClickListener(this);
        mdSettingItem.setOnClickListener(this);
        pushItem.setOnClickListener(this);
        pirAlarmItem.setOnClickListener(this);
        recordSettingItem.setOnClickListener(this);
        soundItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        scheduleItem.setOnClickListener(this);
        infoHeadItem.setOnClickListener(this);
        shareHeadItem.setOnClickListener(this);
        pushHeadItem.setOnClickListener(this);
        wifiHeadItem.setOnClickListener(this);
        retryItem.setOnClickListener(this);
        uninitializedItem.setOnClickListener(this);
        passwordErrorItem.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        deleteDeviceButton.setOnClickListener(this);
        moreHeadItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_head_tiem:
                Log.d(getClass().toString(), "onClick: info_head_tiem");
                reportEvent("remoteDeviceInfo");
                RemoteDeviceInfoFragment remoteDeviceInfoFragment = new RemoteDeviceInfoFragment();
                goToSubFragment(remoteDeviceInfoFragment);
                break;
            case R.id.share_head_item:
                Log.d(getClass().toString(), "onClick: share_head_item");
                reportEvent("remoteDeviceShare");
                ShareFragment shareFragment = new ShareFragment();
                Bundle bundle = new Bundle();
                bundle.putString("UID_TO_SHARE", mGlobalDevice.getDeviceUid());
                shareFragment.setArguments(bundle);
                goToSubFragment(shareFragment);
                break;
            // Hides the warning bubble if it is open, then flips mIsPushOn right away and sends
            // the new value. refreshUiAfterSetPush then sets it to whatever the presenter reports.
            case R.id.push_head_item:
                Log.d(getClass().toString(), "onClick: push_head_item");
                if ((bubbleView != null) && (bubbleView.getVisibility() == View.VISIBLE)) {
                    reportEvent("remoteReminderPushTurnOn");
                    bubbleView.setVisibility(View.GONE);
                }
                mIsPushOn = !mIsPushOn;
                if (mIsPushOn) {
                    reportEvent("remoteLocalPushEnable");
                } else {
                    reportEvent("remoteLocalPushDisable");
                }
                setPush(mIsPushOn);
                break;
            case R.id.wifi_head_item:
                reportEvent("remoteWifi");
                // Opens network statistics when the device opened successfully or does not support
                // QR setup. Otherwise the device is not reachable but can be set up again by QR,
                // so the reset-device flow opens.
                if (mGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ||
                        !mGlobalDevice.getDBDeviceInfo().getIsSupportQRCode()) {
                    goToSubFragment(new NetworkStatsFragment());
                } else {
                    goToSubFragment(new ResetDeviceFragment());
                }
                break;
            case R.id.more_head_item:
                reportEvent("remoteMoreSetting");
                AdvancedSettingFragment advancedSettingFragment = new AdvancedSettingFragment();
                goToSubFragment(advancedSettingFragment);
                break;
            case R.id.battery_item_layout:
                Log.d(getClass().toString(), "onClick: battery_item");
                break;
            case R.id.display_item_layout:
                Log.d(getClass().toString(), "onClick: display_item_layout");
                reportEvent("remoteDisplay");
                RemoteDisplayFragment fragment = RemoteDisplayFragment.newInstance();
                goToSubFragment(fragment);
                break;
            // Hides the retry row and repeats the whole loading sequence for the current channel.
            case R.id.retry_item_layout:
                Log.d(getClass().toString(), "onClick: retry_item_layout");
                retryItem.setVisibility(View.GONE);
                login();
                break;
            case R.id.Uninitialized_item_layout:
                Log.d(getClass().toString(), "onClick: Uninitialized_item_layout");
                break;
            case R.id.password_error_item_layout:
                Log.d(getClass().toString(), "onClick: password_error_item_layout");
                break;
            case R.id.md_setting_item_layout:
                reportEvent("REMOTE_CONFIG", "remoteMotion");
                MotionHomeFragment motionHomeFragment = new MotionHomeFragment();
                goToSubFragment(motionHomeFragment);
                break;
            case R.id.push_item_layout:
                reportEvent("remotePush");
                PushSettingHomeFragment pushSettingHomeFragment = new PushSettingHomeFragment();
                goToSubFragment(pushSettingHomeFragment);
                break;
            case R.id.pir_alarm_item_layout:
                Log.d(getClass().toString(), "onClick: pir_alarm_item_layout");
                reportEvent("remotePir");
                RFFragment rfFragment = new RFFragment();
                goToSubFragment(rfFragment);
                break;
            case R.id.record_setting_item_layout:
                Log.d(getClass().toString(), "onClick: record_setting_item_layout");
                reportEvent("remoteRecord");
                RecordHomeFragment recordHomeFragment = new RecordHomeFragment();
                goToSubFragment(recordHomeFragment);
                break;
            case R.id.sound_item_layout:
                Log.d(getClass().toString(), "onClick: sound_item_layout");
                reportEvent("remoteSound");
                AudioAlarmSettingFragment audioAlarmSettingFragment = new AudioAlarmSettingFragment();
                goToSubFragment(audioAlarmSettingFragment);
                break;
            case R.id.email_item_layout:
                Log.d(getClass().toString(), "onClick: email_item_layout");
                reportEvent("remoteEmail");
                RemoteEmailFragment remoteEmailFragment = new RemoteEmailFragment();
                goToSubFragment(remoteEmailFragment);
                break;
            case R.id.schedule_item_layout:
                Log.d(getClass().toString(), "onClick: schedule_item_layout");
                break;
            // Asks for confirmation first. Yes shows the navigation progress and asks the
            // presenter to delete the device, and a time-out comes back through
            // showDeleteDeviceFailedUi. No only closes the dialog.
            case R.id.remote_config_delete_device_button:
                AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.devices_page_delete_dialog_message)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reportEvent("remoteDelete");
                                        reportEvent("REMOTE_CONFIG", "remoteDelete");
                                        mBCNavigationBar.showProgress();
                                        mPresenter.deleteDevice();
                                    }
                                }
                        ).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                mDeleteDialog.show();
                break;
            case R.id.email_copy_button:
                Log.d(getClass().toString(), "onClick: email_copy_button");
                break;
            default:
                break;
        }
    }

    /**
     * This label is the same string passed as the first argument to the two-argument reportEvent
     * calls in this class.
     */
    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * Returns true to mark the back press as handled after going to the previous fragment.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * Called by the channel adapter when a channel is picked. The presenter switches channel and
     * the whole page reloads for it.
     */
    @Override
    public void selectChannel(Channel channel) {
        reportEvent("remoteChannel");
        mPresenter.setEditingChannel(channel);
        login();
    }

    private void showSuccessfulToast() {
    }

    private void showFailedToast() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Records on the device, and saves to the database, that push should not be suggested next
     * time. It then builds a bubble with the warning view, adds it to the container and points it
     * at the push icon. A new BubbleLayout is created on each call.
     */
    private void showPushWarning() {
        mGlobalDevice.setPushSuggestOpenNextTime(false);
        GlobalAppManager.getInstance().updateDeviceInDB(mGlobalDevice);
        View parent = pushHeadItem;
        Context context = getContext();
        // Without a context the warning view cannot be built, so nothing is added; the suggestion
        // flag has already been saved.
        if ((parent != null) && (context != null)) {
            RemoteSettingPushWarningView childView = new RemoteSettingPushWarningView(getContext());
            childView.delegate = new RemoteSettingPushWarningView.CloseDelegate() {
                @Override
                public void close() {
                    // Closing the warning only hides the bubble; it stays in the container.
                    reportEvent("remoteReminderPushClose");
                    bubbleView.setVisibility(View.GONE);
                }
            };
            mGlobalDevice.setPushSuggestOpenNextTime(false);
            bubbleView = null;
            bubbleView = new BubbleLayout(this.getContext());
            bubbleView.setBackgroundColor(Color.TRANSPARENT);
            bubbleView.addView(childView);
            bubbleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            bubbleView.setLayoutParams(lp);
            container.addView(bubbleView);

            int[] parentLocation = new int[2];
            parent.getLocationOnScreen(parentLocation);

            // Measuring with UNSPECIFIED specs gives the warning view's natural width before it is
            // laid out, and the bubble leg offset needs that width.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            childView.measure(w, h);
            int childWidth = childView.getMeasuredWidth();
            bubbleView.measure(w, h);
            BubbleLayout.BubbleLegOrientation orientation = BubbleLayout.BubbleLegOrientation.TOP;
            // The bubble is positioned only while an activity is attached, because the screen size
            // comes from its window manager.
            if (getActivity() != null) {
                WindowManager wm1 = getActivity().getWindowManager();
                int screenWidth = wm1.getDefaultDisplay().getWidth();
                int screenHeight = wm1.getDefaultDisplay().getHeight();
                // Horizontal position of the leg, measured from the bubble's centred position. For
                // example, icon x 600, icon width 100, screen 1080 and child width 400 give 600 +
                // 50 - 540 + 200 = 310.
                float offset = parentLocation[0] + (parent.getWidth() / 2) - (screenWidth / 2) + (childWidth / 2);
                Shader shader = new LinearGradient(100, 100, 500, 500, Utility.getResColor(R.color.gradient_start),
                        Utility.getResColor(R.color.gradient_end), Shader.TileMode.CLAMP);
                bubbleView.getFillPaint().setShader(shader);

                bubbleView.setRadius(20);
                bubbleView.setBubbleParams(orientation, offset);
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) bubbleView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                // The icon's bottom edge measured from the vertical middle of the screen, to match
                // the CENTER gravity. For example, icon y 300, screen height 1920 and icon height
                // 100 give 300 - 960 + 100 = -560.
                TopOfPushWarningView = parentLocation[1] - screenHeight / 2 + parent.getMeasuredHeight();
                params.setMargins(0, TopOfPushWarningView, 0, 0);
                bubbleView.setLayoutParams(params);
                // The scroll listener is set only after TopOfPushWarningView has a value.
                setScrollViewListener();
            }
        }
    }

    /**
     * Keeps the bubble lined up with the push icon while the page scrolls by subtracting the
     * scroll offset from the stored top. For example, a top of -560 and scrollY 200 give -760.
     * NestedScrollView holds a single listener, so each call replaces the previous one.
     */
    private void setScrollViewListener() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (bubbleView != null) {
                    FrameLayout.LayoutParams params =
                            (FrameLayout.LayoutParams) bubbleView.getLayoutParams();
                    params.setMargins(0, TopOfPushWarningView - scrollY, 0, 0);
                    bubbleView.setLayoutParams(params);
                }
            }
        });
    }

}
