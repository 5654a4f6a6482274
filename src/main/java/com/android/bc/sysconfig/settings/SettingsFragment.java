/*
 * Builds the app-wide settings screen. onCreateView inflates the layout, then onActivityCreated
 * runs findViews and setListener. findViews locates the rows, hides those that don't apply to the
 * current device list, platform level or app name, and fills titles and switch states from
 * GlobalApplication and shared preferences. Toggle rows flip their selected state, write the new
 * value back to the same store and report an analytics event, while navigation rows open a
 * sub-fragment through goToSubFragment. findViews must run before setListener, because setListener
 * attaches handlers to the views that findViews looks up.
 */
package com.android.bc.sysconfig.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;

import java.util.List;

public class SettingsFragment extends BCFragment {

    private static String TAG = "SettingsFragment";
    private Button mLeftButton;
    private TextView mTitle;
    private Button mRightButton;

    private ViewGroup mNavigationLayout;
    /**
     * Notification-sound row; setPushItem looks it up apart from the other rows and may hide it.
     */
    private SettingsItemLayout mPushSoundItem;
    private SettingsItemLayout mReorderItem;
    private SettingsItemLayout mAutoLiveLayout;
    private SettingsItemLayout mLocalPasswordLayout;
    private SettingsItemLayout mLocalPasswordModifyLayout;
    private SettingsItemLayout mAutoAddDeviceLayout;
    private SettingsItemLayout mStretchVideoLayout;
    private SettingsItemLayout mHwDecodeLayout;
    private SettingsItemLayout mStorageItemLayout;
    /**
     * Opt-in switch for the user-experience program; it and mTvImprove are only wired up when
     * setImprovementViews decides to show them.
     */
    private SettingsItemLayout mAgreeImprove;
    private View mTvImprove;
    private SettingsItemLayout mLiveNoticeMobileItem;
    /**
     * Sub-label under the hardware-decoding row, hidden together with that row on older platforms.
     */
    private View mHwDecodeSubText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_settings_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView already returned the inflated layout,
        // and findViews must finish before setListener dereferences the row fields.
        findViews();
        setListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the password state each time the fragment becomes visible again, so the
        // password switch and the modify row match LocalPasswordManager.
        if (!hidden) {
            refreshLocalPasswordViews();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this fragment does not consume the back press itself.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        // Runs first so the push row is found, and possibly hidden, before initViews sets its
        // text.
        setPushItem();
        mReorderItem = (SettingsItemLayout) getView().findViewById(R.id.reorder_item);
        mAutoLiveLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_auto_live_set);
        mLocalPasswordLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_local_password_set);
        mLocalPasswordModifyLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_local_password_modify);
        mAutoAddDeviceLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_auto_add_set);
        mHwDecodeLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_hw_decode_set);
        mStretchVideoLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_stretch_video_set);

        mStorageItemLayout = (SettingsItemLayout) getView().findViewById(R.id.storage_item);
        mLiveNoticeMobileItem = (SettingsItemLayout) getView().findViewById(R.id.settings_notice_live_3g4g_set);

        mHwDecodeSubText = getView().findViewById(R.id.settings_hw_decode_sub_text);

        setImprovementViews();
        mNavigationLayout = (ViewGroup) getView().findViewById(R.id.settings_navigation_bar);
        mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);
        // This screen has no right-hand action, so that button stays invisible but keeps its place
        // in the bar.
        mRightButton.setVisibility(View.INVISIBLE);
        mLeftButton.setVisibility(View.VISIBLE);
        // Below API 21 the hardware-decoding switch and its sub-label are removed from the layout;
        // initViews still sets the switch's selected state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mHwDecodeLayout.setVisibility(View.GONE);
            mHwDecodeSubText.setVisibility(View.GONE);
        }
        // For one app name, compared ignoring case, both password rows are hidden;
        // refreshLocalPasswordViews checks the password row's visibility, so the modify row stays
        // hidden too.
        if (AppClient.getAppName().equalsIgnoreCase("farmcamtwo")) {
            mLocalPasswordLayout.setVisibility(View.GONE);
            mLocalPasswordModifyLayout.setVisibility(View.GONE);
        }
        // Runs last because refreshLocalPasswordViews reads mLocalPasswordLayout's visibility,
        // which must already reflect the app-name check above.
        initViews();
    }

    /**
     * Hides the sound row as soon as any device that has ability data reports push type 0;
     * otherwise the row keeps its layout visibility. Example: for devices A (no ability data, type
     * 0) and B (ability data, type 0), A is skipped, B hides the row and the loop stops; an empty
     * list hides nothing.
     */
    private void setPushItem() {
        mPushSoundItem = (SettingsItemLayout) getView().findViewById(R.id.message_sound_item);
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            if (device.isHasAbilityData() && device.getPushType() == 0) {
                mPushSoundItem.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void setImprovementViews() {
        mAgreeImprove = (SettingsItemLayout) getView().findViewById(R.id.agree_improvement_item);
        mTvImprove = getView().findViewById(R.id.tv_improve);

        // Shown only when the app name matches exactly (case-sensitive, unlike the check in
        // findViews) and the push adapter reports a specific type.
        boolean isShowImprovement = false;
        if ("Reolink".equals(AppClient.getAppName())
                && PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            isShowImprovement = true;
        }

        // INVISIBLE rather than GONE keeps the space of these three views in the layout when they
        // are hidden.
        mTvImprove.setVisibility(isShowImprovement ? View.VISIBLE : View.INVISIBLE);
        mAgreeImprove.setVisibility(isShowImprovement ? View.VISIBLE : View.INVISIBLE);
        getView().findViewById(R.id.agree_improvement_item_describe).setVisibility(isShowImprovement ? View.VISIBLE : View.INVISIBLE);
        // When hidden, the method returns before setting text or listeners, so these views have no
        // click handlers.
        if (!isShowImprovement) {
            return;
        }

        mAgreeImprove.setText(R.string.sidebar_settings_page_join_user_experience_label);
        mAgreeImprove.setSelected(getIsAgreeImprovement());
        mAgreeImprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the view first, then saves its new state both in GlobalApplication and in
                // shared preferences, so the two stores hold the same value.
                mAgreeImprove.setSelected(!mAgreeImprove.isSelected());
                GlobalApplication.getInstance().setAgreenImprove(mAgreeImprove.isSelected());
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                        "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT", mAgreeImprove.isSelected());
            }
        });

        mTvImprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() can be null once the fragment is detached, hence the check; the
                // cast expects the host to be a BaseActivity.
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null) {
                    baseActivity.gotoWebViewActivity(Utility.getResString(R.string.reolink_sidebar_page_user_experience_link),
                            Utility.getResString(R.string.common_privacy_user_experience));
                }
            }
        });
    }

    public void initViews() {
        mTitle.setText(R.string.sidebar_settings_page_title);
        mReorderItem.setText(R.string.sidebar_settings_page_device_order);
        mPushSoundItem.setText(R.string.sidebar_settings_page_notification_sound);
        mAutoLiveLayout.setText(R.string.sidebar_settings_page_live_when_app_start_title);
        mLocalPasswordLayout.setText(R.string.sidebar_settings_page_app_password);
        mLocalPasswordModifyLayout.setText(R.string.remote_config_modify_password_page_title);
        mAutoAddDeviceLayout.setText(R.string.help_config_page_add_devices_item_label);
        mHwDecodeLayout.setText(R.string.sidebar_settings_page_hardware_deconding);
        mStretchVideoLayout.setText(R.string.sidebar_settings_page_stretch_display);
        mStorageItemLayout.setText(R.string.help_config_page_storage_item);
        mLiveNoticeMobileItem.setText(R.string.sidebar_settings_page_phone_network_remider);

        // Each switch takes its initial state from the persisted setting, and the click handlers
        // below depend on it for the hardware-decoding and stretch rows.
        mAutoLiveLayout.setSelected(GlobalApplication.getInstance().getAutoLiveSet());
        mAutoAddDeviceLayout.setSelected(GlobalApplication.getInstance().getIsDevicesAutoAdd());
        mHwDecodeLayout.setSelected(GlobalApplication.getInstance().getIsHardwareDecodeOpen());
        // Inverted: the stretch switch is on when original-ratio display is off; for example,
        // getIsOriginalRatioDisplay() true leaves the switch unselected.
        mStretchVideoLayout.setSelected(!GlobalApplication.getInstance().getIsOriginalRatioDisplay());
        mLiveNoticeMobileItem.setSelected(getIsNoticeMobileLive());
        refreshLocalPasswordViews();
    }

    private boolean getIsAgreeImprovement() {
        return GlobalApplication.getInstance().getAgreeImprove();
    }

    private boolean getIsNoticeMobileLive() {
        // Defaults to true when the key was never written, so the cellular reminder starts
        // enabled; the cast expects the stored value to be a Boolean.
        return (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", true);
    }

    private void setIsNoticeMobileLive(boolean isNoticeMobileLive) {
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", isNoticeMobileLive);
    }

    @Override
    public String getModuleName() {
        return "LocalSettings";
    }

    private void setListener() {
        mAutoLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto-live decides from the stored setting rather than from the view, then sets
                // the view and the setting to the opposite value.
                if (GlobalApplication.getInstance().getAutoLiveSet()) {
                    mAutoLiveLayout.setSelected(false);
                    GlobalApplication.getInstance().setAutoLiveSet(false);
                    reportEvent("sidebarAutoLiveTurnOff");
                } else {
                    mAutoLiveLayout.setSelected(true);
                    GlobalApplication.getInstance().setAutoLiveSet(true);
                    reportEvent("sidebarAutoLiveTurnOn");
                }
            }
        });
        mLocalPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastClick drops rapid repeat taps, so a double tap does not open the password
                // page twice.
                if (Utility.isFastClick()) {
                    return;
                }
                LocalPasswordManager passwordManager = GlobalApplication.getInstance().getLocalPasswordManager();
                // With a password already set, tapping leads to the delete page (reported as
                // turning off); otherwise it leads to the set page (reported as turning on).
                if (passwordManager.getIsSetPassword()) {
                    reportEvent("sidebarAppPasswordTurnOff");
                    LocalPasswordDeleteFragment localPasswordDeleteFragment = new LocalPasswordDeleteFragment();
                    goToSubFragment(localPasswordDeleteFragment);
                } else {
                    reportEvent("sidebarAppPasswordTurnOn");
                    LocalPasswordSetFragment localPasswordSetFragment = new LocalPasswordSetFragment();
                    goToSubFragment(localPasswordSetFragment);
                }
            }
        });

        mPushSoundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushSoundFragment pushSoundFragment = new PushSoundFragment();
                goToSubFragment(pushSoundFragment);
            }
        });

        mReorderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReorderDevicesFragment reorderDevicesFragment = new ReorderDevicesFragment();
                goToSubFragment(reorderDevicesFragment);
            }
        });
        mLocalPasswordModifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalPasswordModifyFragment localPasswordModifyFragment = new LocalPasswordModifyFragment();
                goToSubFragment(localPasswordModifyFragment);
            }
        });

        mAutoAddDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalApplication.getInstance().getIsDevicesAutoAdd()) {
                    mAutoAddDeviceLayout.setSelected(false);
                    GlobalApplication.getInstance().setIsDevicesAutoAdd(false);
                    reportEvent("sidebarAutoAddDeviceTurnOff");
                } else {
                    mAutoAddDeviceLayout.setSelected(true);
                    GlobalApplication.getInstance().setIsDevicesAutoAdd(true);
                    reportEvent("sidebarAutoAddDeviceTurnOn");
                }
            }
        });

        mLiveNoticeMobileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIsNoticeMobileLive()) {
                    mLiveNoticeMobileItem.setSelected(false);
                    setIsNoticeMobileLive(false);
                    // Turning the reminder off also calls unregisterAllViews on
                    // CellularDataReminder.
                    CellularDataReminder.getInstance().unregisterAllViews();
                    reportEvent("sidebarCellularNoticeTurnOff");
                } else {
                    mLiveNoticeMobileItem.setSelected(true);
                    setIsNoticeMobileLive(true);
                    reportEvent("sidebarCellularNoticeTurnOn");
                }
            }
        });

        mHwDecodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the view's selected state as the current value, which holds only because
                // initViews synced it from GlobalApplication.
                if (mHwDecodeLayout.isSelected()) {
                    mHwDecodeLayout.setSelected(false);
                    GlobalApplication.getInstance().setIsHardwareDecodeOpen(false);
                    reportEvent("sidebarHardwareDecodeTurnOff");
                } else {
                    mHwDecodeLayout.setSelected(true);
                    GlobalApplication.getInstance().setIsHardwareDecodeOpen(true);
                    reportEvent("sidebarHardwareDecodeTurnOn");
                }
            }
        });

        mStretchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means stretching is on, so turning it off stores original-ratio display
                // as true, matching the inversion in initViews.
                if (mStretchVideoLayout.isSelected()) {
                    mStretchVideoLayout.setSelected(false);
                    GlobalApplication.getInstance().setIsOriginalRatioDisplay(true);
                    reportEvent("sidebarStretchImageTurnOff");
                } else {
                    mStretchVideoLayout.setSelected(true);
                    GlobalApplication.getInstance().setIsOriginalRatioDisplay(false);
                    reportEvent("sidebarStretchImageTurnOn");
                }
            }
        });

        mStorageItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("sidebarStoragePath");
                StorageFragment storageFragment = new StorageFragment();
                goToSubFragment(storageFragment);
            }
        });

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole hosting activity rather than returning to an earlier fragment.
                getActivity().finish();
            }
        });
    }

    private void refreshLocalPasswordViews() {
        LocalPasswordManager passwordManager = GlobalApplication.getInstance().getLocalPasswordManager();
        // Called from initViews and whenever the fragment is shown again, after the password pages
        // may have set or removed the password.
        mLocalPasswordLayout.setSelected(passwordManager.getIsSetPassword());
        // The modify row is shown only while a password is set and the password row is shown.
        mLocalPasswordModifyLayout.setVisibility(passwordManager.getIsSetPassword()
                && mLocalPasswordLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
