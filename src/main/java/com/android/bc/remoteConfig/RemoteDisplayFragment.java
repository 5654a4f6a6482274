/*
 * Drives a camera display-settings screen: it shows a live preview of the current global channel
 * in a GL player cell and lets the user change on-screen text, mirroring and advanced image
 * settings. A presenter created in onCreateView loads the device data and calls back the set*Ui
 * methods, which show or hide each option and preselect its item. User input edits the presenter's
 * temporary ISP, OSD or camera-mode object in place and then asks the presenter to submit it.
 * Becoming visible opens the channel, shows the loader and requests data; becoming invisible
 * closes the channel and removes presenter callbacks. Preview events arrive through an observer
 * and are posted to the UI handler, and the advanced items slide open horizontally one at a time,
 * some raising bubble pop-ups whose results come back through the delegate methods.
 */
package com.android.bc.remoteConfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteDisplayContract;
import com.android.bc.remoteConfig.Presenter.RemoteDisplayPresenterImpl;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;

import java.util.ArrayList;

/**
 * Acts as the delegate of every expandable item and of each bubble view it creates, so all of
 * their selections arrive as method calls on this fragment.
 */
public class RemoteDisplayFragment extends BCFragment implements RemoteDisplayContract.View, View.OnClickListener,
        RemoteDisplayAdvanceExposureItem.DisplayAdvanceExposureDelegate,
        RemoteDisplayAdvanceBalanceItem.DisplayAdvanceBalanceDelegate,
        RemoteDisplayAdvanceBacklightItem.DisplayAdvanceBacklightDelegate,
        RemoteDisplayAdvanceModeItem.RemoteDisplayAdvanceModeItemDelegate,
        RemoteDisplayAdvanceAntiFlashItem.RemoteDisplayAdvanceAntiFlashItemDelegate,
        RemoteDisplayExposureNoiseBubbleView.RemoteDisplayExposureNoiseBubbleViewDelegate,
        RemoteDisplayExposureSmearingBubbleView.RemoteDisplayExposureSmearingBubbleViewDelegate,
        RemoteDisplayExposureManualBubbleView.RemoteDisplayExposureManualBubbleViewDelegate,
        RemoteDisplayBalanceManualBubbleView.RemoteDisplayBalanceManualBubbleViewDelegate,
        RemoteDisplayAdvanceGrayItem.RemoteDisplayAdvanceGrayItemDelegate,
        RemoteDisplayBacklightBubbleView.RemoteDisplayBacklightBubbleViewDelegate,
        RemoteDisplayDynamicBubbleView.RemoteDisplayDynamictBubbleViewDelegate,
        RemoteDisplayAdvance3DItem.RemoteDisplayAdvance3DItemDelegate {
    /**
     * Set by the presenter's constructor through setPresenter; every getTemp* call hands back an
     * object that the fragment edits in place and then submits with the matching set* call.
     */
    private RemoteDisplayContract.presenter mPresenter;

    protected Channel mSelGlobalChannel;
    protected Device mSelGlobalDevice;
    private BCNavigationBar navigationBar;
    /**
     * One observer instance is kept so the object added in openCurrentChannel is the same one
     * deleted in closeCurrentChannel.
     */
    private final DisplayChannelPreviewObserver channelObserver = new DisplayChannelPreviewObserver();
    private BCGLPlayer mISPPlayer;
    private BCPlayerCell mISPPlayerCell;
    private LoadDataView loadDataView;
    private LinearLayout container;
    private LinearLayout exposureItem;
    private LinearLayout balanceItem;
    private LinearLayout backlightItem;
    private LinearLayout threeDItem;
    private LinearLayout modeItem;
    private LinearLayout antiFlashItem;
    private LinearLayout grayItem;
    private RemoteDisplayAdvanceExposureItem exposureExpendedItem;
    private RemoteDisplayAdvanceBalanceItem balanceExpendedItem;
    private RemoteDisplayAdvanceBacklightItem backlightExpendedItem;
    private RemoteDisplayAdvance3DItem threeDExpendedItem;
    private RemoteDisplayAdvanceModeItem modeExpendedItem;
    private RemoteDisplayAdvanceAntiFlashItem antiFlashExpendedItem;
    private RemoteDisplayAdvanceGrayItem grayExpendedItem;
    /**
     * The item most recently passed to selectItem; openAnim measures this field rather than its
     * argument, so it must be assigned before openAnim runs.
     */
    private RemoteDisplayAdvanceBaseItem selectedView;
    private ArrayList<RemoteDisplayAdvanceBaseItem> expendedItemList = new ArrayList<>();
    private CardView textBackgroundLayout;
    private CardView waterMaskLayout;
    private LinearLayout qualityLayout;
    private LinearLayout mirrorButton;
    private LinearLayout rotationAndMirroringLayout;
    private ImageView isShowNameButton;
    private ImageView isShowDateButton;
    private ImageView textBackgroundButton;
    private ImageView waterMaskButton;
    private HorizontalScrollView mScrollView;
    private Dialog nameLocationDialog;
    private Dialog dateLocationDialog;
    /**
     * The item currently expanded, or null when none is; hideOtherExpendedItem collapses it and
     * openAnim subtracts its width when deciding whether to scroll.
     */
    private RemoteDisplayAdvanceBaseItem lastSelectedItem;

    public static RemoteDisplayFragment newInstance() {
        return new RemoteDisplayFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Device and channel are read from the global manager each time the view is created; every
        // channel open, close and state check below acts on these two.
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        // the presenter registers itself through setPresenter
        new RemoteDisplayPresenterImpl(this);

        return inflater.inflate(R.layout.remote_config_display_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before initListener, which attaches listeners to the views and the
        // player cell that initView looks up.
        initView(view);
        initListener();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Every gain of visibility reopens the channel, shows the loader and fetches fresh data;
        // loadSuccess or loadFail later ends the loading state.
        openCurrentChannel();
        startLoading();
        mPresenter.getData();
    }

    /**
     * Hides the settings container while the loader is shown; only loadSuccess makes the container
     * visible again.
     */
    private void startLoading() {
        loadDataView.setVisibility(View.VISIBLE);
        loadDataView.setLoading(R.string.nothing);
        container.setVisibility(View.GONE);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Closing the channel and removing presenter callbacks undo the open and getData calls
        // made in onFragmentVisible.
        closeCurrentChannel();
        mPresenter.removeCallback();

    }

    /**
     * Looks up every view, sets up the preview cell and makes this fragment the delegate of all
     * seven expandable items.
     */
    private void initView(View view) {
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_display_navigationbar);
        navigationBar.setTitle(R.string.display_page_title);
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mISPPlayer = (BCGLPlayer) getView().findViewById(R.id.isp_live_player);
        mISPPlayer.setScrollable(false);
        mISPPlayerCell = new BCPlayerCell();
        mISPPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIXED_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIXED_HEIGHT);
        mISPPlayerCell.setFrame(0, 0, mISPPlayer.getWidth(), mISPPlayer.getHeight());
        mISPPlayerCell.setPinchDelegate(null);
        // The cell is attached here because ISPFrameChangeRunnable and ISPStatusChangeRunnable
        // later write frames and status into this same cell.
        mISPPlayer.addSubMeta(mISPPlayerCell);

        loadDataView = (LoadDataView) view.findViewById(R.id.display_loading_view);
        // Retry repeats the loader-and-fetch step of onFragmentVisible but does not reopen the
        // channel.
        loadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoading();
                mPresenter.getData();
            }
        });

        container = (LinearLayout) view.findViewById(R.id.diaplay_fragment_container);

        exposureItem = (LinearLayout) view.findViewById(R.id.remote_config_display_exposure_layout);
        exposureExpendedItem = (RemoteDisplayAdvanceExposureItem) view.findViewById(R.id.remote_display_advance_exposure_expanded_item);

        balanceItem = (LinearLayout) view.findViewById(R.id.remote_config_display_balance_layout);
        balanceExpendedItem = (RemoteDisplayAdvanceBalanceItem) view.findViewById(R.id.remote_display_advance_balance_expanded_item);

        backlightItem = (LinearLayout) view.findViewById(R.id.remote_config_display_backlight_layout);
        backlightExpendedItem = (RemoteDisplayAdvanceBacklightItem) view.findViewById(R.id.remote_display_advance_backlight_expanded_item);

        threeDItem = (LinearLayout) view.findViewById(R.id.remote_config_display_3d_layout);
        threeDExpendedItem = (RemoteDisplayAdvance3DItem) view.findViewById(R.id.remote_display_advance_3d_expanded_item);

        modeItem = (LinearLayout) view.findViewById(R.id.remote_config_display_mode_layout);
        modeExpendedItem = (RemoteDisplayAdvanceModeItem) view.findViewById(R.id.remote_display_advance_mode_expanded_item);

        antiFlashItem = (LinearLayout) view.findViewById(R.id.remote_config_display_anti_flash_layout);
        antiFlashExpendedItem = (RemoteDisplayAdvanceAntiFlashItem) view.findViewById(R.id.remote_display_advance_anti_flash_expanded_item);

        grayItem = (LinearLayout) view.findViewById(R.id.remote_config_display_gray_layout);

        grayExpendedItem = (RemoteDisplayAdvanceGrayItem) view.findViewById(R.id.remote_display_advance_gray_expanded_item);

        textBackgroundLayout = (CardView) view.findViewById(R.id.text_background_layout);
        rotationAndMirroringLayout = (LinearLayout) view.findViewById(R.id.rotation_and_mirroring_layout);
        waterMaskLayout = (CardView) view.findViewById(R.id.display_water_mask_layout);
        qualityLayout = (LinearLayout) view.findViewById(R.id.display_quality_layout);

        mirrorButton = (LinearLayout) view.findViewById(R.id.remote_config_mirroring_button);
        mScrollView = (HorizontalScrollView) view.findViewById(R.id.display_scroll_view);

        isShowNameButton = (ImageView) view.findViewById(R.id.is_show_name_button);
        isShowDateButton = (ImageView) view.findViewById(R.id.is_show_date_button);
        textBackgroundButton = (ImageView) view.findViewById(R.id.text_background_button);
        waterMaskButton = (ImageView) view.findViewById(R.id.water_mask_button);

        // Each expandable item reports its choice back through delegate methods such as
        // setExposureData or setModeData.
        modeExpendedItem.delegate = this;
        exposureExpendedItem.delegate = this;
        balanceExpendedItem.delegate = this;
        backlightExpendedItem.delegate = this;
        antiFlashExpendedItem.delegate = this;
        grayExpendedItem.delegate = this;
        threeDExpendedItem.delegate = this;

        expendedItemList.add(exposureExpendedItem);
        expendedItemList.add(balanceExpendedItem);
        expendedItemList.add(backlightExpendedItem);
        expendedItemList.add(threeDExpendedItem);
        expendedItemList.add(modeExpendedItem);
        expendedItemList.add(antiFlashExpendedItem);
        expendedItemList.add(grayExpendedItem);
    }

    /**
     * The name and date buttons start with this fragment as listener, but setNamePositionUi and
     * setDatePositionUi later replace those listeners; onClick has no case for the name button, so
     * until the presenter calls setNamePositionUi a tap on it does nothing.
     */
    private void initListener() {
        exposureItem.setOnClickListener(this);
        balanceItem.setOnClickListener(this);
        backlightItem.setOnClickListener(this);
        threeDItem.setOnClickListener(this);
        modeItem.setOnClickListener(this);
        antiFlashItem.setOnClickListener(this);
        grayItem.setOnClickListener(this);
        isShowNameButton.setOnClickListener(this);
        isShowDateButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        textBackgroundButton.setOnClickListener(this);
        waterMaskButton.setOnClickListener(this);
        qualityLayout.setOnClickListener(this);

        // A single tap on the cell's reconnect control reopens the channel; double taps are
        // ignored.
        mISPPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onDoubleTap() {
            }

            @Override
            public void onSingleTap() {
                openCurrentChannel();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: toggles edit the presenter's temporary data and submit it, the
        // advanced rows expand or collapse their panel through selectItem, and the quality row
        // opens a sub-fragment.
        switch (view.getId()) {
            case R.id.remote_config_mirroring_button:
                reportEvent("remoteFlip");
                reportEvent("remoteMirror");

                // The ISP object is edited in place, so setIspData below submits the values
                // changed here.
                CameraISPData remoteRotationAndMirroringModelData = mPresenter.getTempISP();

                // when mirror and flip are equal both are toggled, otherwise only mirror is toggled
                if (remoteRotationAndMirroringModelData.isMirror() == remoteRotationAndMirroringModelData.isFlip()) {
                    remoteRotationAndMirroringModelData.setIsMirror(!remoteRotationAndMirroringModelData.isMirror());
                    remoteRotationAndMirroringModelData.setIsFlip(remoteRotationAndMirroringModelData.isFlip() ? false : true);
                } else {
                    remoteRotationAndMirroringModelData.setIsMirror(remoteRotationAndMirroringModelData.isMirror() ? false : true);
                }

                // Trace: mirror=false, flip=true takes the else branch and gives mirror=true,
                // flip=true; the next tap flips both to false. After any tap mirror and flip are
                // equal, and the button's selected state follows mirror.
                mirrorButton.setSelected(remoteRotationAndMirroringModelData.isMirror());
                mPresenter.setIspData();
                break;
            case R.id.is_show_date_button:
                OSDData date = mPresenter.getTempOSD();
                // setDatePositionUi gets the negated current flag before the flag itself is
                // toggled, so UI and data agree afterwards; it also swaps the button's listener,
                // so later taps no longer reach this case.
                setDatePositionUi(!date.getIsDisPlayDate());
                date.setIsDisPlayDate(date.getIsDisPlayDate() ? false : true);
                mPresenter.setOsdData();

                break;
            case R.id.text_background_button:
                OSDData osdData = mPresenter.getTempOSD();
                // The flag is toggled first and the button's selected state then follows the new
                // value; passing true as support keeps the card visible, and the event reported
                // depends on the new value.
                osdData.setIsUseBackground(!osdData.isUseBackground() ? true : false);
                setTextBackgroundUi(true, osdData.isUseBackground());

                if (osdData.isUseBackground()) {
                    reportEvent("remoteShowWordBg");
                } else {
                    reportEvent("remoteHiddenWordBg");
                }
                mPresenter.setOsdData();
                break;
            case R.id.water_mask_button:
                OSDData remoteWaterMaskData = mPresenter.getTempOSD();
                // Same pattern as the text background: flip the watermark flag, show it on the
                // button, report which way it went, then submit the OSD.
                remoteWaterMaskData.setIsWaterMask(!remoteWaterMaskData.isWaterMask() ? true : false);
                setWaterMaskUi(true, remoteWaterMaskData.isWaterMask());

                if (remoteWaterMaskData.isWaterMask()) {
                    reportEvent("remoteShowWatermark");
                } else {
                    reportEvent("remoteHiddenWatermark");
                }
                mPresenter.setOsdData();

                break;
            case R.id.remote_config_display_mode_layout:
                // Each of the seven advanced rows reports its own event and toggles its panel; a
                // second tap on the same row collapses it again.
                reportEvent("remoteChangeCameraMode");
                selectItem(modeExpendedItem);
                break;
            case R.id.remote_config_display_anti_flash_layout:
                reportEvent("remoteAntiFlicker");
                selectItem(antiFlashExpendedItem);
                break;
            case R.id.remote_config_display_exposure_layout:
                reportEvent("remoteExposure");
                selectItem(exposureExpendedItem);
                break;
            case R.id.remote_config_display_balance_layout:
                reportEvent("remoteWhiteBalance");
                selectItem(balanceExpendedItem);
                break;
            case R.id.remote_config_display_gray_layout:
                reportEvent("remoteDayAndNight");
                selectItem(grayExpendedItem);
                break;
            case R.id.remote_config_display_backlight_layout:
                reportEvent("remoteBacklight");
                selectItem(backlightExpendedItem);
                break;
            case R.id.remote_config_display_3d_layout:
                reportEvent("remote3DNR");
                selectItem(threeDExpendedItem);
                break;
            case R.id.display_quality_layout:
                reportEvent("remoteQuality");
                // The sub-fragment gets the presenter's device and channel, not the global ones
                // read in onCreateView.
                RemoteDisplayQualityFragment remoteDisplayQualityFragment = RemoteDisplayQualityFragment.newInstance(mPresenter.getSelectedDevice(), mPresenter.getSelectedChannel());
                goToSubFragment(remoteDisplayQualityFragment);
                break;
        }
    }

    /**
     * Keeps at most one panel open: tapping the open panel collapses it and clears
     * lastSelectedItem, while tapping another first collapses the current one and then opens the
     * new one. lastSelectedItem is assigned only after openAnim, because openAnim reads the
     * previous value to allow for the width being freed.
     */
    private void selectItem(RemoteDisplayAdvanceBaseItem SelectedView) {
        selectedView = SelectedView;
        boolean isSelected = SelectedView.getIsSelected();
        if (isSelected) {
            SelectedView.setIsSelected(isSelected ? false : true);
            closeAnimate(SelectedView);
            lastSelectedItem = null;
        } else {
            hideOtherExpendedItem();
            selectedView.setIsSelected(isSelected ? false : true);
            openAnim(selectedView);
            lastSelectedItem = SelectedView;
        }

    }

    /**
     * Opens a panel from width 0 to its natural width and decides once, before the animation
     * starts, whether the scroll view has to follow it.
     */
    private void openAnim(View v) {
        v.setVisibility(View.VISIBLE);
        int height = 0;
        int weight = 0;

        int measureWeight;

        // Both measure specs are 0, which means UNSPECIFIED with no size, so the measured width is
        // the width the panel wants; it is taken from selectedView, the same item as v when called
        // from selectItem.
        selectedView.measure(weight, height);
        measureWeight = selectedView.getMeasuredWidth();

        int[] parentLocation = new int[2];
        // The panel's grandparent's width and screen x position tell how far the content already
        // reaches across the screen.
        View parent = (View) v.getParent().getParent();
        parent.getLocationOnScreen(parentLocation);
        WindowManager wm1 = getActivity().getWindowManager();
        int screenWidth = wm1.getDefaultDisplay().getWidth();

        // Example: grandparent 600 px wide at x=100, panel 200 px, screen 800 px gives
        // 600+200+100=900>800, so it scrolls; if a 150 px panel is closing at the same time its
        // current width is subtracted, giving 750, and no scroll happens.
        if (lastSelectedItem == null) {
            mNeedToScroll = (parent.getWidth() + measureWeight + parentLocation[0]) > screenWidth;
        } else {
            mNeedToScroll = (parent.getWidth() + measureWeight + parentLocation[0] - lastSelectedItem.getWidth()) > screenWidth;
        }

        // The final argument marks this as an opening animator, the only kind that may move the
        // scroll view.
        ValueAnimator animator = createDropAnimator(v, 0, measureWeight, true);
        animator.start();
    }


    /**
     * Shrinks the panel from its current width to 0 and only sets it GONE once the animation ends,
     * so it stays in the layout while shrinking.
     */
    private void closeAnimate(final View view) {
        int origWidth = view.getWidth();
        ValueAnimator animator = createDropAnimator(view, origWidth, 0, false);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Set by openAnim and read by every update callback of the opening animator; closing animators
     * ignore it.
     */
    private boolean mNeedToScroll = false;
    /**
     * Horizontal scroll offset captured when an animator is built; the opening animator scrolls to
     * this base plus its current width.
     */
    private int mScrollX;

    /**
     * Builds a 200 ms int animator whose value is written to the view's layout width on every
     * frame. For an opening animator with mNeedToScroll set, the scroll view follows: a panel
     * growing to 200 px from offset 50 ends with the view scrolled to 250.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end, final boolean isOpenAnimator) {


        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        // mScrollX is shared by all animators; when hideOtherExpendedItem builds a closing
        // animator first, the opening animator built right after overwrites it with the offset at
        // that moment.
        mScrollX = mScrollView.getScrollX();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = value;

                v.setLayoutParams(layoutParams);
                if (mNeedToScroll && isOpenAnimator) {
                    mScrollView.scrollTo(mScrollX + value, 0);
                }
            }
        });

        animator.setDuration(200);
        return animator;
    }

    /**
     * Builds the manual exposure bubble from both the gain and the shutter limits of the temporary
     * ISP data, cast to int; its result returns through setManunalData, which writes only the
     * current min and max values.
     */
    @Override
    public void showExposureManualView(View parent) {
        CameraISPData cameraISPData = mPresenter.getTempISP();

        int gainCurMin = (int) cameraISPData.gainCtlCurMin;
        int gainCurMax = (int) cameraISPData.gainCtlCurMax;
        int gainDefMin = (int) cameraISPData.gainCtlDefMin;
        int gainDefMax = (int) cameraISPData.gainCtlDefMax;

        int shutterCurMin = (int) cameraISPData.shutterCtlCurMin;
        int shutterCurMax = (int) cameraISPData.shutterCtlCurMax;
        int shutterDefMin = (int) cameraISPData.shutterCtlDefMin;
        int shutterDefMax = (int) cameraISPData.shutterCtlDefMax;

        RemoteDisplayExposureManualBubbleView manualExposureView = new RemoteDisplayExposureManualBubbleView(getContext(), gainCurMin, gainCurMax, gainDefMin, gainDefMax, shutterCurMin, shutterCurMax, shutterDefMin, shutterDefMax);
        manualExposureView.delegate = this;
        showBubbleView(parent, manualExposureView, Gravity.TOP);
    }

    /**
     * Like the manual bubble but with the gain limits only; the bubble's result returns through
     * setNoiseData.
     */
    @Override
    public void showExposureNoiseView(View parent) {
        CameraISPData cameraISPData = mPresenter.getTempISP();

        int gainCurMin = (int) cameraISPData.gainCtlCurMin;
        int gainCurMax = (int) cameraISPData.gainCtlCurMax;
        int gainDefMin = (int) cameraISPData.gainCtlDefMin;
        int gainDefMax = (int) cameraISPData.gainCtlDefMax;

        RemoteDisplayExposureNoiseBubbleView noiseView = new RemoteDisplayExposureNoiseBubbleView(getContext(), gainCurMin, gainCurMax, gainDefMin, gainDefMax);
        noiseView.delegate = this;
        showBubbleView(parent, noiseView, Gravity.TOP);
    }

    /**
     * Shutter limits only; the bubble's result returns through setSmearingData.
     */
    @Override
    public void shgowExposureSmearingView(View parent) {
        CameraISPData cameraISPData = mPresenter.getTempISP();

        int shutterCurMin = (int) cameraISPData.shutterCtlCurMin;
        int shutterCurMax = (int) cameraISPData.shutterCtlCurMax;
        int shutterDefMin = (int) cameraISPData.shutterCtlDefMin;
        int shutterDefMax = (int) cameraISPData.shutterCtlDefMax;

        RemoteDisplayExposureSmearingBubbleView smearingView = new RemoteDisplayExposureSmearingBubbleView(getContext(), shutterCurMin, shutterCurMax, shutterDefMin, shutterDefMax);
        smearingView.delegate = this;
        showBubbleView(parent, smearingView, Gravity.TOP);
    }

    /**
     * Stores the chosen exposure type and submits it through setIspData, while the other advanced
     * selections in this fragment use setAdvanceIspData.
     */
    @Override
    public void setExposureData(int index) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eExpType = index;
        mPresenter.setIspData();
    }

    @Override
    public void showBalanceManualView(View parent) {
        // Red and blue gain minimum, current value and range come from the temporary ISP data; the
        // bubble's choice comes back through setBalanceData(int, int).
        CameraISPData cameraISPData = mPresenter.getTempISP();

        int redGainMin = (int) cameraISPData.redGainMin;
        int redGainCur = (int) cameraISPData.redGainCur;
        int redGainDefMin = (int) cameraISPData.redGainMin;
        int redGainDefMax = (int) cameraISPData.redGainMax;


        int blueGainMin = (int) cameraISPData.blueGainMin;
        int blueGainCur = (int) cameraISPData.blueGainCur;
        int blueGainDefMin = (int) cameraISPData.blueGainMin;
        int blueGainDefMax = (int) cameraISPData.blueGainMax;


        RemoteDisplayBalanceManualBubbleView balanceManualBubbleView = new RemoteDisplayBalanceManualBubbleView(getContext(), redGainMin, redGainCur, redGainDefMin, redGainDefMax, blueGainMin, blueGainCur, blueGainDefMin, blueGainDefMax);
        balanceManualBubbleView.delegate = this;
        showBubbleView(parent, balanceManualBubbleView, Gravity.TOP);
    }

    @Override
    public void setBalanceData(int index) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        // Writes the white-balance selection into eScencMode, the field setBalanceUi reads back
        // when data loads.
        cameraISPData.eScencMode = index;
        mPresenter.setAdvanceIspData();
    }

    @Override
    public void showBacklightBubbleView(View parent) {
        // The BLC target min, current and max come from the temporary ISP data, the min filling
        // both lower-bound arguments; the chosen value returns through setBacklightData.
        CameraISPData cameraISPData = mPresenter.getTempISP();

        int blcSelectedCur = (int) cameraISPData.BLCTargetCur;
        int blcMin = (int) cameraISPData.BLCTargetMin;
        int blcMax = (int) cameraISPData.BLCTargetMax;

        RemoteDisplayBacklightBubbleView remoteDisplayBacklightBubbleView = new RemoteDisplayBacklightBubbleView(getContext(), blcMin, blcSelectedCur, blcMin, blcMax);
        remoteDisplayBacklightBubbleView.delegate = this;
        showBubbleView(parent, remoteDisplayBacklightBubbleView, Gravity.TOP);
    }

    @Override
    public void showDynamicBubbleView(View parent) {
        // Same layout as the backlight bubble but built from the DRC targets; the chosen value
        // returns through setdynamicData.
        CameraISPData cameraISPData = mPresenter.getTempISP();

        int drcSelectedCur = (int) cameraISPData.DRCTargetCur;
        int drcMin = (int) cameraISPData.DRCTargetMin;
        int drcMax = (int) cameraISPData.DRCTargetMax;

        RemoteDisplayDynamicBubbleView remoteDisplayDynamicBubbleView = new RemoteDisplayDynamicBubbleView(getContext(), drcMin, drcSelectedCur, drcMin, drcMax);
        remoteDisplayDynamicBubbleView.delegate = this;
        showBubbleView(parent, remoteDisplayDynamicBubbleView, Gravity.TOP);
    }

    @Override
    public void setBacklight(int index) {
        // Sets the backlight mode field eBLCType, which setBacklightUi reads back to preselect the
        // item.
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eBLCType = index;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Builds a new popup on every call and passes it the full screen size and the activity window
     * to place the bubble against parent; every caller here passes Gravity.TOP.
     */
    private void showBubbleView(View parent, View child, int gravity) {
        BubblePopupWindow ControlView = new BubblePopupWindow(getContext());
        ControlView.setBubbleView(child);

        WindowManager wm1 = getActivity().getWindowManager();
        int screenWidth = wm1.getDefaultDisplay().getWidth();
        int screenHeight = wm1.getDefaultDisplay().getHeight();
        ControlView.show(parent, gravity, getActivity().getWindow(), screenWidth, screenHeight, child);
    }

    /**
     * Collapses the open panel, if any; lastSelectedItem is not cleared here because selectItem
     * reassigns it right after opening the new panel.
     */
    private void hideOtherExpendedItem() {
        if(lastSelectedItem != null){
            lastSelectedItem.setIsSelected(false);
            closeAnimate(lastSelectedItem);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Pops back to the previous fragment before the base class handles the press, and returns
        // the base result.
        backToLastFragment();
        return super.onBackPressed();
    }

    //Channel action
    private void openCurrentChannel() {

        // The observer is added before the device is opened, so status changes made while opening
        // reach this fragment.
        mSelGlobalChannel.addObserver(channelObserver);

        mSelGlobalDevice.openDeviceAsync();
        // Live starts only if the posted task finds the device in the open-succeeded state;
        // otherwise the channel is left as it is. Trace: status -2 maps to OPENING in
        // ISPStatusChangeRunnable, and a failed start sets -4, which falls to the default case and
        // shows CLOSED.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mSelGlobalDevice.getDeviceState()) {
                    mSelGlobalChannel.setPreviewStatus(-2);
                    boolean startDisplayLiveRet = mSelGlobalChannel.startDisplayLive();
                    if (!startDisplayLiveRet) {
                        mSelGlobalChannel.setPreviewStatus(-4);
                    }
                }
            }
        });
    }

    /**
     * The status is set inside a device task: a channel without a camera gets -10 (CAMERA_UNBIND)
     * when it is a base channel that is not base-bound and -9 (VIDEO_LOST) otherwise, and a
     * channel with a camera gets -7, shown as CLOSED through the default case; live is stopped
     * after the status is set.
     */
    private void closeCurrentChannel() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!mSelGlobalChannel.getIsHasCamera()) {
                    mSelGlobalChannel.setPreviewStatus((mSelGlobalChannel.getIsBaseChannel() && !mSelGlobalChannel.getIsBaseBindingChannel()) ?
                            -10 : -9);
                } else {
                    mSelGlobalChannel.setPreviewStatus(-7);
                }

                mSelGlobalChannel.stopLive();
            }
        });
        // The observer is removed on the calling thread without waiting for the posted task, so
        // the status set there may not reach this fragment.
        mSelGlobalChannel.deleteObserver(channelObserver);
    }

    //Channel observer
    private class DisplayChannelPreviewObserver extends ChannelPreviewObserver {

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new ISPFrameChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {

        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new ISPStatusChangeRunnable(channel));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {

        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {

        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {

        }
    }

    /**
     * Pushes the newest frame to the cell; if the channel is still at -8 (OPENING) and a frame
     * exists, its status first moves to -3, which the status runnable shows as OPEN_SUCCEED.
     */
    private class ISPFrameChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPFrameChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }
            if ((-8 == mChannel.getPreviewStatus()) && (mChannel.getPreviewFrameData() != null)) {
                mChannel.setPreviewStatus(-3);
            }
            mISPPlayerCell.setImageData(mChannel.getPreviewFrameData());
        }
    }

    /**
     * Ignores events from any channel whose device or channel id differs from the global edit
     * channel, then maps the status; -1 keeps NONE and any unlisted value shows CLOSED.
     */
    private class ISPStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPStatusChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }

            int channelId = mChannel.getChannelId();
            int deviceId = mChannel.getDeviceId();

            Channel editChannel = getGlobalEditChannel();
            if (deviceId != editChannel.getDeviceId() || channelId != editChannel.getChannelId()) {
                return;
            }

            int previewStatus = mChannel.getPreviewStatus();
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            // map the channel preview status onto the player cell status
            switch (previewStatus) {
                case -10:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                    break;
                case -9:
                    cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    break;
                case -8:
                case -5:
                case -2:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                    break;
                case -3:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    break;
                case -1:
                    break;
                default:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                    break;
            }
            mISPPlayerCell.updateShowViewByStatus(cellStatus);
        }
    }

    /**
     * Called from the presenter's constructor in onCreateView, so mPresenter is set before
     * onViewCreated and before any listener can run.
     */
    @Override
    public void setPresenter(RemoteDisplayContract.presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Swaps the name button's listener to match the state: when the name is shown a tap opens the
     * position dialog; when hidden a tap turns the name on, submits the OSD and calls this method
     * with true, which installs the dialog listener.
     */
    @Override
    public void setNamePositionUi(boolean isDisplayName) {

        isShowNameButton.setSelected(isDisplayName);
        if (isDisplayName) {
            isShowNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNameLocationDialog();
                }
            });
        } else {
            isShowNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportEvent("remoteShowName");
                    OSDData osdData = mPresenter.getTempOSD();
                    osdData.setIsDisplayName(true);
                    mPresenter.setOsdData();
                    setNamePositionUi(true);
                }
            });
        }
    }

    /**
     * Same listener swap as setNamePositionUi for the date button; it also replaces the
     * fragment-wide listener from initListener, so the is_show_date_button case in onClick runs
     * only until the first call here.
     */
    @Override
    public void setDatePositionUi(Boolean isDisPlayDate) {

        isShowDateButton.setSelected(isDisPlayDate);
        if (isDisPlayDate) {
            isShowDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateLocationDialog();
                }
            });
        } else {
            isShowDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportEvent("remoteShowDate");
                    OSDData osdData = mPresenter.getTempOSD();
                    osdData.setIsDisPlayDate(true);
                    mPresenter.setOsdData();
                    setDatePositionUi(true);
                }
            });
        }
    }

    /**
     * The selected state is only updated when the feature is supported; otherwise the whole card
     * is hidden.
     */
    @Override
    public void setTextBackgroundUi(Boolean isSupport, Boolean enable) {
        if (isSupport) {
            textBackgroundLayout.setVisibility(View.VISIBLE);
            textBackgroundButton.setSelected(enable);
        } else {
            textBackgroundLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The row is hidden only when neither mirror nor flip is supported; when it is shown the
     * button's selected state follows isMirror.
     */
    @Override
    public void setRotationAndMirroringUi(Boolean isSupportMirror, Boolean isSupportFlip, Boolean isMirror, Boolean isFlip) {
        if (!isSupportMirror && !isSupportFlip) {
            rotationAndMirroringLayout.setVisibility(View.GONE);
        } else {
            rotationAndMirroringLayout.setVisibility(View.VISIBLE);
            mirrorButton.setSelected(isMirror);
            Log.d(getClass().toString(), "setRotationAndMirroringUi: " + isMirror);
        }
    }

    /**
     * Same pattern as the text background card: hide when unsupported, otherwise show and reflect
     * the current watermark flag.
     */
    @Override
    public void setWaterMaskUi(Boolean isSupport, Boolean waterMaskEnable) {
        if (isSupport) {
            waterMaskLayout.setVisibility(View.VISIBLE);
            waterMaskButton.setSelected(waterMaskEnable);
        } else {
            waterMaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses startLoading: the container is shown and the loader hidden.
     */
    @Override
    public void loadSuccess() {
        container.setVisibility(View.VISIBLE);
        loadDataView.loadSuccess();
        loadDataView.setVisibility(View.GONE);
    }

    /**
     * Leaves the container hidden and switches the loader to its failed state, whose retry
     * listener from initView fetches again.
     */
    @Override
    public void loadFail() {
        loadDataView.setLoadFailedState(R.string.nothing);
    }

    /**
     * Preselects the mode item from the camera's current mode index.
     */
    @Override
    public void setModeUi(Boolean isSupport, CameraModeInfo cameraModeInfo) {
        if (isSupport) {
            modeItem.setVisibility(View.VISIBLE);
            modeExpendedItem.setItems(cameraModeInfo.getCameraMode());
        } else {
            modeItem.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the stored anti-flicker value to an item index: 0 or 3 select item 2, 1 selects item 0
     * and 2 selects item 1, so a stored 2 preselects item 1; any other value leaves the selection
     * unchanged.
     */
    @Override
    public void setAntiFlickUi(boolean isSupport, CameraISPData cameraISPData) {
        if (isSupport) {
            antiFlashItem.setVisibility(View.VISIBLE);
            int index = cameraISPData.getAntiFlick();
            if (index == 0 || index == 3) {
                antiFlashExpendedItem.setItems(2);

            } else if (index == 1) {
                antiFlashExpendedItem.setItems(0);
            } else if (index == 2) {
                antiFlashExpendedItem.setItems(1);
            }
        } else {
            antiFlashItem.setVisibility(View.GONE);
        }
    }

    /**
     * The stored exposure type is used directly as the item index.
     */
    @Override
    public void setExposureUi(boolean supportAdvanced, CameraISPData cameraISPData) {
        if (supportAdvanced) {
            exposureItem.setVisibility(View.VISIBLE);
            exposureExpendedItem.setItems(cameraISPData.eExpType);
        } else {
            exposureItem.setVisibility(View.GONE);
        }
    }

    /**
     * eScencMode 0 selects item 0 and 3 selects item 1; any other mode keeps the current
     * selection.
     */
    @Override
    public void setBalanceUi(boolean supportAdvanced, CameraISPData cameraISPData) {
        if (supportAdvanced) {
            balanceItem.setVisibility(View.VISIBLE);
            if (cameraISPData.eScencMode == 0) {
                balanceExpendedItem.setItems(0);

            } else if (cameraISPData.eScencMode == 3) {
                balanceExpendedItem.setItems(1);
            }
        } else {
            balanceItem.setVisibility(View.GONE);
        }
    }

    /**
     * eDayNightMode 0, 2 and 1 select items 0, 1 and 2 in that order, so a stored 2 shows item 1;
     * other values change nothing.
     */
    @Override
    public void setGrayUi(boolean supportAdvanced, CameraISPData cameraISPData) {
        if (supportAdvanced) {
            grayItem.setVisibility(View.VISIBLE);
            if (cameraISPData.eDayNightMode == 0) {
                grayExpendedItem.setItems(0);
            } else if (cameraISPData.eDayNightMode == 2) {
                grayExpendedItem.setItems(1);

            } else if (cameraISPData.eDayNightMode == 1) {
                grayExpendedItem.setItems(2);
            }
        } else {
            grayItem.setVisibility(View.GONE);
        }
    }

    /**
     * eBLCType is used directly as the item index.
     */
    @Override
    public void setBacklightUi(boolean supportAdvanced, CameraISPData cameraISPData) {
        if (supportAdvanced) {
            backlightItem.setVisibility(View.VISIBLE);
            backlightExpendedItem.setItems(cameraISPData.eBLCType);
        } else {
            backlightItem.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when advanced settings are supported and lSupportNR3D is non-zero; eNR3D 0
     * selects item 0 and 3 selects item 1, and other values change nothing.
     */
    @Override
    public void set3dUi(boolean supportAdvanced, CameraISPData cameraISPData) {
        if (supportAdvanced && cameraISPData.lSupportNR3D != 0) {
            threeDItem.setVisibility(View.VISIBLE);
            if (cameraISPData.eNR3D == 0) {
                threeDExpendedItem.setItems(0);
            } else if (cameraISPData.eNR3D == 3) {
                threeDExpendedItem.setItems(1);
            }
        } else {
            threeDItem.setVisibility(View.GONE);
        }
    }

    /**
     * The OSD, ISP and camera-mode failure toasts are shown directly on the calling thread, so
     * their callers must be on the UI thread.
     */
    @Override
    public void showSetOsdFailedUi() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    public void showSetIpsFailedUi() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    public void showSetAdvanceIspFailedUi() {
        // Wrapped in runOnUiThread, so the advanced-ISP failure may be reported from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });

    }

    @Override
    public void showSetCameraModeFailedUi() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    public void setModeData(int modeIndex) {
        // Writes the chosen mode into the temporary camera-mode data and submits it.
        CameraModeInfo cameraModeInfo = mPresenter.getTempCameraModeData();
        cameraModeInfo.setCameraMode(modeIndex);
        mPresenter.setCameraModeData();
    }

    @Override
    public void setAntiFlickData(int index) {
        // Stores the item index as given; setAntiFlickUi applies its own mapping when the value is
        // read back.
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.setAntiFlick(index);
        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setNoiseData(int minValue, int maxValue) {
        // Only the current gain min and max change; the default bounds read by
        // showExposureNoiseView stay as loaded.
        CameraISPData cameraISPData = mPresenter.getTempISP();

        cameraISPData.gainCtlCurMin = minValue;
        cameraISPData.gainCtlCurMax = maxValue;

        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setSmearingData(int minValue, int maxValue) {
        // Only the current shutter min and max change, mirroring setNoiseData for the shutter
        // limits.
        CameraISPData cameraISPData = mPresenter.getTempISP();

        cameraISPData.shutterCtlCurMin = minValue;
        cameraISPData.shutterCtlCurMax = maxValue;

        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setManunalData(int gainVluleMin, int gainValueMax, int shutterValueMin, int shutterValueMax) {
        // Writes both current ranges at once, the gain and shutter pairs that
        // showExposureManualView handed to the bubble.
        CameraISPData cameraISPData = mPresenter.getTempISP();

        cameraISPData.gainCtlCurMin = gainVluleMin;
        cameraISPData.gainCtlCurMax = gainValueMax;
        cameraISPData.shutterCtlCurMin = shutterValueMin;
        cameraISPData.shutterCtlCurMax = shutterValueMax;

        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setBalanceData(int redValue, int blueValue) {
        // Only the current red and blue gains change; their min and max stay as loaded.
        CameraISPData cameraISPData = mPresenter.getTempISP();

        cameraISPData.redGainCur = redValue;
        cameraISPData.blueGainCur = blueValue;

        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setGrayData(int index) {
        // The item index goes directly into eDayNightMode, with no reverse of the mapping
        // setGrayUi uses.
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eDayNightMode = index;
        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setBacklightData(int selectedValue) {
        // Sets the current BLC target chosen in the backlight bubble.
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.BLCTargetCur = selectedValue;
        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setdynamicData(int selectedValue) {
        // Sets the current DRC target chosen in the dynamic bubble.
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.DRCTargetCur = selectedValue;
        mPresenter.setAdvanceIspData();
    }

    @Override
    public void set3dData(int index) {
        // The item index goes directly into eNR3D, with no reverse of the mapping set3dUi uses.
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eNR3D = index;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Builds a bottom action sheet of positions; the adapter gets the current name position and
     * the date position, and picking one submits the new name position and dismisses the dialog.
     * The dialog field is assigned before show, so the listeners that dismiss it find it set.
     */
    private void showNameLocationDialog() {
        View nameLocationView = LayoutInflater.from(getContext()).inflate(R.layout.remote_display_popup_view, null);
        RecyclerView recyclerView = (RecyclerView) (nameLocationView.findViewById(R.id.display_dialog_recyclerview));
        TextView title = (TextView) nameLocationView.findViewById(R.id.display_dialog_title);
        LinearLayout hide = (LinearLayout) nameLocationView.findViewById(R.id.display_dialog_hide_button);
        LinearLayout cancel = (LinearLayout) nameLocationView.findViewById(R.id.display_dialog_cancel_button);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        title.setText(R.string.display_page_camera_name_item_label);
        recyclerView.setAdapter(new RemoteDisplayDialogRecyclerAdapter(new RemoteDisplayDialogRecyclerAdapter.RemoteDisplayDialogDelegate() {
            @Override
            public void onItemClick(int number) {
                reportEvent("remoteShowNamePosition");
                setNamePositionData(number);
                nameLocationDialog.dismiss();
            }
        }, mPresenter.getTempOSD().getNamePos(), mPresenter.getTempOSD().getDatePosition()));

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteHiddenName");
                // The button UI and its click listener are reset to the hidden state and the
                // OSD flag is cleared.
                setNamePositionUi(false);
                OSDData osdData = mPresenter.getTempOSD();
                osdData.setIsDisplayName(false);
                mPresenter.setOsdData();
                nameLocationDialog.dismiss();
            }
        });

        // Cancel only dismisses; nothing is written.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameLocationDialog.dismiss();
            }
        });

        // A full-width window pinned to the bottom gives the sheet layout; a new dialog is built
        // on every call and stored in the field the listeners dismiss.
        nameLocationDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        nameLocationDialog.setContentView(nameLocationView);
        Window dialogWindow = nameLocationDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        nameLocationDialog.show();
    }

    /**
     * Same sheet as showNameLocationDialog with the positions swapped: the date position is passed
     * first and the name position second.
     */
    private void showDateLocationDialog() {
        View dateLocationView = LayoutInflater.from(getContext()).inflate(R.layout.remote_display_popup_view, null);
        RecyclerView recyclerView = (RecyclerView) (dateLocationView.findViewById(R.id.display_dialog_recyclerview));
        TextView title = (TextView) dateLocationView.findViewById(R.id.display_dialog_title);
        LinearLayout hide = (LinearLayout) dateLocationView.findViewById(R.id.display_dialog_hide_button);
        LinearLayout cancel = (LinearLayout) dateLocationView.findViewById(R.id.display_dialog_cancel_button);

        title.setText(R.string.common_time_date);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RemoteDisplayDialogRecyclerAdapter(new RemoteDisplayDialogRecyclerAdapter.RemoteDisplayDialogDelegate() {
            @Override
            public void onItemClick(int number) {
                reportEvent("remoteShowDatePositon");
                setDatePositionData(number);
                dateLocationDialog.dismiss();
            }
        }, mPresenter.getTempOSD().getDatePosition(), mPresenter.getTempOSD().getNamePos()));
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteHiddenDate");
                // Resetting the button to its hidden state makes the next tap turn the date back
                // on; the flag is then cleared and the OSD submitted.
                setDatePositionUi(false);

                OSDData osdData = mPresenter.getTempOSD();
                osdData.setIsDisPlayDate(false);
                mPresenter.setOsdData();

                dateLocationDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateLocationDialog.dismiss();
            }
        });

        dateLocationDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        dateLocationDialog.setContentView(dateLocationView);
        Window dialogWindow = dateLocationDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dateLocationDialog.show();
    }

    /**
     * Edits the temporary OSD in place and submits it; the show flag is left unchanged.
     */
    public void setNamePositionData(int namePosition) {
        mPresenter.getTempOSD().setNamePosition(namePosition);
        mPresenter.setOsdData();
    }

    /**
     * Same as setNamePositionData for the date position.
     */
    public void setDatePositionData(int datePosition) {
        mPresenter.getTempOSD().setDatePosition(datePosition);
        mPresenter.setOsdData();
    }

    /**
     * Returns a fixed module name for this fragment.
     */
    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
