/*
 * Runs the player console's pan, tilt, zoom and focus panel and its saved-position (preset) picker
 * for the current channel. On activity creation it binds views, wires listeners and registers
 * itself as the delegate of the PTZ action handler from the player state provider, then asks for
 * presets when the channel and device allow it. User input goes to the handler as actions, and the
 * handler answers through the delegate callbacks, which update the preset-load state and call
 * refreshSubViews or refreshPreset. mAvailablePositionInfo, keyed by preset id, is shared by the
 * picker, the delete dialog and the cruise page. The picker, however, addresses entries by their
 * index in that map, so ids and item indexes are converted back and forth.
 */
package com.android.bc.player.consolefragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.ExpandButton;
import com.android.bc.component.InputDialog;
import com.android.bc.component.PTZDirectionControlView;
import com.android.bc.component.PositionPickAdapter;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.PositionDeleteDialog;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConsolePTZFragment extends ConsoleFragment implements PTZController.PTZViewDelegate,
                                                                   View.OnClickListener {
    private static final String TAG = "ConsolePTZFragment";

    private ExpandButton mZoomH;
    private ExpandButton mZoomPt;
    private ExpandButton mFocusH;
    private ExpandButton mFocusPt;
    private View mZoomFocusContainer;
    private View mPTContainer;
    private View mNotSupport;
    private TextView mNotSupportText;
    private View mPresetContainer;
    private PTZDirectionControlView mDirControl;
    private View mNoMarkTipView;
    private View mPresetPickLl;
    private View mQuitBtn;
    private View mAuto;
    private View mAutoTv;
    private View mMark;
    private View mMarkTv;
    private View mGetDataLayout;
    private View mCruiseBtn;
    private RecyclerView mPositionPickView;
    private PositionPickAdapter mPositionPickViewAdapter;
    private LoadDataView mLiveMenuLoadDataView;
    private View mEditBtn;
    private PositionDeleteDialog mDeleteDialog;
    private InputDialog mMarkDialog;
    private DemonstrateDialog mTipDialog;
    private PTZActionHandler mActionHandler;
    /**
     * Last mode applied by setViewMode. The GETTING case compares against it before it is
     * overwritten, so DEFAULT here means nothing has been shown yet.
     */
    private VIEW_MODE mViewMode = VIEW_MODE.DEFAULT;
    /**
     * Set only by the handler callbacks onLoadingPreset, onLoadPresetFail and onLoadPresetSuccess.
     * refreshSubViews reads it to choose the loading or failed screen, and the retry button only
     * fetches again in the failed state.
     */
    private PRESET_GET_MODE mPresetGetState = PRESET_GET_MODE.PRESET_DEFAULT_STATE;

    /**
     * Preset id to display name for every position the picker shows. refreshPreset fills it in
     * ascending id order and skips ids with empty names, so ids can have gaps while item indexes
     * do not. For example, ids {0, 2, 3} are items 0, 1, 2.
     */
    private LinkedHashMap<Integer, String> mAvailablePositionInfo = new LinkedHashMap<>();
    /**
     * Preset id of the highlighted position, or -1 for none. refreshPreset uses it to work out the
     * highlighted item index after each rebuild.
     */
    private int mSelectedPositionKey = -1;

    /**
     * Which panel region is visible. setViewMode maps each value to the visibility of the PT
     * container, the zoom/focus container, the not-supported text and the loading layout.
     */
    enum VIEW_MODE {
        DEFAULT,
        PTZ,
        NOT_SUPPORT,
        NO_PERMISSION,
        ZOOM_FOCUS,
        GETTING,
        GET_FAILED,
    }

    /**
     * Progress of the preset list fetch, as reported by the handler.
     */
    enum PRESET_GET_MODE {
        PRESET_DEFAULT_STATE,
        PRESET_GETTING_STATE,
        PRESET_GET_SUCCESS_STATE,
        PRESET_GET_FAILED_STATE,
    }

    @Override
    int getLayoutID() {
        return R.layout.preview_ptz_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getViews must run before setListeners, because the listeners are attached to the fields
        // it fills. The delegate is registered before getDataOnEnter so the handler's replies to
        // the preset request reach this fragment.
        super.onActivityCreated(savedInstanceState);
        getViews();
        setListeners();
        mActionHandler = getPlayerStateProvider().getPTZActionHandler();
        mActionHandler.registerViewDelegate(this);
        showTip();

        getDataOnEnter();
    }

    /**
     * Requests presets only for a camera channel whose device has admin permission and supports
     * presets, then redraws. Whatever load state the handler has reported by then decides whether
     * the loading screen shows. The retry button calls this again after a failed fetch.
     */
    private void getDataOnEnter() {
        final Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            return;
        }
        if (channel.getIsHasCamera()) {
            final Device device = channel.getDevice();
            if (device.getHasAdminPermission()) {
                boolean hasPreset = channel.getIsSupportPreset();
                if (hasPreset) {
                    mActionHandler.presetGetAction();
                }
                refreshSubViews();
            }
        }
    }

    private void getViews() {
        // Both the horizontal and the expanded variants of the zoom and focus buttons get the same
        // label and icon, and the visibility methods below treat them as one group.
        View root = getView();
        mZoomH = (ExpandButton) root.findViewById(R.id.ptz_fmg_zoom_h);
        mZoomPt = (ExpandButton) root.findViewById(R.id.ptz_fmg_zoom_expand);
        mZoomPt.setText(Utility.getResString(R.string.live_page_toolbar_ptz_zoom));
        mZoomH.setText(Utility.getResString(R.string.live_page_toolbar_ptz_zoom));
        mFocusH = (ExpandButton) root.findViewById(R.id.ptz_fmg_focus_h);
        mFocusPt = (ExpandButton) root.findViewById(R.id.ptz_fmg_focus_expand);
        mFocusH.setText(Utility.getResString(R.string.live_page_toolbar_ptz_focus));
        mFocusPt.setText(Utility.getResString(R.string.live_page_toolbar_ptz_focus));

        setZoomFocusViewData();
        mZoomFocusContainer = root.findViewById(R.id.ptz_fmg_zoom_focus_container);
        mPTContainer = root.findViewById(R.id.ptz_fmg_pt_container);
        mNotSupport = root.findViewById(R.id.ptz_fmg_not_support);
        mNotSupportText = (TextView) root.findViewById(R.id.ptz_fmg_not_support_text);
        mPresetContainer = root.findViewById(R.id.ptz_fmg_preset_container);
        mNoMarkTipView = root.findViewById(R.id.no_mark_tv);
        mPresetPickLl = root.findViewById(R.id.ptz_fmg_preset_pick_ll);
        mAuto = root.findViewById(R.id.ptz_fmg_auto);
        mAutoTv = root.findViewById(R.id.ptz_fmg_auto_tv);
        mMark = root.findViewById(R.id.ptz_fmg_mark);
        mMarkTv = root.findViewById(R.id.ptz_fmg_mark_tv);
        mDirControl = (PTZDirectionControlView) root.findViewById(R.id.ptz_fmg_direction_control);
        mQuitBtn = root.findViewById(R.id.ptz_fmg_quit);
        mPositionPickView = (RecyclerView) root.findViewById(R.id.preset_position_pick_view);
        // The picker is a single horizontal row; its items are the values of
        // mAvailablePositionInfo in map order.
        mPositionPickView.setLayoutManager(new LinearLayoutManager(getContext(),
                                                                   LinearLayoutManager.HORIZONTAL,
                                                                   false));
        mPositionPickViewAdapter = new PositionPickAdapter(getContext());
        mPositionPickView.setAdapter(mPositionPickViewAdapter);
        mPositionPickView.setHasFixedSize(true);
        mGetDataLayout = root.findViewById(R.id.get_data_layout);
        mEditBtn = root.findViewById(R.id.edit_position_btn);
        mCruiseBtn = root.findViewById(R.id.cruise_entry_btn);
        mLiveMenuLoadDataView = (LoadDataView) root.findViewById(R.id.live_menu_load_data_view);

    }

    private void setZoomFocusViewData() {
        mFocusH.setExpandButtonImageResource(R.drawable.btn_focus);
        mFocusPt.setExpandButtonImageResource(R.drawable.btn_focus);
        mZoomH.setExpandButtonImageResource(R.drawable.btn_zoom);
        mZoomPt.setExpandButtonImageResource(R.drawable.btn_zoom);
    }

    private void setListeners() {
        // A tap anywhere on the panel background reaches onClick, which collapses every expanded
        // zoom/focus button.
        getView().findViewById(R.id.ptz_frag_container).setOnClickListener(this);
        mQuitBtn.setOnClickListener(this);
        mZoomPt.setListener(new ZoomListener());
        mZoomH.setListener(new ZoomListener());
        mFocusPt.setListener(new FocusListener());
        mFocusH.setListener(new FocusListener());
        mAuto.setOnClickListener(this);
        mMark.setOnClickListener(this);
        mCruiseBtn.setOnClickListener(this);
        mDirControl.setIPTZDirectionDelegate(
                new PTZDirectionControlView.IPTZDirectionDelegate() {
                    @Override
                    public void ptzDirAction(final PTZ_ACTION ptzAction) {
                        // Moving the camera by hand takes it off any preset, so the highlighted
                        // position is cleared after the move is sent.
                        mActionHandler.OnDirectionAction(ptzAction);
                        onPtzDirChangedByUser();
                    }

                    @Override
                    public void touchDown() {
                        // Touching the direction pad closes the expanded zoom and focus buttons so
                        // they do not overlap the pad.
                        mZoomPt.collapse();
                        mFocusPt.collapse();
                    }

                    @Override
                    public void touchUp() {
                        // Releasing the pad sends a stop, so the camera moves only while the pad
                        // is held.
                        mActionHandler.onStopAction();
                    }
                }
        );
        mLiveMenuLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mPresetGetState == PRESET_GET_MODE.PRESET_GET_FAILED_STATE) {
                    getDataOnEnter();
                }
            }
        });
        mPositionPickViewAdapter.setOnItemClickListener(new PositionPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(final View view, final int position) {
                // The click position is an item index. It is bounds-checked against the shown
                // entries, then turned into a preset id before being selected and sent as a go-to.
                if (position >= 0
                    && position < mAvailablePositionInfo.size()) {
                    int presetId = getPresetIdOfItem(position);
                    if (presetId >= 0) {
                        setSelectedPosition(presetId);
                        // LOG: LIVE: go to the selected position. So user can use quick access to go to the expected position.
                        mActionHandler.presetGoToAction(presetId);
                        reportEvent("player", "livePickPosition");
                    }
                }
            }
        });
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Any delete dialog still open is dismissed before a new one is built, so only one
                // instance is ever showing.
                if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                    mDeleteDialog.dismiss();
                }
                mDeleteDialog = new PositionDeleteDialog(
                        getContext());
                mDeleteDialog.setModel(mAvailablePositionInfo, mSelectedPositionKey);
                mDeleteDialog.setOperationDelegate(new PositionDeleteDialog.OperationDelegate() {
                    @Override
                    public void onSaveClick(final Map<Integer, String> newPositionMap) {
                        if(newPositionMap == null) {
                            Log.e(getClass().getName(), "(onSaveClick) --- newPositionMap is null");
                        } else {
                            // The dialog returns the positions the user kept. Every current entry
                            // whose id is missing from that map is queued for deletion. For
                            // example, current {0:A, 2:B, 3:C} and returned {0:A, 3:C} give ids
                            // [2] and names [B].
                            List<Integer> deletedList = new ArrayList<>();
                            List<String> deletedNameList = new ArrayList<>();
                            Iterator<Map.Entry<Integer, String>> iterator
                                    = mAvailablePositionInfo.entrySet().iterator();
                            while(iterator.hasNext()) {
                                Map.Entry<Integer, String> item = iterator.next();
                                if(!newPositionMap.containsKey(item.getKey())) {
                                    deletedList.add(item.getKey());
                                    deletedNameList.add(item.getValue());
                                }
                            }
                            // Nothing removed means nothing to send, so the dialog just closes.
                            // Otherwise it shows a loading state until onDeletePositionFinish
                            // reports the result.
                            if(deletedList.size() == 0) {
                                mDeleteDialog.dismiss();
                            } else {
                                mDeleteDialog.showLoading(deletedNameList);
                                mActionHandler.presetDeleteAction(deletedList);
                            }
                        }
                    }
                });
                mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        // Orientation is locked to portrait while the dialog is up and released
                        // again on dismiss.
                        setAllowOrientationSensor(false);
                    }
                });
                mDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        setAllowOrientationSensor(true);
                    }
                });
                mDeleteDialog.show();
                // LOG: LIVE: user edited the position - delete the selected positions
                reportEvent("player", "liveDeletePosition");
            }
        });
    }

    /**
     * Maps a picker item index back to a preset id. The picker lists only presets in the shown map,
     * so the id is the index in the channel's full preset list and the item index counts
     * only shown entries. For the names ["A", "", "B"], item 1 maps to preset id 2. Returns -1
     * when the index is beyond the shown entries.
     */
    private int getPresetIdOfItem(int itemIndex) {
        // get preset list
        ArrayList<String> presetInfoList = getPresetInfoOfCurChannel();
        int availablePositionCount = 0;
        int presetIdOfItem = -1;
        // loop and find
        for(int presetId = 0; presetId < presetInfoList.size(); presetId++) {
            // Ids without a shown entry are skipped and do not advance the item count, which is
            // how the gaps in preset ids are collapsed into item indexes.
            if (!mAvailablePositionInfo.containsKey(presetId)) {
                continue;
            } else {
                availablePositionCount++;
            }
            if (itemIndex == (availablePositionCount - 1)) {
                presetIdOfItem = presetId;
            }
        }
        return presetIdOfItem;
    }

    /**
     * Inverse of getPresetIdOfItem. It walks the map in insertion order, counting entries, and
     * returns the count when the key matches. With keys {0, 2, 3}, id 3 gives 2; -1 or an absent
     * id gives -1.
     */
    private int getItemIndexOfPresetId(int presetID) {
        int curItemIndex = -1;
        Iterator<Map.Entry<Integer, String>> iterator = mAvailablePositionInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            curItemIndex++;
            Map.Entry<Integer, String> item = iterator.next();
            // The Integer key is unboxed for this comparison, so it compares values rather than
            // references.
            if (item.getKey() == presetID) {
                return curItemIndex;
            }
        }
        return -1;
    }

    /**
     * Falls back to an empty list when there is no channel or the channel has no camera, so
     * callers can index without a null check.
     */
    public ArrayList<String> getPresetInfoOfCurChannel() {
        ArrayList<String> presetInfo = new ArrayList<>();
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            return presetInfo;
        }
        if (channel.getIsHasCamera()) {
            presetInfo = channel.getPTZPresetInfoList();
        }
        return presetInfo;
    }

    public void onPositionChanged() {
        // Keys are never negative, so -1 maps to item index -1 and clears the adapter's highlight
        // as well as the stored key.
        setSelectedPosition(-1);
    }

    public void setSelectedPosition(int presetIdOfPosition) {
        // Ignored when presets are unsupported or the device lacks admin permission, so the picker
        // highlight is left unchanged.
        if (isSupportPreset()) {
            mSelectedPositionKey = presetIdOfPosition;
            int itemIndexOfPresetId = getItemIndexOfPresetId(presetIdOfPosition);
            mPositionPickViewAdapter.setSelectedPosition(itemIndexOfPresetId);
        }
    }

    private void onPtzDirChangedByUser() {
        // Clears the selection only when the adapter actually has one.
        if (mPositionPickViewAdapter.getIsHasSelectedPosition()) {
            onPositionChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        // Every tap collapses all four expand buttons first, whatever view was tapped.
        mZoomPt.collapse();
        mFocusPt.collapse();
        mZoomH.collapse();
        mFocusH.collapse();
        if (v == mAuto) {
            mActionHandler.onAutoAction();
            onPtzDirChangedByUser();
            // LOG: LIVE: tap on Auto mod on PTZ control panel
            reportEvent("player", "livePtzAuto");
        } else if (v == mMark) {
            onMarkClick(v);
            // LOG: LIVE: add the position to favorite. Favorite position can be quickly accessed from the preset area on the bottom of the player
            reportEvent("player", "liveAddPosition");
        } else if (v == mQuitBtn) {
            backToLastFragment();
        } else if (v == mCruiseBtn) {
            // LOG: LIVE: The user entered the cruise page through the [Cruise] button on the PTZ extension panel
            reportEvent("player", "liveCruise");
            goCruisePage();
        }
    }

    private void goCruisePage() {
        CruiseFragment cruiseFragment = new CruiseFragment();
        // The cruise page receives the current id-to-name map so it can offer the same positions.
        cruiseFragment.setAvailablePositionInfo(mAvailablePositionInfo);
        goToSubFragment(cruiseFragment, 1);
    }

    private void onMarkClick(final View v) {
        // A highlighted position means the camera is still at a saved preset, so marking it again
        // is refused with a toast.
        if (mPositionPickViewAdapter.getIsHasSelectedPosition()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(),
                                      R.string.live_page_toolbar_ptz_position_has_been_marked);
                }
            });
        } else {
            Channel channel = getPlayerChannelProvider().getCurrentChannel();
            if(channel == null) {
                Log.e(TAG, "(presetSetAction) --- channel is null ... ");
                return;
            }
            Device device = channel.getDevice();
            if (device == null) {
                Log.e(TAG, "(presetSetAction) --- device is null ... ");
                return;
            }
            if (!device.getHasAdminPermission()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BCToast.showToast(getContext(),
                                          R.string.common_no_admin_permission_message);
                    }
                });
            } else {
                // Replaces any mark dialog already showing. The typed name goes to the handler
                // through InputListener, and orientation stays locked to portrait until the dialog
                // is dismissed.
                if (mMarkDialog != null && mMarkDialog.isShowing()) {
                    mMarkDialog.dismiss();
                }
                mMarkDialog = new InputDialog(getContext());
                mMarkDialog.setInputListener(new InputListener(channel, device, getContext()));
                mMarkDialog.show();
                setAllowOrientationSensor(false);
                mMarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        setAllowOrientationSensor(true);
                    }
                });
            }
        }
    }

    /**
     * false locks the activity to sensor-driven portrait; true hands orientation back to the user
     * setting. Nothing happens if the fragment is detached.
     */
    private void setAllowOrientationSensor(boolean isAllow) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(getClass().getName(), "(setAllowOrientationSensor) --- activity is null");
        } else {
            if (isAllow) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    @Override
    public void onDestroy() {
        // Pending mark names held by the handler are cleared before unregistering, since
        // refreshPreset reads them to label positions that are still being saved.
        Map<Integer,String> markingPositions = mActionHandler.getMarkingPositions();
        if (markingPositions != null) {
            markingPositions.clear();
        }
        mActionHandler.unRegisterViewDelegate(this);
        hideTip();
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
        if (mMarkDialog != null && mMarkDialog.isShowing()) {
            mMarkDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        // The tip dialog is only wanted in portrait, so rotating to landscape dismisses it and
        // rotating back tries to show it again.
        if(paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTip();
        } else {
            showTip();
        }
    }


    private void showTip() {
        // Shows the tip only in portrait and only while the shared-preference flag reads false.
        // Otherwise the field is cleared so hideTip has nothing to dismiss.
        if (!getPlayerStateProvider().getIsInLandscape()) {
            boolean isTipShown = (boolean) Utility.getShareFileData(getContext(),
                                                                    "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN",
                                                                    false);
            if (!isTipShown) {
                mTipDialog = new DemonstrateDialog(getContext(), 0);
                mTipDialog.show();
            } else {
                mTipDialog = null;
            }
        }
    }

    /**
     * Chooses the panel layout from the channel's abilities. No admin permission gives
     * NO_PERMISSION. A pending or failed preset fetch takes priority over all control layouts, but
     * only when presets are supported. After that, PT support gives PTZ with optional Auto and
     * preset rows, and zoom/focus alone gives ZOOM_FOCUS. Example: PT yes, zoom/focus no, presets
     * yes, fetch succeeded gives hidden zoom buttons, PTZ mode and a refreshed preset row.
     */
    private void refreshSubViews() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            return;
        }
        if (channel.getIsHasCamera()) {
            Device device = channel.getDevice();
            // A null device falls through to the capability checks instead of the no-permission
            // screen.
            if (device != null && !device.getHasAdminPermission()) {
                setViewMode(VIEW_MODE.NO_PERMISSION);
            } else {
                boolean hasPT = channel.getIsSupportPT();
                boolean hasZoomAndFocus = channel.getIsSupportZoomAndFocus();
                boolean hasPreset = isSupportPreset();
                if (hasPreset && mPresetGetState == PRESET_GET_MODE.PRESET_GETTING_STATE) {
                    setViewMode(VIEW_MODE.GETTING);
                } else if (hasPreset && mPresetGetState == PRESET_GET_MODE.PRESET_GET_FAILED_STATE) {
                    setViewMode(VIEW_MODE.GET_FAILED);
                } else {
                    // Zoom and Focus
                    setZoomAndFocusLayoutVisibility(hasZoomAndFocus ? View.VISIBLE : View.GONE);
                    // PT
                    if (hasPT) {
                        setViewMode(VIEW_MODE.PTZ);
                        // INVISIBLE rather than GONE keeps the space of the Auto button and its
                        // label in the layout when auto scan is unsupported.
                        int visibility = View.INVISIBLE;
                        if (channel.getIsSupportAutoScan()) {
                            visibility = View.VISIBLE;
                        }
                        mAuto.setVisibility(visibility);
                        mAutoTv.setVisibility(visibility);
                        if (hasPreset) {
                            enablePreset();
                            refreshPreset();
                        } else {
                            disablePreset();
                        }
                    } else {
                        disablePreset();
                        if (hasZoomAndFocus) {
                            setViewMode(VIEW_MODE.ZOOM_FOCUS);
                            mZoomFocusContainer.setVisibility(View.VISIBLE);
                        } else {
                            setViewMode(VIEW_MODE.NOT_SUPPORT);
                            mNotSupport.setVisibility(View.VISIBLE);
                            mZoomFocusContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The cruise button appears only when the channel supports cruise and at least one saved (not
     * still-marking) preset exists.
     */
    private void updateCruiseEntry(int presetNum) {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        boolean isVisibility = channel != null && channel.isSupportCruise() && presetNum > 0;
        mCruiseBtn.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Presets count as supported only for a camera channel with a non-null device that has admin
     * permission and a channel that reports preset support. Any missing link gives false.
     */
    private boolean isSupportPreset() {
        boolean supportPreset = false;
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            return supportPreset;
        }
        if (channel.getIsHasCamera()) {
            Device device = channel.getDevice();
            if (device != null
                    && device.getHasAdminPermission()) {
                supportPreset = channel.getIsSupportPreset();
            }
        }
        return supportPreset;
    }

    private void setZoomAndFocusLayoutVisibility(int visibility) {
        mZoomH.setVisibility(visibility);
        mZoomPt.setVisibility(visibility);
        mFocusH.setVisibility(visibility);
        mFocusPt.setVisibility(visibility);
    }

    private void disablePreset() {
        mPresetContainer.setVisibility(View.GONE);
        mMark.setVisibility(View.GONE);
        mMarkTv.setVisibility(View.GONE);
    }

    private void enablePreset() {
        mMarkTv.setVisibility(View.VISIBLE);
        mMark.setVisibility(View.VISIBLE);
        mPresetContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    /**
     * Each case sets all four regions so the previous mode leaves nothing visible behind.
     * mViewMode is written after the switch, and DEFAULT only records the mode.
     */
    private void setViewMode(VIEW_MODE viewMode) {
        switch (viewMode) {
            case GETTING:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                // On the first entry from DEFAULT the loading view appears at once, but its
                // loading text is set only after 1000 ms and only if the mode is still GETTING. A
                // fetch that finishes within a second therefore never shows the text.
                if (mViewMode == VIEW_MODE.DEFAULT) {
                    mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewMode == VIEW_MODE.GETTING) {
                                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                                mLiveMenuLoadDataView.setLoading(R.string.live_page_toolbar_access_ptz_info);
                            }
                        }
                    },1000);
                } else {
                    mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                    mLiveMenuLoadDataView.setLoading(R.string.live_page_toolbar_access_ptz_info);
                }
                break;
            case GET_FAILED:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setLoadFailedState(R.string.live_page_toolbar_access_ptz_info_failed);
                break;
            case PTZ:
                mPTContainer.setVisibility(View.VISIBLE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                break;
            case ZOOM_FOCUS:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.VISIBLE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                break;
            case NOT_SUPPORT:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.VISIBLE);
                mNotSupportText.setText(Utility.getResString(R.string.live_page_toolbar_ptz_not_support));
                mGetDataLayout.setVisibility(View.GONE);
                break;
            case NO_PERMISSION:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.VISIBLE);
                mNotSupportText.setText(Utility.getResString(R.string.live_page_toolbar_ptz_no_permission));
                mGetDataLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        mViewMode = viewMode;
    }

    @Override
    public void autoDisabled() {
        mAuto.setSelected(false);
    }

    @Override
    public void refreshView() {
        refreshSubViews();
    }

    @Override
    public void showNotSupport() {
        setViewMode(VIEW_MODE.NOT_SUPPORT);
    }

    @Override
    public void onLoadingPreset() {
        // Records the state only; the loading screen appears on the next refreshSubViews.
        mPresetGetState = PRESET_GET_MODE.PRESET_GETTING_STATE;
    }

    @Override
    public void onLoadPresetFail() {
        mPresetGetState = PRESET_GET_MODE.PRESET_GET_FAILED_STATE;
        refreshSubViews();
    }

    @Override
    public void onLoadPresetSuccess() {
        mPresetGetState = PRESET_GET_MODE.PRESET_GET_SUCCESS_STATE;
        refreshSubViews();
    }

    /**
     * Rebuilds mAvailablePositionInfo from the channel's preset list and hands the names to the
     * picker. A name held in the handler's marking positions replaces the channel's name, and its
     * item index is recorded as still loading. Example: channel names ["A", "", "C"] and marking
     * {1:"New"} give items [A, New, C], loading [1], and 2 saved presets for the cruise check.
     */
    @Override
    public void refreshPreset() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if(channel == null) {
            return;
        }

        if (channel.getIsHasCamera()) {
            mAvailablePositionInfo.clear();
            // get preset list
            ArrayList<String> presetInfoList = channel.getPTZPresetInfoList();
            ArrayList<Integer> loadingPositionList = new ArrayList<>();
            int selectedPositionIndex = -1;
            // loop and set
            for(int id = 0; id < presetInfoList.size(); id++) {
                String name = presetInfoList.get(id);
                Map<Integer, String> markingPositions = mActionHandler.getMarkingPositions();
                if(markingPositions != null && markingPositions.size() > 0
                        && markingPositions.containsKey(id)) {
                    name = markingPositions.get(id);
                    // Recorded before the put below, so the size here is the item index this entry
                    // is about to take.
                    int loadingPositionIndex = mAvailablePositionInfo.size();
                    if (name != null && !name.isEmpty()) {
                        loadingPositionList.add(loadingPositionIndex);
                    }
                }
                if (name == null || name.isEmpty()) {
                    continue;
                }
                // Converts the stored preset id into its new item index so the highlight follows
                // the entry after ids with empty names are skipped.
                if (mSelectedPositionKey == id) {
                    selectedPositionIndex = mAvailablePositionInfo.size();
                }
                mAvailablePositionInfo.put(id, name);
            }
            List<String> positionListToShow = new ArrayList<>();
            try {
                Collection<String> valueCollection = mAvailablePositionInfo.values();
                positionListToShow = new ArrayList<>(valueCollection);
            }catch (Exception e) {
                e.printStackTrace();
            }
            mPositionPickViewAdapter.setModel(positionListToShow, selectedPositionIndex, loadingPositionList);
            mPositionPickViewAdapter.notifyDataSetChanged();
            // Entries still being marked are subtracted, so only confirmed presets enable the
            // cruise entry.
            int availablePresetCount = positionListToShow.size() - loadingPositionList.size();
            updateCruiseEntry(availablePresetCount);
            // With no positions, the picker row is replaced by the no-mark tip.
            if (mAvailablePositionInfo.size() == 0) {
                mPresetPickLl.setVisibility(View.GONE);
                mNoMarkTipView.setVisibility(View.VISIBLE);
            } else {
                mPresetPickLl.setVisibility(View.VISIBLE);
                mNoMarkTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAddingPosition(int presetId, String presetName) {
        // Called while a mark is in progress. The refresh shows the new name as loading, and the
        // picker scrolls to it.
        if (presetName == null || presetName.isEmpty()) {
            return;
        }
        refreshPreset();
        scrollToPosition(presetId);
    }

    @Override
    public void onAddPositionSuccess(int presetId) {
        ArrayList<String> presetInfoOfCurChannel;
        presetInfoOfCurChannel = getPresetInfoOfCurChannel();
        // The empty-string fallback keeps the toast formatting when the id is out of range of the
        // channel list.
        String name = "";
        if (presetInfoOfCurChannel != null
            && presetId >= 0
            && presetId < presetInfoOfCurChannel.size()) {
            name = presetInfoOfCurChannel.get(presetId);
        }
        refreshPreset();
        scrollToPosition(presetId);
        final String string = String.format(Utility.getResString(R.string.live_page_toolbar_set_position_succeed), name);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), string);
            }
        });
    }

    @Override
    public void onAddPositionFailed(String failedPresetName) {
        // The toast uses the name the user typed. The refresh that follows redraws the picker from
        // the current marking and channel data.
        final String string = String.format(Utility.getResString(R.string.live_page_toolbar_set_position_failed), failedPresetName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), string);
            }
        });
        refreshPreset();
    }

    /**
     * Highlights and scrolls only when the id has a shown entry. Unlike setSelectedPosition it
     * does not change mSelectedPositionKey.
     */
    private void scrollToPosition(int presetIdOfPosition) {
        int itemIndexOfPresetId = getItemIndexOfPresetId(presetIdOfPosition);
        if (itemIndexOfPresetId >= 0) {
            mPositionPickViewAdapter.setSelectedPosition(itemIndexOfPresetId);
            RecyclerView.LayoutManager layoutManager = mPositionPickView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManager.scrollToPosition(itemIndexOfPresetId);
            }
        }
    }

    @Override
    public void onDeletePositionFinish(boolean allSuccess,
                                       HashMap<Integer, Boolean> presetDeleteResultList,
                                       ArrayList<String> positionListBeforeSet) {
        // Results are applied only while the delete dialog is open, and the picker refresh at the
        // end also runs only in that case.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            List<String> presetNameList = new ArrayList<>();
            if (allSuccess) {
                Iterator<Map.Entry<Integer, Boolean>> iterator
                        = presetDeleteResultList.entrySet().iterator();
                // Names come from positionListBeforeSet, indexed by preset id, because those
                // positions may already be gone from the channel's current list. Ids outside that
                // list are skipped.
                while (iterator.hasNext() && positionListBeforeSet != null) {
                    Map.Entry<Integer, Boolean> item = iterator.next();
                    int presetId = item.getKey();
                    if (presetId >= 0 && positionListBeforeSet.size() > presetId) {
                        presetNameList.add(positionListBeforeSet.get(presetId));
                    }
                }
                mDeleteDialog.showSuccess(presetNameList);
                // The success message stays up for 2500 ms. The dialog is then closed only if it
                // is still showing, since the user may already have closed it.
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeleteDialog != null
                                && mDeleteDialog.isShowing()) {
                            mDeleteDialog.dismiss();
                        }
                    }
                }, 2500);
            } else {
                Iterator<Map.Entry<Integer, Boolean>> iterator
                        = presetDeleteResultList.entrySet().iterator();
                while (iterator.hasNext() && positionListBeforeSet != null) {
                    Map.Entry<Integer, Boolean> item = iterator.next();
                    int presetId = item.getKey();
                    Boolean presetResult = item.getValue();
                    if (presetId >= 0 && positionListBeforeSet.size() > presetId) {
                        // Only failed ids are named. showFailed is called for every in-range entry
                        // with the growing list, so the last call shows every failure.
                        if (!presetResult) {
                            presetNameList.add(positionListBeforeSet.get(presetId));
                        }
                        mDeleteDialog.showFailed(presetNameList);
                    }
                }
            }
            refreshPreset();
        }
    }

    /**
     * Bridges the mark dialog to the handler: a finished input sends the name as a mark action,
     * and cancelling does nothing.
     */
    private class InputListener implements InputDialog.InputListener {

        private InputListener(final Channel channel, final Device device, final Context context) {

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onInputDone(final String inputPresetName) {
            mActionHandler.presetMarkAction(inputPresetName);
        }
    }

    /**
     * Zoom buttons: pressing starts zoom in or out and clears the highlighted position, since the
     * view no longer matches the preset. Releasing sends a stop. Expanding collapses the focus
     * buttons so only one control is open.
     */
    private class ZoomListener implements ExpandButton.Listener {
        public void onPositiveDown() {
            mActionHandler.onZoomInAction();
            onPositionChanged();
        }

        public void onPositiveUp() {
            mActionHandler.onStopAction();
        }

        public void onNegativeDown() {
            mActionHandler.onZoomOutAction();
            onPositionChanged();
        }

        public void onNegativeUp() {
            mActionHandler.onStopAction();
        }

        public void onExpand() {
            mFocusPt.collapse();
            mFocusH.collapse();
            reportEvent("player", "livePtzZoom");
        }

        public void onCollapse() {
        }
    }

    /**
     * Focus buttons: pressing starts focus add or reduce and releasing stops. Unlike zoom,
     * focusing leaves the highlighted position alone. Expanding collapses the zoom buttons.
     */
    private class FocusListener implements ExpandButton.Listener {

        public void onPositiveDown() {
            mActionHandler.onFocusAddAction();
        }

        public void onPositiveUp() {
            mActionHandler.onStopAction();
        }

        public void onNegativeDown() {
            mActionHandler.onFocusReduceAction();
        }

        public void onNegativeUp() {
            mActionHandler.onStopAction();
        }

        public void onExpand() {
            mZoomH.collapse();
            mZoomPt.collapse();
            reportEvent("player", "livePtzFocus");
        }

        public void onCollapse() {
        }
    }
}
