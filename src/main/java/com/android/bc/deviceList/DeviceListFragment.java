/*
 * Runs the device list screen: a RecyclerView of device cards under a collapsible header that
 * holds saved modes and a mode detail view. Each time the fragment becomes visible it replays a
 * pending operation, maps channel order, rebuilds the cards, registers device, channel and SDK
 * callbacks, queries the cloud plan and reloads the modes. Hiding it undoes those registrations.
 * Card clicks become Operation objects run by an OperationProcessor, whose delegate can hand back
 * an unfinished operation; it is kept in a static field and replayed on the next visit. Callbacks
 * refresh one card at a time through a Payload holding a sorted channel index and a view type.
 * Applying a mode sends per-channel push, record, sound and email settings through an
 * ActionGroupSetTask and shows each channel's progress in the detail view.
 */
package com.android.bc.deviceList;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AlarmDialog;
import com.android.bc.component.BCCircleShadow;
import com.android.bc.component.BCFragment;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.HeaderRecycler.HeaderRecyclerView;
import com.android.bc.component.HeaderRecycler.NormalHeader;
import com.android.bc.component.StatementDialog;
import com.android.bc.component.ThreeWayToggle;
import com.android.bc.database.DBManager;
import com.android.bc.deviceList.bean.ButtonItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.convert.BaseStationConverter;
import com.android.bc.deviceList.convert.Converter;
import com.android.bc.deviceList.convert.IPCConverter;
import com.android.bc.deviceList.convert.NoIpcDeviceConverter;
import com.android.bc.deviceList.event.AddCameraEvent;
import com.android.bc.deviceList.event.ChannelPirCallbackEvent;
import com.android.bc.deviceList.event.DevicePirCallbackEvent;
import com.android.bc.deviceList.event.DisarmEvent;
import com.android.bc.deviceList.event.GoPreviewChannelEvent;
import com.android.bc.deviceList.event.GoPreviewDeviceEvent;
import com.android.bc.deviceList.event.RfCallbackEvent;
import com.android.bc.deviceList.viewholder.AnimateHolder;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.deviceconfig.Operation;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelSnapObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.mode.EditModeFragment;
import com.android.bc.mode.ModeDetailView;
import com.android.bc.mode.ModeOperateDescriptionPopupWindow;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.remoteConfig.BaseCameraInfoFragment;
import com.android.bc.remoteConfig.DeviceNameChangeFragment;
import com.android.bc.remoteConfig.EditCameraNameFragment;
import com.android.bc.remoteConfig.RemoteSettingsFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class DeviceListFragment extends BCFragment {
    /**
     * Sentinel meaning "no device id pending", used for both locate ids in GlobalApplication; also
     * passed as the id when the device-name-change callback is registered.
     */
    private static final int FIRST_TIME_COME = -1;
    private static final String TAG = "MainFragment" ;

    /**
     * Set true in onFragmentVisible and false in onFragmentInVisible; the navigation methods check
     * it, so clicks or callbacks that arrive while hidden open no screen.
     */
    private boolean mVisible;

    /**
     * Static so an operation the processor could not finish is kept even if this fragment instance
     * is recreated. EventProcessDelegate sets it; restoreUndoneOperation replays it and clears it;
     * clearUndoneOperation clears it from outside.
     */
    private static Operation mLastOperation;
    /**
     * Becomes true when convertDevice flags a card with needMarkExist; onFragmentInVisible then
     * resets the exist-device id, so the mark shows for one visit only.
     */
    private boolean mExistMarkConsumed;
    private HeaderRecyclerView mRecyclerView;
    private DeviceListRecyclerAdapter mRecyclerAdapter;
    private View networkTip;
    private View mNoDeviceHint;
    private OperationProcessor mProcessor;

    private DeviceObserver mDeviceObserver = new ListDeviceObserver();
    private RfCallback mRfCallback = new RfCallback();

    private ChannelOSDNameCallback mChannelNameCallback = new ChannelOSDNameCallback();
    private ICallbackDelegate mRefreshList = new RefreshListCallback();
    private ICallbackDelegate mSnapCallback = new ChannelSnapCallback();
    private ICallbackDelegate mDeviceNameCallback = new DeviceNameCallback();
    private BatteryInfoChangeCallback mBatteryInfoChangeCallback = new BatteryInfoChangeCallback();
    private ICallbackDelegate mPirCallback = new PirCallback();

    private NetworkObserver networkObserver = new NetworkObserver();
    private BaseStateChangeCallback mDeviceAutoAddCallback = new DeviceAutoAddCallback();

    private ListChannelLiveSnapObserver mChannelObserver = new ListChannelLiveSnapObserver();
    /**
     * Key is the device's index in the list without base stations; value is the channel index
     * whose PIR change is in progress. While an entry exists, rebuilt items keep pirStatus 3, so a
     * full list refresh does not wipe the progress state.
     */
    private ArrayMap<Integer, Integer> mPirProgressMap = new ArrayMap<>();

    /**
     * Channel whose name-edit screen was opened from a card; getChannelName fetches its OSD once
     * on the next visible pass and clears this field.
     */
    private Channel mChannelToGetName;
    /**
     * UIDs covered by the user's cloud plan; convertDevice reads it only after the QUERIED bit is
     * set, so it is never read before the first answer.
     */
    private List<String> mSubscriptionDevices;

    /**
     * Bit set built from the two constants below: QUERIED (2) once the plan answer arrives, plus
     * CLOUD_ACTIVE (1) when the plan has not expired. So 3 means queried and active, 2 means
     * queried but expired, and 0 means no answer yet or the fragment has been hidden.
     */
    private byte mSubscriptionQueryResult;
    private static final byte CLOUD_ACTIVE = 1;

    private static final byte QUERIED = 1 << 1;

    /**
     * Replaced by a fresh task each time a mode is applied, after the old one is recycled;
     * onDestroy recycles whichever task is current.
     */
    private ActionGroupSetTask mActionGroupSetTask = new ActionGroupSetTask();


    // mode list
    private RecyclerView mModeRecyclerView;
    private ModeRecyclerAdapter mModeRecyclerAdapter;
    private ModeInfoList mModeInfoList;
    private ImageView mAddModeImageView;
    private LinearLayout mModeDescribeLayout;
    private CardView mModeListCardView;

    // mode detail
    private ModeDetailView mModeDetailView;

    /**
     * Pending runnable that returns a mode to load state 0 three seconds after its result; it is
     * kept so a newer result or onDestroy can cancel it first.
     */
    private Runnable mActionGroupBackToDefaultRun;

    private BCCircleShadow mPlayButtonLayout;




    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_list_frangment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initDeviceListView();
        initListener();

        reportEvent("enterDeviceList");


        // The floating button is looked up by id and null-checked before use. Its click sets the
        // preview mode to show the selected channels before opening the player, and the cast
        // assumes the host activity is MainActivity.
        final View floatingButton = getView().findViewById(R.id.floating_play_button);
        if (floatingButton != null) {
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApplication.getInstance().setPreviewPlayerMode(GlobalApplication.PREVIEW_MODE_SHOW_SELECTED_CHANNELS);

                    reportEvent("listGotoPlayer");

                    MainActivity activity = (MainActivity) getActivity();
                    activity.gotoPlayerActivity();
                }
            });
        }
    }



    /**
     * Must run after initDeviceListView, which looks up both header views; before that they are
     * null.
     */
    private void initListener() {
        mModeDescribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCreateModeFragment();
            }
        });
        mAddModeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCreateModeFragment();
            }
        });
    }


    /**
     * The header is set on the RecyclerView before the mode views are looked up, because those
     * views live inside the NormalHeader container and are found through it.
     */
    private void initDeviceListView() {
        mRecyclerView = (HeaderRecyclerView) getView().findViewById(R.id.rcy_device_list);
        mPlayButtonLayout = (BCCircleShadow) getView().findViewById(R.id.floating_play_button_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new BCItemDecor(10, 1));
        // The adapter starts with the current items; refreshDeviceList and the callbacks reload or
        // patch it later.
        mRecyclerAdapter = new DeviceListRecyclerAdapter(getListItems());
        mRecyclerView.setHeaderView(new NormalHeader(getContext(), R.layout.mode_guide_card_layout));

        mRecyclerView.setAdapter(mRecyclerAdapter);


        // When the header rebinds, the detail view reloads only if it is showing, so a hidden
        // detail view does no work.
        mRecyclerView.setHeaderBindDelegate(new HeaderRecyclerView.HeaderBindDelegate() {
            @Override
            public void reloadData() {
                reloadModeDetailData();
            }
        });




        // The delegate lets the processor store unfinished operations, open fragments for a
        // device, and ask for per-device card refreshes.
        mProcessor = new OperationProcessor(getActivity(), new EventProcessDelegate());

        networkTip = getView().findViewById(R.id.network_tip);
        mNoDeviceHint = getView().findViewById(R.id.when_no_device);

        mModeDescribeLayout = (LinearLayout) mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_describe_layout);

        mModeRecyclerView = (RecyclerView) mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_recycler_view);

        mAddModeImageView = (ImageView) mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.add_mode_image_view);

        mModeListCardView = (CardView) mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_list_card_view);

        mModeDetailView = (ModeDetailView) mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_detail_view);
        mModeDetailView.setDetailViewDelegate(new ModeDetailView.ModeDetailViewDelegate() {
            @Override
            public void onCloseButtonClick() {
                hideModeDetailViewWithAnimation();
            }
        });


        // Adds a left gap to every mode chip except the first; see SpacesItemDecoration.
        mModeRecyclerView.addItemDecoration(new SpacesItemDecoration());
    }

    private void reloadModeDetailData() {
        if (mModeDetailView.getVisibility() == View.VISIBLE) {
            mModeDetailView.reloadView();
        }
    }




    /**
     * Undoes what onFragmentVisible set up: callbacks and observers are removed, the drawer
     * gesture is disabled, and transient marks are reset so the next visit starts clean.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        mVisible = false;

        deleteObservers();

        // disable drawer on slide
        disableDrawerScroll();

        // The exist-device id is cleared only once a card has shown the mark, so a locate request
        // that has not yet been rendered survives the hide.
        if (mExistMarkConsumed) {
            GlobalApplication.getInstance().setExistDeviceIDToLocateInListView(FIRST_TIME_COME);
            mExistMarkConsumed = false;
        }



        // Ends running animations on the holders that are currently attached; getChildCount covers
        // only laid-out children, so recycled holders are not visited.
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        for (int i = 0; i < manager.getChildCount(); i++) {
            View view = manager.getChildAt(i);
            RecyclerView.ViewHolder containingViewHolder = mRecyclerView.findContainingViewHolder(view);
            if (containingViewHolder instanceof AnimateHolder){
                AnimateHolder holder = (AnimateHolder) containingViewHolder;
                if (holder != null) {
                    holder.endAnimation();
                }
            }
        }

        // Resets the cloud state so cards show no cloud flag until a new plan query answers on the
        // next visit.
        mSubscriptionQueryResult = 0;
    }

    /**
     * Asks for the user's storage plan asynchronously. On success it stores the result bits and
     * the covered UIDs, then rebuilds the list so the cards pick up cloud flags. A rejection is
     * ignored, which leaves the bits at 0 and the cards without cloud state.
     */
    private void requestCloudInfo() {
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                // Compares the plan's expiry with the current time. For example, an expiry one day
                // ahead gives a positive difference and stores 3 (QUERIED | CLOUD_ACTIVE), while
                // an expiry in the past or equal to now stores 2 (QUERIED only).
                mSubscriptionQueryResult = (bean.getExpiredAtWithLong() - Calendar.getInstance().getTimeInMillis() > 0) ? (byte) 3 : (byte) 2;
                mSubscriptionDevices = bean.getDevices();
                refreshDeviceList();
            }

            @Override
            public void onReject(int code, String msg) {

            }
        }).sendRequestAsync();
    }

    /**
     * The order of steps matters. A pending operation is replayed first; channel order is mapped
     * before refreshUi builds cards from it; a second refresh after 800 ms catches state that
     * changed meanwhile; observers are added only after the cards exist. The one-shot name fetch,
     * cloud query and mode reload come last.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        mVisible = true;


        restoreUndoneOperation();

        mapChannelList();

        refreshUi();

        getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDeviceList();
            }
        }, 800);

        addObservers();

        // enable drawer on slide
        enableDrawerScroll();

        getChannelName();

        requestCloudInfo();


        initModeDataAndLayout();

        showModeOperateDescription();
    }

    /**
     * Waits 300 ms so the mode list has been laid out before the first chip is looked up. The
     * field checks guard against running after the views are gone. The tip shows once, only when
     * modes exist and the header is open; the shared-preference flag is then cleared so it never
     * shows again.
     */
    private void showModeOperateDescription() {
        mModeRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mModeRecyclerAdapter == null || mRecyclerView == null || mRecyclerView.getNormalHeader() == null) {
                    return;
                }
                // The flag defaults to true, so a fresh install counts as never having shown the
                // tip.
                boolean isFirstTimeShowModeOperateDescription = (boolean) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION", true);
                if (mModeRecyclerAdapter.getItemCount() > 0 && mRecyclerView.getNormalHeader().getIsHeaderOpen() && isFirstTimeShowModeOperateDescription) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mModeRecyclerView.getLayoutManager();
                    new ModeOperateDescriptionPopupWindow(getContext()).show(linearLayoutManager.findViewByPosition(0));
                    Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION", false);
                }
            }
        }, 300);
    }

    /**
     * Rebuilds the mode header from shared preferences on each visible pass. It also auto-opens
     * the empty header once for users who have already set alert options, hides the add button at
     * the 10-mode cap, and scrolls to the newest mode after one has been created.
     */
    private void initModeDataAndLayout() {
        setHeaderIsVisible();

        // -1 marks the first load, so the scroll-to-newest check below is skipped when there was
        // nothing to compare against.
        int originalModeCount;
        if (mModeInfoList != null) {
            originalModeCount = mModeInfoList.getModeInfoList().size();
        } else {
            originalModeCount = -1;
        }

        boolean isNeverShowModeDescription = (boolean) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION", true);



        mModeInfoList = ModeInfoList.getModeInfoListFromSp();



        boolean isHaveSetPush = (boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", false);
        boolean isHaveSetRecord = (boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", false);
        boolean isHaveSetSound = (boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", false);
        boolean isHaveSetEmail = (boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", false);

        List<Device> deviceList = DeviceManager.getInstance().getDeviceList();
        boolean isPushOn = false;
        for (Device device : deviceList) {
            if (device.getIsPushOn()) {
                isPushOn = true;
                break;
            }
        }

        // Opens the empty header once for a user who has turned on any alert-related setting (or
        // has a device with push on) but has no modes yet. The shared-preference flag is cleared
        // so this happens only once.
        if ((isHaveSetPush || isHaveSetRecord || isHaveSetSound || isHaveSetEmail || isPushOn) && isNeverShowModeDescription) {
            if (mModeInfoList.getModeInfoList().size() == 0) {
                mRecyclerView.getNormalHeader().showHeaderView();
                mRecyclerView.smoothScrollToPosition(0);
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION", false);
            }
        }






        // An absent, null or empty list all take the same path, which shows the describe layout
        // instead of the chips.
        if (mModeInfoList == null || mModeInfoList.getModeInfoList() == null || mModeInfoList.getModeInfoList().size() == 0) {
            setModeRecyclerViewLayoutVisibility(false);
        } else {
            setModeRecyclerViewLayoutVisibility(true);

            // At 10 or more modes the add button becomes INVISIBLE rather than GONE, so the layout
            // keeps its space.
            if (10 <= mModeInfoList.getModeInfoList().size()) {
                mAddModeImageView.setVisibility(View.INVISIBLE);
            } else {
                mAddModeImageView.setVisibility(View.VISIBLE);
            }

            mModeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // The horizontal manager replaces the one set on the line before, so the chips scroll
            // sideways.
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mModeRecyclerView.setLayoutManager(manager);
            ModeRecyclerAdapter.ModeRecyclerAdapterDelegate delegate = new ModeRecyclerAdapter.ModeRecyclerAdapterDelegate() {
                @Override
                public void onEditButtonLongClick(int adapterPosition) {
                    gotToEditModeFragment(adapterPosition);
                }

                @Override
                public void onEditButtonClick(ModeInfo modeInfo, int adapterPosition) {

                    // Any mode with a load state other than 0 is still applying or showing its
                    // result, so a new activation is ignored until every mode is idle.
                    for (ModeInfo modeInfoEach : mModeInfoList.getModeInfoList()) {
                        if (modeInfoEach.getLoadState() != 0) {
                            return;
                        }
                    }

                    applyModeAction(modeInfo, adapterPosition, true);

                    reportEvent("sceneActivate");
                }

                @Override
                public void onDeleteButtonClick(int modeSize) {
                    // A size of 0 swaps back to the describe layout. Below 10, the add button is
                    // shown again after leaving the cap.
                    if (modeSize == 0) {
                        setModeRecyclerViewLayoutVisibility(false);
                    } else if (10 > modeSize) {
                        mAddModeImageView.setVisibility(View.VISIBLE);
                    }

                    reportEvent("sceneRemove");
                }
            };
            mModeRecyclerAdapter = new ModeRecyclerAdapter(mModeInfoList, getContext(), delegate);
            mModeRecyclerView.setAdapter(mModeRecyclerAdapter);


            // Scrolls to the last chip only when the count grew since the previous pass. For
            // example, 3 before and 4 now scrolls to index 3; a first load (-1) or a deletion does
            // not scroll.
            if (originalModeCount < mModeInfoList.getModeInfoList().size() && -1 != originalModeCount) {
                mModeRecyclerView.scrollToPosition(mModeInfoList.getModeInfoList().size() - 1);
            }

        }
    }

    /**
     * Enables the header if any device has ability data and stops at the first match; otherwise it
     * disables the header.
     */
    private void setHeaderIsVisible() {
        List<Device> deviceList = DeviceManager.getInstance().getDeviceList();
        for (Device device: deviceList) {
            if (device.isHasAbilityData()) {
                mRecyclerView.setHaveDeviceWithAbility(true);
                Log.d(TAG, "setHeaderIsVisible: true");
                return;
            }
        }
        mRecyclerView.setHaveDeviceWithAbility(false);
        Log.d(TAG, "setHeaderIsVisible: false");
    }

    /**
     * Turns a mode into per-channel setting actions. Channel entries that are missing, unchanged,
     * or lack admin rights are removed from the mode; video-lost channels are marked with channel
     * state 4 and skipped. The rest are sent through a new ActionGroupSetTask. Mode load state
     * goes 1 while sending, then 2 if all succeeded or 3 otherwise, and returns to 0 three seconds
     * later.
     */
    private void applyModeAction(final ModeInfo modeInfo, final int adapterPosition, boolean isOpenDetailView) {


        // Refreshes stored device and channel names first, so the detail view shows current names.
        updateModeInfoIfChanged(modeInfo);



        List<ActionGroupSetTask.ItemAction> itemActionList = new ArrayList<>();
        final List<ChannelModeInfo> channelModeInfoListToDelete = new ArrayList<>();
        // With no channel list the method returns before touching the load state or the detail
        // view.
        if (modeInfo == null || modeInfo.getChannelModeInfoList() == null) {
            return;
        }
        ArrayList<ChannelModeInfo> channelModeInfoList = modeInfo.getChannelModeInfoList();
        for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
            Channel channel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(channelModeInfo.getDeviceID(), channelModeInfo.getChannelID());
            // if getChannelByDeviceIdAndChannelId is null, delete Channel Info
            if (channel == null) {
                channelModeInfoListToDelete.add(channelModeInfo);
                continue;
            }
            // Because && binds tighter than ||, a channel with no device is never skipped for
            // permission; only an unchanged entry or a device without admin rights is dropped.
            if (!channelModeInfo.isAnyChanged()
                    || channel.getDevice() != null && !channel.getDevice().getHasAdminPermission()) {
                channelModeInfoListToDelete.add(channelModeInfo);
                continue;
            }
            // Video-lost channels stay in the mode but get channel state 4 and are not sent, so
            // the detail view can show them as unavailable.
            if (channel.getIsVideoLossDb()) {
                modeInfo.setChannelLoadState(channel, 4);
                continue;
            }
            itemActionList.add(new ActionGroupSetTask.ItemAction(
                    channel,
                    channelModeInfo.getPushState(),
                    channelModeInfo.getRecordState(),
                    channelModeInfo.getSoundState(),
                    channelModeInfo.getEmailState()));
        }

        // delete channel Info of missing, unchanged or not permitted channels
        if (channelModeInfoListToDelete.size() > 0) {
            // Removal happens after the loop finishes, because removing from channelModeInfoList
            // while iterating it would throw ConcurrentModificationException.
            for (ChannelModeInfo channelModeInfo : channelModeInfoListToDelete) {
                if (channelModeInfoList.contains(channelModeInfo)) {
                    Log.d(getClass().getName(), "fortest (applyModeAction) --- channelModeInfoList.remove(channelModeInfo);");
                    channelModeInfoList.remove(channelModeInfo);
                }
            }
        }

        // With nothing to send, the mode stays idle (0) and the detail view still opens to show
        // the channel list.
        if (itemActionList.size() == 0) {
            modeInfo.setLoadState(0);
            // open detailview
            showActionDetailView(modeInfo, isOpenDetailView);
            return;
        }
        // State 1 is set and the chip is redrawn before any action starts, so the chip shows
        // progress at once.
        modeInfo.setLoadState(1);
        notifyActionGroupItem(adapterPosition);

        // open detailview
        showActionDetailView(modeInfo, isOpenDetailView);


        // A retry re-runs the same mode with isOpenDetailView false, because the detail view is
        // already open and must not be animated open again.
        mModeDetailView.setRetryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyModeAction(modeInfo, adapterPosition, false);
            }
        });





        if (!itemActionList.isEmpty()) {

            // The previous task is recycled before being replaced, so results from an earlier
            // apply do not reach this listener.
            mActionGroupSetTask.recycle();
            mActionGroupSetTask = new ActionGroupSetTask();
            mActionGroupSetTask.startSetActions(itemActionList, new ActionGroupSetTask.SetResultListener() {


                @Override
                public void onUpdated(Channel channel, int resultOfAction) {
                    // Results 1, 2 and 3 become the matching channel load state; any other value
                    // becomes 0.
                    int setState = 0;
                    switch (resultOfAction) {
                        case 1:
                            setState = 1;
                            break;
                        case 2:
                            setState = 2;
                            break;
                        case 3:
                            setState = 3;
                            break;
                        default:
                            break;
                    }
                    // The detail view is told to redraw only when the channel's state actually
                    // changes.
                    int channelLoadState = modeInfo.getChannelLoadState(channel);
                    if (setState != channelLoadState) {
                        modeInfo.setChannelLoadState(channel, setState);
                        mModeDetailView.notifyModeInfoChanged(modeInfo);
                    }
                }

                @Override
                public void onSetFinish(boolean isAllSuccess) {
                    Log.d(getClass().getName(), "fortest (onSetFinish) --- " + isAllSuccess);

                    mModeRecyclerAdapter.stopAllAnimators();

                    if (isAllSuccess) {
                        modeInfo.setLoadState(2);
                    } else {
                        modeInfo.setLoadState(3);
                    }
                    notifyActionGroupItem(adapterPosition);

                    mModeDetailView.updateOverallResult();
                    Log.d(getClass().getName(), "fortest (onSetFinish) --- " + adapterPosition + "; mModeRecyclerAdapter : " + mModeRecyclerAdapter.hashCode());


                    // A pending reset from an earlier result is cancelled first, so only the
                    // latest result's timer runs.
                    if (mActionGroupBackToDefaultRun != null) {
                        mUIHandler.removeCallbacks(mActionGroupBackToDefaultRun);
                    }
                    mActionGroupBackToDefaultRun = new Runnable() {
                        @Override
                        public void run() {
                            modeInfo.setLoadState(0);

                            Log.d(getClass().getName(), "fortest mActionGroupBackToDefaultRun(run) --- mModeRecyclerAdapter : " + mModeRecyclerAdapter.hashCode());

                            notifyActionGroupItem(adapterPosition);

                            // detail view open and setting failed -- > isDetailOpenAndFailed true
                            boolean isDetailOpen = mRecyclerView.isRefreshing();
                            boolean isDetailOpenAndFailed = isDetailOpen && !isAllSuccess;
                            if (!isDetailOpenAndFailed) {
                                mModeDetailView.updateOverallResult();
                            }

                            // is open detailview and is success -- > close ; when open detailview failed, do not close
                            if (isAllSuccess && isDetailOpen) {
                                hideModeDetailViewWithAnimation();
                            }
                            mActionGroupBackToDefaultRun = null;
                        }
                    };
                    mUIHandler.postDelayed(mActionGroupBackToDefaultRun, 3000);
                }
            });
        }
    }


    /**
     * For each channel in the mode it scans every entry of a freshly built full mode list and
     * copies the device and channel names when the device id (compared with ==) and channel id
     * (compared with equals) match. The cost is the product of the two list sizes.
     */
    private void updateModeInfoIfChanged(ModeInfo modeInfo) {
        ModeInfo newModeInfoWithLimit = ModeInfo.getAllModeInfoWithoutAnyLimit();
        for (ChannelModeInfo currentChannelModeInfo : modeInfo.getChannelModeInfoList()) {
            for (ChannelModeInfo newChannelModeInfoWithLimit : newModeInfoWithLimit.getChannelModeInfoList()) {
                boolean isDeviceIdEqual = currentChannelModeInfo.getDeviceID() == newChannelModeInfoWithLimit.getDeviceID();
                boolean isChannelIdEqual = currentChannelModeInfo.getChannelID().equals(newChannelModeInfoWithLimit.getChannelID());;
                boolean isDeviceNameDifferent = !currentChannelModeInfo.getDeviceName().equals(newChannelModeInfoWithLimit.getDeviceName());
                boolean isChannelNameDifferent = !currentChannelModeInfo.getChannelName().equals(newChannelModeInfoWithLimit.getChannelName());
                if (isDeviceIdEqual && isChannelIdEqual) {
                    if (isDeviceNameDifferent) {
                        currentChannelModeInfo.setDeviceName(newChannelModeInfoWithLimit.getDeviceName());
                    }
                    if (isChannelNameDifferent) {
                        currentChannelModeInfo.setChannelName(newChannelModeInfoWithLimit.getChannelName());
                    }
                }
            }
        }
    }

    /**
     * Marks the detail view open by setting refresh to true, hides the mode card and play button,
     * and locks vertical scrolling. When isOpenDetailView is true it grows the header from its
     * current height to the RecyclerView's full height.
     */
    private void showActionDetailView(ModeInfo modeInfo, boolean isOpenDetailView) {
        mModeDetailView.showView(modeInfo);
        mRecyclerView.setRefresh(true);
        mModeListCardView.setVisibility(View.GONE);
        mPlayButtonLayout.setVisibility(View.GONE);

        mModeDetailView.requestFocus();

        mRecyclerView.setIsCanScrollVertically(false);


        if (isOpenDetailView) {
            final ViewGroup contentLayout = mRecyclerView.getNormalHeader().getContentLayout();
            // The header content is measured before its height is read, so the animation starts
            // from an up-to-date measured height.
            contentLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int oldHeight = mRecyclerView.getNormalHeader().getMeasuredHeight();
            int newHeight = mRecyclerView.getMeasuredHeight();
            ValueAnimator animator = createAnimator(oldHeight, newHeight);
            animator.start();
        }




    }

    private void notifyActionGroupItem(int adapterPosition) {
        mModeRecyclerAdapter.notifyItemChanged(adapterPosition);
    }

    /**
     * Reverses showActionDetailView, animating from the full RecyclerView height back to the
     * header height. The refresh flag, the detail view and the mode card are switched only when
     * the animation ends, so the views do not flash before the height settles.
     */
    private void hideModeDetailViewWithAnimation() {
        mRecyclerView.setIsCanScrollVertically(true);
        mPlayButtonLayout.setVisibility(View.VISIBLE);
        int newHeight = mRecyclerView.getMeasuredHeight();
        int oldHeight = mRecyclerView.getNormalHeader().getMeasuredHeight();
        ValueAnimator animator = createAnimator(newHeight, oldHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRecyclerView.setRefresh(false);
                mModeDetailView.setVisibility(View.GONE);
                mModeListCardView.setVisibility(View.VISIBLE);
                mModeListCardView.requestFocus();
                Log.d(TAG, "onAnimationEnd: ");
            }
        });
        animator.start();
    }

    /**
     * Builds a 500 ms integer animator; each frame writes the same height to both the header
     * content layout and the detail view, so the two stay the same size.
     */
    private ValueAnimator createAnimator(int start, int end) {
        final ViewGroup contentLayout = mRecyclerView.getNormalHeader().getContentLayout();
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams contentLayoutLayoutParams = contentLayout.getLayoutParams();
                contentLayoutLayoutParams.height = value;
                contentLayout.setLayoutParams(contentLayoutLayoutParams);

                ViewGroup.LayoutParams detailViewLayoutParams = mModeDetailView.getLayoutParams();
                detailViewLayoutParams.height = value;
                mModeDetailView.setLayoutParams(detailViewLayoutParams);
            }
        });
        animator.setDuration(500);
        return animator;
    }

    /**
     * true shows the chip list and add button and hides the describe layout; false does the
     * reverse.
     */
    private void setModeRecyclerViewLayoutVisibility(boolean b) {
        if (b) {
            mModeDescribeLayout.setVisibility(View.GONE);
            mModeRecyclerView.setVisibility(View.VISIBLE);
            mAddModeImageView.setVisibility(View.VISIBLE);
        } else {
            mModeDescribeLayout.setVisibility(View.VISIBLE);
            mModeRecyclerView.setVisibility(View.GONE);
            mAddModeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the mode editor for the chip at adapterPosition; nothing happens when there is no
     * parent fragment.
     */
    private void gotToEditModeFragment(int adapterPosition) {
        BCFragment parentFragment = (BCFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.goToSubFragment(EditModeFragment.newEditInstance(adapterPosition));
        }
    }

    private void goToCreateModeFragment() {
        BCFragment parentFragment = (BCFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.goToSubFragment(EditModeFragment.newCreateInstance());
        }
    }

    /**
     * For each multi-channel device, trySortChannels is tried first because the condition
     * short-circuits. A stored index map is applied only when live sorting is not possible, for
     * example while the device is offline, and a map has been saved.
     */
    private void mapChannelList() {
        ArrayList<Device> deviceList = DeviceManager.getInstance().getDeviceListWithoutBase();
        for (Device device: deviceList) {
            if (device.getChannelCount() > 1 &&
                    !trySortChannels(device) &&
                    !TextUtils.isEmpty(device.getDBDeviceInfo().getIndexMap())) {
                realMapChannelList(device);
            }
        }
    }


    /**
     * Parses the stored map "N-i0-i1-...", where N is the number of channels and each i is the
     * sorted position of the channel at that raw index. For example, "3-0-2-1" gives [0,2,1].
     */
    private void realMapChannelList(Device device) {
        String[] indexArray = device.getDBDeviceInfo().getIndexMap().split("-");
        int size = Integer.valueOf(indexArray[0]);
        int[] indexArr = new int[size];
        for (int i = 0; i < size; i++) {
            // 防止计算错误 引起的越界
            if(i == indexArr.length || i + 1 == indexArray.length) {
                break;
            }

            indexArr[i] = Integer.valueOf(indexArray[i + 1]);
        }
        device.setIndexArray(indexArr);
    }

    /**
     * Cancels the pending mode reset and recycles the set task before the fragment is destroyed,
     * so neither touches views afterwards.
     */
    @Override
    public void onDestroy() {
        if (mActionGroupBackToDefaultRun != null) {
            UIHandler.getInstance().removeCallbacks(mActionGroupBackToDefaultRun);
        }
        if (mActionGroupSetTask != null) {
            mActionGroupSetTask.recycle();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean getIsVisible() {
        return mVisible;
    }

    /**
     * The base-station tip comes first, then the card list is rebuilt, and only then does locating
     * scroll, because it needs the rows to exist.
     */
    private void refreshUi() {
        showBaseStationGuidance();

        refreshDeviceList();

        locateDeviceOrAlreadyExistDevice();

        updateHeaderAbout();
    }

    private void updateHeaderAbout() {
        updateNetworkTip();
    }

    private void updateNetworkTip() {
        // Checks the current network state directly; NetworkObserver keeps the tip updated after
        // that.
        boolean connected = Utility.isNetworkAvailable(getContext());

        networkTip.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses Fragment.isVisible, not mVisible, so nothing is rebuilt while the view is hidden or
     * detached. The no-device hint depends on whether the item list is empty.
     */
    private void refreshDeviceList() {
        if (isVisible()) {
            List<Viewable> listItems = getListItems();
            mNoDeviceHint.setVisibility(listItems.size() == 0 ? View.VISIBLE : View.GONE);
            mRecyclerAdapter.loadData(getListItems());
        }
    }

    /**
     * Paired with deleteObservers in onFragmentInVisible; each callback registered here has a
     * matching removal there.
     */
    private void addObservers() {
        addDeviceAndChannelStatusCallback();

        GlobalApplication.getInstance().addNetworkObserver(networkObserver);

        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_RFSENSOR, mRfCallback);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_OSD, mChannelNameCallback);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.BATTERY_INFO_CHANGE, mBatteryInfoChangeCallback);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_SNAP, mSnapCallback);

        // The name-change callback is registered singly with id -1, unlike the others, which are
        // added to all.
        UIHandler.getInstance().addCallback(BC_CMD_E.DEVICE_NAME_CHANGE, null, mDeviceNameCallback, false, FIRST_TIME_COME);

        // PIR config results from both normal devices and base stations go to the same
        // PirCallback.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_RF_CFG, mPirCallback);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG, mPirCallback);

        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST, mDeviceAutoAddCallback);
    }

    private void deleteObservers() {
        deleteDeviceAndChannelStatusCallback();

        GlobalApplication.getInstance().removeNetworkObserver(networkObserver);

        UIHandler.getInstance().removeCallbackToAll(mChannelNameCallback);
        UIHandler.getInstance().removeCallbackToAll(mRfCallback);
        UIHandler.getInstance().removeCallbackToAll(mBatteryInfoChangeCallback);
        UIHandler.getInstance().removeCallbackToAll(mSnapCallback);
        UIHandler.getInstance().removeCallbackToAll(mDeviceNameCallback);

        UIHandler.getInstance().removeCallbackToAll(mDeviceAutoAddCallback);

        UIHandler.getInstance().removeCallbackToAll(mPirCallback);

    }

    /**
     * Observers are attached to each non-base device and each of its sorted channels; devices
     * added later are handled by DeviceAutoAddCallback.
     */
    private void addDeviceAndChannelStatusCallback() {
        List<Device> devices = GlobalAppManager.getInstance().getDeviceListWithoutBase();
        for (Device device : devices) {
            device.addObserver(mDeviceObserver);
            List<Channel> channels = device.getChannelListSorted();
            for (Channel channel : channels) {
                channel.addObserver(mChannelObserver);
            }
        }
    }

    private void deleteDeviceAndChannelStatusCallback() {
        List<Device> devices = GlobalAppManager.getInstance().getDeviceListWithoutBase();
        for (Device device : devices) {
            device.deleteObserver(mDeviceObserver);
            List<Channel> channels = device.getChannelListSorted();
            for (Channel channel : channels) {
                channel.deleteObserver(mChannelObserver);
            }
        }
    }

    /**
     * Scrolls to a device named by another screen. A normal locate request wins over an
     * exist-device request; with neither set it returns at once.
     */
    private void locateDeviceOrAlreadyExistDevice() {
        int normalLocateDeviceID = GlobalApplication.getInstance().getDeviceIDToLocateInListView();
        int normalLocateExistDeviceID = GlobalApplication.getInstance().getExistDeviceIDToLocateInListView();

        if (normalLocateDeviceID == FIRST_TIME_COME && normalLocateExistDeviceID == FIRST_TIME_COME) {
            return;
        }

        int deviceIDToLocate;
        deviceIDToLocate = (normalLocateDeviceID != FIRST_TIME_COME) ? normalLocateDeviceID : normalLocateExistDeviceID;

        locateDeviceInList(deviceIDToLocate);

        // Only the normal id is cleared here; the exist-device id is cleared on hide once a card
        // has shown its mark.
        GlobalApplication.getInstance().setDeviceIDToLocateInListView(FIRST_TIME_COME);
    }

    /**
     * Shows the base-station demo dialog once, only when the preference flag is set and a base
     * station exists, then clears the flag.
     */
    private void showBaseStationGuidance() {
        boolean showTip = (boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW", false);
        if (showTip && GlobalAppManager.getInstance().getIsHasBaseDevice()) {
            new DemonstrateDialog(getContext(), 2).show();
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW", false);
        }
    }

    /**
     * Ignores -1 and any index outside 0..devicesCount-1 before scrolling smoothly.
     */
    private void locateDeviceInList(int deviceIdToLocate) {
        if (deviceIdToLocate == FIRST_TIME_COME) {
            return;
        }
        int deviceIndex = GlobalAppManager.getInstance().getDeviceIndexByDeviceID(deviceIdToLocate);
        if (deviceIndex < 0 || deviceIndex >= GlobalAppManager.getInstance().getDevicesCount()) {
            return;
        }
        mRecyclerView.smoothScrollToPosition(deviceIndex);
    }

    /**
     * Jumps to the device's row, then after 500 ms shows a popup under the row title and dismisses
     * it after 3 s. The bounds check matches locateDeviceInList.
     */
    private void locateDeviceAndPopExistWindow(int deviceIdToLocate) {
        if (deviceIdToLocate == FIRST_TIME_COME) {
            return;
        }
        final int deviceIndex = GlobalAppManager.getInstance().getDeviceIndexByDeviceID(deviceIdToLocate);
        if (deviceIndex < 0 || deviceIndex > GlobalAppManager.getInstance().getDevicesCount() - 1) {
            return;
        }
        mRecyclerView.scrollToPosition(deviceIndex);

        // The 500 ms delay lets the jump lay out the row; findViewByPosition returns null for rows
        // that are not laid out, and in that case no popup is shown.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                View view = layoutManager.findViewByPosition(deviceIndex);

                if (view != null) {
                    View popLayout = View.inflate(getContext(), R.layout.device_exist_pop_layout, null);
                    final PopupWindow popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    popLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    popupWindow.setTouchable(true);
                    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true consumes the event, so an outside touch is swallowed
                            // only when the popup is not focusable.
                            return event.getAction() == MotionEvent.ACTION_OUTSIDE && !popupWindow.isFocusable();
                        }
                    });
                    popupWindow.setAnimationStyle(R.style.device_exist_anim_style);
                    View titleView = view.findViewById(R.id.recycle_item_title);
                    if (titleView != null) {
                        // The popup anchors under the title and is shifted 20 dp to the left.
                        popupWindow.showAsDropDown(titleView, (int) Utility.dip2px(-20), 0);
                    } else {
                        Log.e("MainFragment", "run: titleView == null");
                    }

                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    }, 3000);
                }
            }
        }, 500);


    }

    private void disableDrawerScroll() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.disableOpenDrawerGesture();
    }

    private void enableDrawerScroll() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.enableOpenDrawerGesture();
    }

    /**
     * Runs only once per edit: the field is cleared before posting, and the OSD fetch runs through
     * the channel's device post rather than on the UI thread.
     */
    private void getChannelName() {
        if (mChannelToGetName == null) {
            return;
        }

        final Channel channelToGetName = mChannelToGetName;
        mChannelToGetName = null;
        channelToGetName.getDevice().post(new Runnable() {
            @Override
            public void run() {
                channelToGetName.remoteGetOSDJni();
            }
        });
    }

    /**
     * Replays the stored operation only if its device is now logged in. Codes 0 and 1 are device
     * PIR on and off, 2 is channel preview, 3 is device preview, 4 to 6 are RF mode changes, and 9
     * and 10 are channel PIR on and off. Any other code is not replayed.
     */
    private void restoreUndoneOperation() {
        if (mLastOperation != null
                && mLastOperation.getDevice().getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            switch (mLastOperation.getOperation()) {
                case 0:
                case 1:
                    handlePirEvent(mLastOperation.getDevice(), (IPCItem) mLastOperation.getItem());
                    break;
                case 2:
                    reviewChannel(mLastOperation.getDevice(), mLastOperation.getChannelIndex());
                    break;
                case 3:
                    goPreviewForDevice(mLastOperation.getDevice());
                    break;
                case 4:
                case 5:
                case 6:
                    handleRfEvent(mLastOperation.getDevice(), (DeviceItem) mLastOperation.getItem(), mLastOperation.getOperation(), null);
                    break;
                case 9:
                    handleChannelPirEvent(mLastOperation.getDevice(), mLastOperation.getChannelIndex(), true, 9);
                    break;
                case 10:
                    handleChannelPirEvent(mLastOperation.getDevice(), mLastOperation.getChannelIndex(), false, 10);
                    break;
            }
        }
        // Cleared in every case, so a stored operation is tried at most once; if the device is not
        // logged in, it is dropped.
        mLastOperation = null;
    }

    /**
     * Until the user has agreed to the statement, the list stays empty and a dismiss listener is
     * set to call refreshUi, so the cards appear once the dialog closes.
     */
    private List<Viewable> getListItems() {
        final List<Viewable> list = new ArrayList<>();
        if (!BaseActivity.sAgreed) { //show nothing
            StatementDialog.setGlobalDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshUi();
                }
            });
        } else {
            List<Device> deviceList = DeviceManager.getInstance().getDeviceListWithoutBase();
            for (Device d : deviceList) {
                Viewable viewable = convertDevice(d);
                list.add(viewable);
            }
            // For one particular app name an extra button card is appended. Its buy button opens
            // the store page; its other button asks the parent, cast to MainFragment, to open the
            // capture screen.
            if (AppClient.getAppName().equalsIgnoreCase("farmcamtwo")) {
                list.add(new ButtonItem(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_buy) {
                            ((MainActivity) getActivity()).gotoWebViewActivity(
                                    ProductRelatedInfo.STORE_URL,
                                    Utility.getResString(R.string.sidebar_store_page_title));
                        } else {
                            ((MainFragment) getParentFragment()).gotoCaptureFragment();
                        }
                    }
                }));
            }
        }
        return list;
    }

    /**
     * Devices with fewer than 2 channels that are not base stations become IPCItem; base stations
     * and multi-channel devices become DeviceItem. Each item gets click handlers, the PIR progress
     * state and the exist mark.
     */
    private Viewable convertDevice(Device device) {
        Viewable viewable;
        // This index is the key used in mPirProgressMap, so setPirProgressing must compute it the
        // same way.
        int i = GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(device);
        if (device.getChannelCount() < 2 && !device.getIsBaseStationDevice()) {
            Converter converter = IPCConverter.getsInstance();
            IPCItem item = (IPCItem) converter.convertDevice(device);
            // Once the plan answer is in, the device's cloud flag is stored in the database; a
            // failed update is only logged and conversion carries on.
            if (mSubscriptionQueryResult >= QUERIED) {
                boolean contains = mSubscriptionDevices.contains(device.getDeviceUid());
                device.getDBDeviceInfo().setIsCloudServiceActive(contains);
                try {
                    DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
                } catch (Exception e) {
                    Log.d(TAG, "convertDevice: " + e.getMessage());
                }
                // The card shows cloud only for an account device whose UID is in the plan while
                // the plan is active. For example, a value of 2 (expired) always gives false.
                item.isCloud = item.isAccount && contains && ((mSubscriptionQueryResult & CLOUD_ACTIVE) == CLOUD_ACTIVE);
            }
            handleIpcItemEvent(device, item);

            // An IPC device has only one channel, so any entry for its index marks it as in
            // progress.
            Integer integer = mPirProgressMap.get(i);
            if (integer != null) {
                item.pirStatus = 3;
            }
            if (GlobalApplication.getInstance().getExistDeviceIDToLocateInListView() == device.getDeviceId()) {
                item.needMarkExist = true;
                mExistMarkConsumed = true;
            }
            viewable = item;
        } else {
            Converter converter;
            if (device.getIsBaseStationDevice()) {
                converter = BaseStationConverter.getsInstance();
            } else {
                converter = NoIpcDeviceConverter.getInstance();
            }
            DeviceItem deviceItem = (DeviceItem) converter.convertDevice(device);
            handleDeviceItemEvent(device, deviceItem);

            // For a multi-channel device the stored value picks which camera entry shows progress.
            Integer channelIndex = mPirProgressMap.get(i);
            if (channelIndex != null) {
                ((CameraItem) deviceItem.cameras.get(channelIndex)).pirStatus = 3;
            }
            if (GlobalApplication.getInstance().getExistDeviceIDToLocateInListView() == device.getDeviceId()) {
                deviceItem.needMarkExist = true;
                mExistMarkConsumed = true;
            }
            viewable = deviceItem;
        }
        return viewable;
    }

    public static void closeBatteryDevicesExcept(Device device) {
        GlobalAppManager.getInstance().closeBatteryDevicesExcept(device);
    }

    /**
     * The listener captures the device and item, so each rebuild of the card gets fresh handlers.
     */
    private void handleIpcItemEvent(final Device device, final IPCItem ipcItem) {
        ipcItem.listener = new IPCItem.ItemClickListener() {
            @Override
            public void onPlayButtonClick(View v) {
                goPreviewForDevice(device);

                reportEvent("listViewCameraLive");
            }

            @Override
            public void onSettingButtonClick(View v) {
                goRemoteConfigForDevice(device);
            }

            @Override
            public void onPirClick(View v) {
                handlePirEvent(device, ipcItem);
            }

            @Override
            public void onEitClick(View mItemView) {
                // The edit device and channel are set before the permission check, so they stay
                // set even when the toast stops the navigation.
                GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
                GlobalAppManager.getInstance().setEditDevice(device);
                boolean hasAdminPermission = device.getChannelAtIndexUnsorted(0).getDevice().getHasAdminPermission();
                if (!hasAdminPermission) {
                    Utility.showToast(R.string.common_no_admin_permission_message);
                    return;
                }
                BCFragment parentFragment = (BCFragment) getParentFragment();
                parentFragment.goToSubFragment(new DeviceNameChangeFragment());
            }
        };
    }

    /**
     * Base stations also get an add-camera handler. Every DeviceItem gets an RF button that opens
     * an alarm dialog; the dialog shares one ToggleListener, which is pointed at the dialog it
     * should report to.
     */
    private void handleDeviceItemEvent(final Device device, final DeviceItem deviceitem) {
        deviceitem.setEventListener(new DeviceListener(device));

        final ToggleListener toggleListener = new ToggleListener(device, deviceitem);

        if (device.getIsBaseStationDevice()) {
            deviceitem.setAddCameraListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!device.getHasAdminPermission()) {
                        Utility.showToast(R.string.common_no_admin_permission_message);
                        return;
                    }
                    // Code 8 marks add-camera; restoreUndoneOperation has no case for it, so it is
                    // not replayed.
                    Operation operation = new Operation(device, 0, 8, null);
                    AddCameraEvent addCameraEvent = new AddCameraEvent(DeviceListFragment.this, device);
                    mProcessor.processOperation(addCameraEvent, operation);
                }
            });
        }

        deviceitem.setRfButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("listRf");
                // The dialog is told whether alarmType is 2 and is given the current RF status.
                AlarmDialog alarmDialog = new AlarmDialog(v.getContext(), deviceitem.alarmType == 2, deviceitem.rfStatus);
                alarmDialog.setOnArmClickListener(new DisArmClickListener(device, deviceitem, alarmDialog));

                alarmDialog.setToggleListener(toggleListener);

                toggleListener.setOuterDialog(alarmDialog);

                alarmDialog.show();
            }
        });
    }

    /**
     * Disarm is sent as operation code 7, which restoreUndoneOperation does not replay.
     */
    private void handleDisArmEvent(Device device, DeviceItem deviceitem, AlarmDialog alarmDialog) {
        mProcessor.processOperation(new DisarmEvent(device, alarmDialog, deviceitem), new Operation(device, 0, 7, deviceitem));



    }

    public static void clearUndoneOperation() {
        mLastOperation = null;
    }

    private void handlePirEvent(Device device, IPCItem item) {
        // A pirStatus of 1 means the tap asks to turn PIR on (operation 0); any other status asks
        // for off (operation 1).
        boolean isWantOpen = item.pirStatus == 1;
        mProcessor.processOperation(new DevicePirCallbackEvent(device, item, this), new Operation(device, 0, isWantOpen ? 0 : 1, item));

        if (isWantOpen) {
            reportEvent("listPirTurnOn");
        } else {
            reportEvent("listPirTurnOff");
        }
    }

    /**
     * which is both the event's mode and the operation code, so a replay from
     * restoreUndoneOperation rebuilds the same request, without a dialog.
     */
    private void handleRfEvent(Device device, DeviceItem item, int which, AlarmDialog alarmSettingDialog) {
        mProcessor.processOperation(new RfCallbackEvent(device, which, alarmSettingDialog, item), new Operation(device, 0, which, item));
    }

    private void handleChannelPirEvent(final Device device, final int index, final boolean isOpen, final int op) {
        mProcessor.processOperation(new ChannelPirCallbackEvent(device, index, isOpen, this), new Operation(device, index, op));
    }

    /**
     * The processor is used when the device lacks ability data, needs its setup wizard and the
     * user is an admin, or has a password error; otherwise onLoginFail is called on the event
     * directly.
     */
    private void reviewChannel(Device device, int index) {
        GoPreviewChannelEvent event = new GoPreviewChannelEvent(device, this, index);
        if (!device.isHasAbilityData() || (device.getIsShowSetupWizard()&& device.getHasAdminPermission()) || device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            mProcessor.processOperation(event, new Operation(device, index, 2));
        } else {
            event.onLoginFail();
        }

    }

    /**
     * Same routing as reviewChannel, using operation code 3 and channel 0.
     */
    private void goPreviewForDevice(Device device) {
        GoPreviewDeviceEvent event = new GoPreviewDeviceEvent(device, this);
        if (!device.isHasAbilityData() || (device.getIsShowSetupWizard()&& device.getHasAdminPermission()) || device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            mProcessor.processOperation(event, new Operation(device, 0, 3));
        } else {
            event.onLoginFail();
        }
    }

    /**
     * Show remote config fragment
     *
     * @param device The device that will be config.
     */
    private void goRemoteConfigForDevice(Device device) {
        if (device == null) {
            Log.e(getClass().getName(), "(goRemoteConfigForDevice) --- device is null");
            return;
        }
        // Remote managers are created before the edit device and channel are set, so the settings
        // screen has them ready.
        device.initRemoteManagerOfDeviceAndChannels();
        GlobalAppManager.getInstance().setEditDevice(device);

        // set edit channel to first available channel
        ArrayList<Channel> availableChannelList = device.getAvailableChannelListSorted();
        if (availableChannelList.size() >= 1) {
            Channel channel = availableChannelList.get(0);
            GlobalAppManager.getInstance().setEditChannel(channel);
        } else {
            GlobalAppManager.getInstance().setEditChannel(null);
        }

        RemoteSettingsFragment remoteSettingsFragment = new RemoteSettingsFragment();
        // Navigation and closing battery devices happen only while visible.
        if (mVisible) {
            reportEvent("listRemoteConfig");
            closeBatteryDevicesExcept(device);
            BCFragment parentFragment = (BCFragment) getParentFragment();
            parentFragment.goToSubFragment(remoteSettingsFragment);
        }
    }

    /**
     * The wizard opens only while visible, but other battery devices are closed in either case.
     */
    public void goSetupWizardFragment(Device device) {
        if (mVisible) {
            Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
            intent.putExtra("DEVICE_OBJ", device);
            startActivity(intent);
        }
        closeBatteryDevicesExcept(device);
    }

    /**
     * Works only for a logged-in device with more than one channel. Channels with video keep their
     * order first, then video-lost ones. The index map is saved to the database and applied at
     * once. For example, raw A (video), B (lost), C (video) gives [A,C,B] and "3-0-2-1".
     */
    private boolean trySortChannels(Device device) {
        int channelCount = device.getChannelCount();
        if (channelCount > 1 && device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            ArrayList<Channel> presentChannelList = new ArrayList<>();
            ArrayList<Channel> originChannels = device.getChannelListUnsorted();
            // channels with video come first
            for (Channel c : originChannels) {
                if (!c.getIsVideoLostFromSDK()) {
                    presentChannelList.add(c);
                }
            }
            for (Channel c : originChannels) {
                if (c.getIsVideoLostFromSDK()) {
                    presentChannelList.add(c);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(presentChannelList.size());
            for (Channel c: originChannels) {
                sb.append("-");
                sb.append(presentChannelList.indexOf(c));
            }
            device.getDBDeviceInfo().setIndexMap(sb.toString());
            GlobalAppManager.getInstance().updateDeviceInDB(device);
            realMapChannelList(device);
            return true;
        }
        return false;
    }

    /**
     * Posts to the UI thread, so observers on any thread can call it; devices no longer in the
     * list are skipped, and the whole card is replaced.
     */
    private void refreshDevice(final Device device) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int i = GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(device);
                if (i != -1) {
                    Viewable viewable = convertDevice(device);
                    mRecyclerAdapter.setItem(i, viewable);
                }
            }
        });
    }

    /**
     * Records the progress before refreshing, so the rebuilt card already has pirStatus 3.
     */
    public void setPirProgressing(Device device, int channel) {
        int i = GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(device);
        mPirProgressMap.put(i, channel);
        refreshDevice(device, channel, 3);
    }

    /**
     * Removes the entry for this device's index, then redraws with view type 3 so the card drops
     * the progress state.
     */
    public void clearPirProgressing(Device device, int channel) {
        int i = GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(device);
        Set<Integer> integers = mPirProgressMap.keySet();
        for (Integer integer : integers) {
            if (integer == i) {
                mPirProgressMap.remove(integer);
                break;
            }
        }
        refreshDevice(device, channel, 3);
    }

    /**
     * Like the one-argument version, but passes a Payload so the adapter can update only the part
     * named by the view type and sorted channel index.
     */
    private void refreshDevice(final Device device, final int channelSortedIndex, final int viewType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int i = GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(device);
                if (i != -1) {
                    Viewable viewable = convertDevice(device);
                    Payload payLoad = Payload.obtain();
                    payLoad.setChannelSortedIndex(channelSortedIndex);
                    payLoad.setViewType(viewType);
                    mRecyclerAdapter.setItem(i, viewable, payLoad);
                }
            }
        });
    }

    @Override
    public String getModuleName() {
        return "DeviceList";
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position 0 gets no left gap; every later chip gets 10 dp.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = (int) Utility.getResDimention(R.dimen.dp_10);
            }
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Image loading is paused while the list is dragged or settling and resumed when it stops.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // 停止滚动时
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                // 正在被外部拖拽
                case RecyclerView.SCROLL_STATE_DRAGGING:
                // 自动滚动开始
                case RecyclerView.SCROLL_STATE_SETTLING:
                    ImageLoader.getInstance().pause();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    private class EventProcessDelegate implements OperationProcessor.ProcessDelegate {
        @Override
        public void sendBackUnhandledOperation(Operation operation) {
            // Stores the operation in the static field for restoreUndoneOperation to replay on the
            // next visible pass.
            mLastOperation = operation;
        }

        @Override
        public void gotoFragmentForDevice(BCFragment fragment, Device device) {
            // Navigation happens only while visible; other battery devices are closed before
            // moving to the device's screen.
            if (mVisible) {
                closeBatteryDevicesExcept(device);
                BCFragment parentFragment = (BCFragment) getParentFragment();
                parentFragment.goToSubFragment(fragment);
            }
        }

        @Override
        public void notifyRefreshForDevice(Device device, Payload payLoad) {
            refreshDevice(device, payLoad.getChannelSortedIndex(), payLoad.getViewType());
        }
    }

    /**
     * Index arguments from camera rows refer to the sorted lists: the available-channel list for
     * settings and the full sorted list for name edits.
     */
    private class DeviceListener implements DeviceItem.EventListener {

        private Device device;

        DeviceListener(Device device) {
            this.device = device;
        }

        @Override
        public void onHeaderClick(View v) {
            goPreviewForDevice(device);
        }

        @Override
        public void onDeviceSettingClick(View v) {
            goRemoteConfigForDevice(device);
        }

        @Override
        public void onCameraSettingClick(View v, int index) {
            GlobalAppManager.getInstance().setEditDevice(device);
            // get throws for an index past the available list, so callers must pass an index from
            // that list.
            Channel ch = device.getAvailableChannelListSorted().get(index);
            if (ch != null) {
                GlobalAppManager.getInstance().setEditChannel(ch);
            }
            if (mVisible) {
                closeBatteryDevicesExcept(device);
                reportEvent("listEditChannelName");
                BCFragment parentFragment = (BCFragment) getParentFragment();
                parentFragment.goToSubFragment(new BaseCameraInfoFragment());
            }
        }

        @Override
        public void onCameraPlayButtonClick(View v, int index) {
            reportEvent("listViewChannelLive");
            reviewChannel(device, index);
        }

        @Override
        public void onCameraPirButtonClick(View v, int index) {
            if (!device.getHasAdminPermission()) {
                Utility.showToast(R.string.common_no_admin_permission_message);
                return;
            }

            // The button's selected state means PIR is on, so a tap on an unselected button opens
            // PIR (op 9) and a tap on a selected one closes it (op 10).
            boolean isOpen = !v.isSelected();
            int op;
            if (isOpen) {
                op = 9;
            } else {
                op = 10;
            }
            if (isOpen) {
                reportEvent("listPirTurnOn");
            } else {
                reportEvent("listPirTurnOff");
            }
            handleChannelPirEvent(device, index, !v.isSelected(), op);
        }

        @Override
        public void onCameraEditNameClick(View v, int index) {
            Channel ch = device.getChannelListSorted().get(index);
            boolean hasAdminPermission = ch.getDevice().getHasAdminPermission();
            if (!hasAdminPermission) {
                Utility.showToast(R.string.common_no_admin_permission_message);
                return;
            }
            GlobalAppManager.getInstance().setEditDevice(device);
            GlobalAppManager.getInstance().setEditChannel(ch);
            BCFragment parentFragment = (BCFragment) getParentFragment();
            parentFragment.goToSubFragment(new EditCameraNameFragment());
            // Stored after navigation starts, so that on return getChannelName refetches the new
            // name once.
            mChannelToGetName = ch;
        }
    }

    private class DisArmClickListener implements View.OnClickListener {
        Device device;
        DeviceItem item;
        AlarmDialog dialog;

        DisArmClickListener(Device device, DeviceItem item, AlarmDialog dialog) {
            this.device = device;
            this.item = item;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            handleDisArmEvent(device, item, dialog);
        }
    }


    /**
     * A Channel result redraws that channel's PIR state by its sorted index; a Device result uses
     * -1 to mean the whole device.
     */
    private class PirCallback extends OnlyRefreshUIDelegate {

        @Override
        void handleSuccess(Object callbackObj) {
            if (callbackObj instanceof Channel) {
                Channel channel = (Channel) callbackObj;
                Device device = channel.getDevice();
                refreshDevice(device, device.getAvailableChannelListSorted().indexOf(channel), 3);
            } else if (callbackObj instanceof Device) {
                Device device = (Device) callbackObj;
                refreshDevice(device, -1, 3);
            }
        }
    }

    /**
     * Assumes the new device sits at the index equal to the current card count. If no device is
     * found there, the whole list is rebuilt; otherwise observers are attached and one card is
     * added.
     */
    private class DeviceAutoAddCallback extends BaseStateChangeCallback {
        @Override
        public void onStateChange(Object callbackObj) {
            int itemCount = mRecyclerAdapter.getItemCount();
            Device device = GlobalAppManager.getInstance().getDeviceAtIndex(itemCount);
            if (device == null) {
                refreshDeviceList();
            } else {
                device.addObserver(mDeviceObserver);
                List<Channel> channels = device.getChannelListSorted();
                for (Channel channel : channels) {
                    channel.addObserver(mChannelObserver);
                }
                Viewable viewable = convertDevice(device);
                // With an empty adapter the list is loaded fresh instead of appended to.
                if (itemCount == 0) {
                    ArrayList<Viewable> viewables = new ArrayList<>();
                    viewables.add(viewable);
                    mRecyclerAdapter.loadData(viewables);
                } else {
                    mRecyclerAdapter.addItem(viewable);
                    mRecyclerView.invalidateItemDecorations();
                }
                // The hint is hidden once a card exists.
                if (mNoDeviceHint.getVisibility() == View.VISIBLE) {
                    mNoDeviceHint.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private class NetworkObserver implements NetworkChangeReceiver.NetworkObserver {
        @Override
        public void onNetworkChanged(BC_NET_TYPE netType) {
            // Only the "no network" type shows the tip; any other type hides it.
            if (netType == BC_NET_TYPE.BCSDK_NET_TYPE_NONE) {
                networkTip.setVisibility(View.VISIBLE);
            } else {
                networkTip.setVisibility(View.GONE);
            }
        }
    }

    private class BatteryInfoChangeCallback extends BaseStateChangeCallback {
        @Override
        public void onStateChange(Object callbackObj) {
            if (callbackObj instanceof Channel) {
                Channel channel = (Channel) callbackObj;
                Device device = channel.getDevice();
                if (device == null) {
                    Log.e(getClass().getName(), "(onStateChange) --- device is null");
                    return;
                }
                // Passes the channel's own id as the index, with view type 5.
                refreshDevice(device, channel.getChannelId(), 5);
            }
        }
    }

    private class ChannelOSDNameCallback extends OnlyRefreshUIDelegate {

        @Override
        void handleSuccess(Object callbackObj) {
            Channel channel = (Channel) callbackObj;
            Device device = channel.getDevice();
            // Redraws the channel's name using view type 0 and its sorted index.
            refreshDevice(device, device.getAvailableChannelListSorted().indexOf(channel), 0);
        }
    }

    private class RfCallback extends OnlyRefreshUIDelegate {

        @Override
        void handleSuccess(Object callbackObj) {
            Device device = (Device) callbackObj;
            // RF state is redrawn for the whole device (-1) with view type 4.
            refreshDevice(device, -1, 4);
        }
    }

    private class DeviceNameCallback extends OnlyRefreshUIDelegate {

        @Override
        void handleSuccess(Object callbackObj) {
            Device device = (Device) callbackObj;
            refreshDevice(device, -1, 0);
        }
    }

    private class ChannelSnapCallback extends OnlyRefreshUIDelegate {
        @Override
        void handleSuccess(Object callbackObj) {
            Channel channel = (Channel) callbackObj;
            Device device = channel.getDevice();
            int channelId = device.getAvailableChannelListSorted().indexOf(channel);
            refreshDevice(device, channelId, 2);
        }
    }

    private class RefreshListCallback extends OnlyRefreshUIDelegate {

        @Override
        void handleSuccess(Object callbackObj) {
            // A Channel result refreshes its device and then, since it is not a Device, also
            // reloads the whole list; a Device refreshes only its card; anything else reloads the
            // list.
            if (callbackObj instanceof Channel) {
                Channel channel = (Channel) callbackObj;
                Device device = channel.getDevice();
                refreshDevice(device);
            }
            if (callbackObj instanceof Device) {
                Device device = (Device) callbackObj;
                refreshDevice(device);
            } else {
                refreshDeviceList();
            }
        }
    }

    /**
     * Base for callbacks that only redraw on success; fail and timeout do nothing, so the card
     * keeps its last state.
     */
    private abstract class OnlyRefreshUIDelegate implements ICallbackDelegate {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            handleSuccess(callbackObj);
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {

        }

        abstract void handleSuccess(Object callbackObj);
    }

    private class ListChannelLiveSnapObserver extends ChannelSnapObserver {
        @Override
        public void snapFileChanged(Channel channel) {
            Device device = channel.getDevice();
            // Redraws the snapshot (view type 2) for the channel's sorted index.
            refreshDevice(device, device.getAvailableChannelListSorted().indexOf(channel), 2);
        }
    }

    private class ListDeviceObserver extends DeviceObserver {
        @Override
        public void deviceAbilityChanged(Device device) {
            refreshDevice(device);
        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            // If the channels were re-sorted, the whole card is rebuilt; otherwise only the
            // login-state part (view type 1) is redrawn.
            if (trySortChannels(device)) {
                refreshDevice(device);
            } else {
                refreshDevice(device, -1, 1);
            }
        }

        @Override
        public void deviceCameraStateChanged(Device device) {

        }
    }

    private class ToggleListener implements ThreeWayToggle.ToggleListener {
        private Device device;
        private DeviceItem item;
        private AlarmDialog outerDialog;

        ToggleListener(Device device, DeviceItem item) {
            this.device = device;
            this.item = item;
        }

        void setOuterDialog(AlarmDialog dialog) {
            outerDialog = dialog;
        }

        @Override
        public void onToggle(int which) {
            // Toggle positions 1, 2 and 3 map to RF operation codes 6, 5 and 4; other positions
            // are ignored.
            switch (which) {
                case 1:
                    handleRfEvent(device, item, 6, outerDialog);
                    break;
                case 2:
                    handleRfEvent(device, item, 5, outerDialog);
                    break;
                case 3:
                    handleRfEvent(device, item, 4, outerDialog);
                    break;
            }
        }
    }
}
