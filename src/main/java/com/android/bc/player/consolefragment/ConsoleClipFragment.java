/*
 * Runs the crop ("clip") page of the player console. When the fragment becomes visible it attaches
 * an observer to the shared ClipController and starts it. The controller's callbacks are posted to
 * the UI handler, where they switch the view mode, push crop geometry into LiveCropView or reload
 * the background snapshot. User edits in the crop view come back through the delegate methods and
 * go to the controller either at once or after a 500 ms pause. setViewMode is where the loading,
 * success, not-supported and upgrade layouts are toggled and where mViewMode is recorded; showTip
 * and the delayed loading check both read that field.
 */
package com.android.bc.player.consolefragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.LiveCropView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.UpgradeFragment;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.util.Utility;

public class ConsoleClipFragment extends ConsoleFragment
        implements LiveCropView.ICropViewDelegate {
    private static final String TAG = "ConsoleClipFragment";

    private LiveCropView mCropView;
    private View mLoadDataLayout;
    private View mLoadSuccessLayout;
    private View mCancelButton;
    private View mNotSupportView;
    private View mUpgradeView;
    private LoadDataView mLoadDataView;

    /**
     * Created in findViews on the thread running onActivityCreated, so everything posted to it
     * runs on that thread's looper, where the views live.
     */
    private Handler mUIHandler;
    private ClipController mClipController;
    /**
     * Created eagerly so that addObserver and both deleteObserver calls always refer to the same
     * instance.
     */
    private ClipObserver mClipObserver = new ClipObserver();
    private DemonstrateDialog mTipDialog;



    /**
     * view mode
     */
    enum VIEW_MODE {
        DEFAULT,
        LOADING,
        LOAD_SUCCEED,
        LOAD_FAILED,
        NOT_SUPPORT,
        UPGRADE,
    }
    /**
     * Starts as DEFAULT, and only a LOADING that follows DEFAULT delays the loading indicator;
     * after the fragment has once gone invisible the mode is LOAD_FAILED, so later loads show the
     * indicator at once.
     */
    private VIEW_MODE mViewMode = VIEW_MODE.DEFAULT;

    /**
     * Holds the pending debounced update from cropInfoChanging so that a newer edit, or the final
     * one, can cancel it.
     */
    private Runnable mCropInfoChangeRunnable;

    @Override
    int getLayoutID() {
        return R.layout.preview_crop_page;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched before the views are set up because the visibility callbacks and click listeners
        // all use this controller.
        mClipController = getPlayerStateProvider().getClipController();
        findViews();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the observer here as well, to cover destruction without a preceding invisible
        // callback.
        mClipController.deleteObserver(mClipObserver);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Stops the controller and detaches the observer before forcing LOAD_FAILED, so no queued
        // state change re-enters a mode after the page is hidden.
        mClipController.stop();
        mClipController.deleteObserver(mClipObserver);
        mClipController.stopCropAction();

        setViewMode(VIEW_MODE.LOAD_FAILED);
        hideTip();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The observer is attached before start so that the first state change caused by start is
        // received.
        mClipController.addObserver(mClipObserver);
        mClipController.start();
        mClipController.startCropAction();

        // Loads whatever snapshot already exists instead of waiting for onClipBackgroundChanged.
        updateBackground();
    }

    private class ClipObserver extends ClipController.ClipObserver {
        @Override
        public void onClipStateChanged() {
            // The state is read when the runnable runs, not when notified, so the page reflects
            // the latest state even if several notifications queue up.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    ClipController.CLIP_STATE state = mClipController.getClipState();
                    switch (state) {
                        case LOADING:
                            setViewMode(VIEW_MODE.LOADING);
                            break;
                        case LOAD_SUCCEED:
                            setViewMode(VIEW_MODE.LOAD_SUCCEED);
                            break;
                        case LOAD_FAILED:
                            setViewMode(VIEW_MODE.LOAD_FAILED);
                            break;
                        case UPGRADE:
                            setViewMode(VIEW_MODE.UPGRADE);
                            break;
                        case NOT_SUPPORT:
                            setViewMode(VIEW_MODE.NOT_SUPPORT);
                            break;
                        // Any state not matched above is shown as a load failure.
                        default:
                            setViewMode(VIEW_MODE.LOAD_FAILED);
                            break;
                    }
                }
            });
        }

        @Override
        public void onClipInfoChanged() {
            Channel channel = getPlayerChannelProvider().getCurrentChannel();
            if (channel == null) {
                return;
            }

            // The crop info is read on the calling thread and captured, so the posted runnable
            // applies this snapshot even if the channel changes later.
            final CropInfo cropInfo = channel.getCropInfo();
            if (cropInfo == null) {
                Log.e(TAG, "(successCallback) --- crop info error");
                return;
            }
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The sub-stream width and height are passed as the minimum crop size that
                    // LiveCropView enforces.
                    setCropInfo(cropInfo.mainStreamWidth, cropInfo.mainStreamHeight,
                            cropInfo.topLeftX, cropInfo.topLeftY,
                            cropInfo.cropWidth, cropInfo.cropHeight,
                            cropInfo.subStreamWidth, cropInfo.subStreamHeight);
                }
            });
        }

        @Override
        public void onClipBackgroundChanged() {
            // updateBackground does its own posting, so no UI hop is needed here.
            updateBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tip is kept only in portrait; showTip also checks the mode and the stored flag, so
        // rotating back does not always reopen it.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTip();
        } else {
            showTip();
        }
    }

    /**************************************************************/
    /**
     * Find views
     */
    private void findViews() {
        View v = getView();

        mUIHandler = new Handler();

        mNotSupportView = v.findViewById(R.id.clip_not_support_view);
        mUpgradeView = v.findViewById(R.id.clip_upgrade_view);

        mLoadDataLayout = v.findViewById(R.id.live_crop_load_layout);
        // Uses the same id as mCropView, so showing or hiding the success layout shows or hides
        // the crop view itself.
        mLoadSuccessLayout = v.findViewById(R.id.live_crop_view);

        mCancelButton = v.findViewById(R.id.cancel_button);
        mCropView = (LiveCropView) v.findViewById(R.id.live_crop_view);
        mLoadDataView = (LoadDataView) v.findViewById(R.id.clip_load_view);
    }

    private void initViews() {

        mCropView.setDelegate(this);
        // Retry asks the controller for the crop info again and restarts the crop stream; the
        // resulting state changes arrive through the observer.
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClipController.cropGetAction();
                mClipController.startCropStreamAction();
            }
        });

        // The layout may lack an upgrade button, so it is looked up and null-checked rather than
        // kept in a field.
        View upgradeButton = getView().findViewById(R.id.clip_upgrade_button);
        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BCFragment fragment = getPlayerStateProvider().getFragment();
                    if (fragment != null) {
                        Channel channel = getPlayerChannelProvider().getCurrentChannel();
                        if (channel != null) {
                            Device device = channel.getDevice();
                            if (device != null) {
                                // Prepares the device's remote managers, then publishes a clone of
                                // the device and the current channel as the global edit targets
                                // before opening UpgradeFragment through the host fragment.
                                device.initRemoteManagerOfDeviceAndChannels();

                                Device editDevice = (Device) device.clone();
                                GlobalAppManager.getInstance().setEditDevice(editDevice);
                                GlobalAppManager.getInstance().setEditChannel(channel);

                                UpgradeFragment upgradeFragment = new UpgradeFragment();
                                fragment.goToSubFragment(upgradeFragment);
                            }
                        }
                    }
                }
            });
        }

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the crop page by switching the player back to live view.
                getPlayerStateProvider().gotoLive();
            }
        });
    }

    /**
     * Returns false when there is no current channel or crop info; otherwise only the low bit of
     * iVersion decides, e.g. iVersion 5 gives 5 & 1 = 1 (resizable) and iVersion 4 gives 0 (fixed
     * size).
     */
    @Override
    public boolean canChangeCropSize() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null) {
            CropInfo cropInfo = channel.getCropInfo();
            if (cropInfo != null) {
                // lowest version bit marks a resizable crop area
                if (1 == (cropInfo.iVersion & 1)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void cropInfoDidChanged(final int width, final int height,
                                   final int cropLeft, final int cropTop,
                                   final int cropWidth, final int cropHeight) {
        // The final rectangle cancels any pending debounced update, so a stale intermediate size
        // cannot be applied after it.
        if (mCropInfoChangeRunnable != null) {
            mUIHandler.removeCallbacks(mCropInfoChangeRunnable);
            mCropInfoChangeRunnable = null;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mClipController.setCropInfo(width, height, cropLeft, cropTop, cropWidth, cropHeight);
            }
        });
    }

    @Override
    public void cropInfoChanging(final int width, final int height,
                                 final int cropLeft, final int cropTop,
                                 final int cropWidth, final int cropHeight) {
        // Debounce: each drag update cancels the previous one, so only an update followed by 500
        // ms of quiet is sent, e.g. updates at 0, 200 and 400 ms send only the 400 ms values, at
        // 900 ms, unless cropInfoDidChanged arrives first.
        if (mCropInfoChangeRunnable != null) {
            mUIHandler.removeCallbacks(mCropInfoChangeRunnable);
            mCropInfoChangeRunnable = null;
        }

        mCropInfoChangeRunnable = new Runnable() {
            @Override
            public void run() {
                mClipController.setCropInfo(width, height, cropLeft, cropTop, cropWidth, cropHeight);
            }
        };
        mUIHandler.postDelayed(mCropInfoChangeRunnable, 500);
    }

    /**************************************************************/
    private void setBackgroundBitmap(Bitmap bitmap) {
        mCropView.setBackgroundBitmap(bitmap);
    }

    /**
     * The last two parameters are the minimum crop size; callers pass the sub-stream dimensions
     * here.
     */
    public void setCropInfo(int width, int height,
                            int cropLeft, int cropTop,
                            int cropWidth, int cropHeight,
                            int minCropWidth, int minCropHeight) {
        mCropView.setCropInfo(width, height,
                cropLeft, cropTop,
                cropWidth, cropHeight,
                minCropWidth, minCropHeight);
    }

    /**************************************************************/
    private void showTip() {
        // Shows the tip only in portrait and only once the crop data has loaded.
        if(!getPlayerStateProvider().getIsInLandscape() && VIEW_MODE.LOAD_SUCCEED == mViewMode) {

            // The stored flag defaults to false, so the demonstration dialog appears until that
            // flag is stored as true.
            boolean isTipShown = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN", false);
            if (!isTipShown) {
                mTipDialog = new DemonstrateDialog(getContext(), 1);
                mTipDialog.show();
            } else {
                mTipDialog = null;
            }
        }
    }

    private void hideTip() {
        // The null check lets hideTip be called repeatedly, for example on rotation and again when
        // the page goes invisible.
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }


    /**
     * update background
     */
    private void updateBackground() {
        final Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null) {
            // The file lookup and decode are queued on the device's own post queue, and only a
            // decoded bitmap is handed back to the UI handler.
            channel.getDevice().post(new Runnable() {
                @Override
                public void run() {
                    String filePath = mClipController.getCropSnapPathForChannel(channel);
                    // With no snapshot path the current background is left as it is.
                    if (filePath == null || filePath.isEmpty()) {
                        return;
                    }

                    final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // decodeFile returns null for a missing or unreadable file, in which case the
                    // old background stays.
                    if (bitmap != null) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setBackgroundBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * set view mode
     */
    private void setViewMode(VIEW_MODE viewMode) {
        // An unsupported channel sends the player back to live, but the views below are still
        // updated for NOT_SUPPORT.
        if (VIEW_MODE.NOT_SUPPORT == viewMode) {
            getPlayerStateProvider().gotoLive();
        }

        // load data layout
        if (VIEW_MODE.LOADING == viewMode) {
            mLoadDataLayout.setVisibility(View.VISIBLE);
            // The loader appears only if the mode is still LOADING after 1000 ms, e.g. LOADING at
            // 0 ms and LOAD_SUCCEED at 300 ms means the runnable sees LOAD_SUCCEED and does
            // nothing; the layout itself becomes visible at once.
            if (mViewMode == VIEW_MODE.DEFAULT) {
                // Do not show loading view for 1s
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewMode == VIEW_MODE.LOADING) {
                            mLoadDataView.setVisibility(View.VISIBLE);
                            mLoadDataView.setLoading(R.string.live_page_toolbar_clip_accessing_info);
                        }
                    }
                }, 1000);
            } else {
                mLoadDataView.setVisibility(View.VISIBLE);
                mLoadDataView.setLoading(R.string.live_page_toolbar_clip_accessing_info);
            }
        } else if (VIEW_MODE.LOAD_FAILED == viewMode) {
            mLoadDataLayout.setVisibility(View.VISIBLE);
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.live_page_toolbar_clip_access_info_failed);
        } else {
            mLoadDataLayout.setVisibility(View.GONE);
        }

        // success layout
        mLoadSuccessLayout.setVisibility(VIEW_MODE.LOAD_SUCCEED == viewMode ? View.VISIBLE : View.INVISIBLE);

        // not support / upgrade
        mNotSupportView.setVisibility(VIEW_MODE.NOT_SUPPORT == viewMode ? View.VISIBLE : View.GONE);
        mUpgradeView.setVisibility(VIEW_MODE.UPGRADE == viewMode ? View.VISIBLE : View.GONE);
        // The upgrade button is shown only when the current channel's device reports auto-update
        // support, and hidden when the channel or device is missing.
        if (VIEW_MODE.UPGRADE == viewMode) {
            View upgradeButton = getView().findViewById(R.id.clip_upgrade_button);
            if (upgradeButton != null) {
                Channel channel = getPlayerChannelProvider().getCurrentChannel();
                if (channel == null) {
                    upgradeButton.setVisibility(View.GONE);
                } else {
                    Device device = channel.getDevice();
                    if (device == null) {
                        upgradeButton.setVisibility(View.GONE);
                    } else if (device.getIsSupportAutoUpdate()) {
                        upgradeButton.setVisibility(View.VISIBLE);
                    } else {
                        upgradeButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The mode is stored before showTip because showTip checks that it equals LOAD_SUCCEED.
        mViewMode = viewMode;
        if (VIEW_MODE.LOAD_SUCCEED == viewMode) {
            showTip();
        }
    }
}
