/*
 * Drives the landscape overlay of the player. A top bar exists from construction on, and a
 * live-preview layout or a playback layout is inflated into the landscape container the first time
 * each mode is shown. One shared ToolBarButtonClickListener takes every toolbar click and either
 * forwards it to the host's ILandscapeViewsDelegate or opens one of several popups for screen
 * mode, stream, replay speed, day/night color or zoom/focus. Button and file state are read from
 * the injected channel, player-state and playback-controller providers, and controller callbacks
 * arrive through FilesUIDelegate. showPopViews posts a delayed hide on mHandler, and touches on
 * listened layouts cancel and repost it; the host calls updateViews, onOrientationChanged and the
 * update methods on state changes, and onDestroy at the end.
 */
package com.android.bc.player;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.ListenTouchLinearLayout;
import com.android.bc.component.LoadingImage;
import com.android.bc.component.PTZDirectionControlView;
import com.android.bc.component.PTZZoomView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.playback.PlaybackController;
import com.android.bc.playback.PlaybackHorizonFileTableAdapter;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Landscape bar for preview and playback.
 */
public class PlayerLandscapeLayoutController {
    private static final String TAG = "PreviewLandScapeToolBar";
    /**
     * Five seconds, in milliseconds, that the overlay stays up after showPopViews, or after a
     * touch on a listened layout is released, before HideToolBarRunnable hides it.
     */
    private static final int TOOL_BAR_HIDE_TIME = 5 * 1000;

    /**
     * Actions the host performs for this controller. Click handlers call it only when one has been
     * set through setLandscapeViewsDelegate and otherwise just log, and the stream popups refuse
     * to open while it is null.
     */
    public interface ILandscapeViewsDelegate {
        void btnCaptureClicked();

        void btnRecordClicked();

        void btnPlayClicked();

        void btnSoundClicked();

        void btnFluentClicked();

        void btnBalanceClicked();

        void btnClearClicked();

        void backClick();
    }

    /**
     * real ui java object map.
     */
    // pop layout.
    private RelativeLayout mPlaybackLandscapeLayout;
    /**
     * Null until showPopViews first runs in live mode and inflates it, after which only its
     * visibility changes; mPlaybackLandscapeLayout follows the same lazy pattern in playback mode.
     */
    private RelativeLayout mPreviewLandscapeLayout;
    /**
     * Found in initPlaybackChildViews; showPopViews makes it visible in playback mode and
     * hidePopViews hides it, while the playback root layout itself is left visible by
     * hidePopViews.
     */
    private View mPlaybackPopLayout;
    /**
     * Inflated and measured once by onPbStreamModeClick and reused for every later opening of the
     * playback stream popup.
     */
    private View mPbStreamPopLayout;
    /**
     * Three-column grid of playback files bound to mFileTableAdapter; both stay null until the
     * playback layout is inflated, and the file-update helpers check that before using them.
     */
    private RecyclerView mFileTableView;
    private PlaybackHorizonFileTableAdapter mFileTableAdapter;
    /**
     * Holds the seek bar and the time labels; updateProgressVisibility shows it only in landscape
     * while the controller has a current file.
     */
    private LinearLayout mFileProgressLayout;

    /**
     * Receives file, time and refresh-state callbacks from the playback controller; created in
     * initPlaybackChildViews and added to or removed from the controller by updateFileViewMode.
     */
    private FilesUIDelegate mFilesUIDelegate;

    // widgets.
    private View mLiveStreamButton;
    private View mLiveCaptureButton;
    private View mLiveAllPlayButton;
    private View mLiveRecordButton;
    private View mSoundButton;
    private View mPlaybackPauseAndPlayButton;
    private View mPlaybackRecordButton;
    private View mPlaybackCaptureButton;

    /**
     * Lives under the landscape container and is looked up only when the preview layout is
     * inflated, so updateColorModeView does nothing before that.
     */
    private ImageView mColorModeBtn;
    private View mColorModeContentView;
    private View mBlackWhiteBtn;
    private View mAutoBtn;
    private View mColorBtn;

    private View mFileListEntryBtn;
    /**
     * Playback rows that report touches to mShowToolListener, so using the playback controls
     * postpones the auto-hide.
     */
    private ListenTouchLinearLayout mPlaybackPauseAndPlayLayout;
    private ListenTouchLinearLayout mPlaybackCaptureLayout;
    private ListenTouchLinearLayout mPlaybackRecordLayout;
    private ListenTouchLinearLayout mPlaybackFileListLayout;
    private View mPlaybackFileListOutsideZone;
    /**
     * ProgressBarListener reads this bar's progress as a percentage of the current file's
     * duration, and updateViewCurrentTime sets it from the controller.
     */
    private BCSeekBar mPlayingProgressBar;
    private TextView mNoFileTv;
    /**
     * Hint text as inflated, kept because the REFRESH_FAILED branch overwrites the label and the
     * NO_FILE branch has to put it back.
     */
    private CharSequence mNoFileText;
    private TextView mCameraName;
    private TextView mFileCurrentTimeTv;
    private TextView mFileTotalTimeTv;
    private LoadingImage mLoadingFileImg;
    /**
     * Preview button row whose touches reset the auto-hide timer through mShowToolListener.
     */
    private ListenTouchLinearLayout mLiveFirstMenuLayout;
    private ListenTouchLinearLayout mFirstMenuLayoutTop;
    private View mScreenModeButton;
    private View mLivePTZButton;
    private View mLandscapeBackButton;
    /**
     * PTZ menu inflated once by showPTZLandscapeMenu; attached to mLandscapeContainer while shown
     * and detached, not destroyed, when hidden.
     */
    private View mPTZContainerLayout;
    private PTZDirectionControlView mLivePTView;
    private View mLandZoomButton;
    private View mLandFocusButton;
    private View mZoomAndFocusLayout;

    /**
     * Built anew on every zoom or focus click and set back to null by its own dismiss listener.
     */
    private PopupWindow mZoomOrFocusPopupWindow;
    /**
     * Built anew on every click, like mScreenModePopupWindow, whereas the color-mode,
     * playback-stream and replay-speed windows are built once and reused; hidePopupWindows
     * dismisses all six.
     */
    private PopupWindow mLiveStreamModePopupWindow;
    private PopupWindow mScreenModePopupWindow;
    private PopupWindow mColorModePopupWindow;
    private PopupWindow mPbStreamModePopupWindow;

    // Speed changed for replay.
    private PopupWindow mReplaySpeedPopupWindow;
    /**
     * Content view and buttons of the replay speed popup, created together with the window on the
     * first speed click.
     */
    private View mReplaySpeedContentView;
    private View mOriginalSpeedBtn;
    private View mHalfSpeedBtn;
    private View mQuarterSpeedBtn;
    private View mFourTimesSpeedBtn;
    private View mTwoTimesSpeedBtn;
    private ImageView mReplaySpeedBtn;

    /**
     * Built on first use in setIsShowFileList with the file list width measured at that moment,
     * then reused for every later slide.
     */
    private TranslateAnimation mShowFileListAnimation;
    private TranslateAnimation mHideFileListAnimation;
    /**
     * A single listener instance serves every toolbar button and dispatches on the clicked view's
     * id.
     */
    ToolBarButtonClickListener clickListener = new ToolBarButtonClickListener();
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * True between showPopViews and hidePopViews; onCellClick reads it to toggle the overlay when
     * the same cell is tapped again.
     */
    private boolean mIsPopViewsShow;
    /**
     * Refresh mode last applied to the file list views. updateFileStates returns early when asked
     * for this same mode, so starting at DEFAULT means an initial DEFAULT request changes nothing.
     */
    private PlaybackController.REFRESH_MODE mFileStateMode = PlaybackController.REFRESH_MODE.DEFAULT;

    // Simple values.
    private Handler mHandler = new Handler();
    /**
     * One runnable instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private HideToolBarRunnable mHideToolBarRunnable = new HideToolBarRunnable();

    private IPlayerChannelProvider mPlayerChannelProvider;
    private IPlayerStateProvider mPlayerStateProvider;
    private PlaybackControllerProvider mPlaybackControllerProvider;
    /**
     * Parent that the preview and playback layouts are inflated into; it sits inside
     * mLandscapeContainer.
     */
    private final ViewGroup mRealContainer;
    /**
     * Created once by listenColorMode, registered for GET_COLOR_MODE replies and unregistered in
     * onDestroy.
     */
    private ICallbackDelegate mGetIspCallback;

    private ILandscapeViewsDelegate mLandscapeViewsDelegate;
    private View mContentView;
    private FrameLayout mLandscapeContainer;

    /**
     * Looks up the landscape container and its inner container from contentView, so the layout
     * must hold both ids. The playback controller provider is read once here and cached for the
     * life of this object.
     */
    public PlayerLandscapeLayoutController(View contentView,
            IPlayerChannelProvider playerChannel,
            IPlayerStateProvider playerStateProvider) {

        mPlayerChannelProvider = playerChannel;
        mPlayerStateProvider = playerStateProvider;
        mPlaybackControllerProvider = mPlayerStateProvider.getPlaybackControllerProvider();
        // construct ui.
        mContentView = contentView;
        mLandscapeContainer = contentView.findViewById(R.id.player_landscape_layout);
        mRealContainer = mLandscapeContainer.findViewById(R.id.landscape_container);

        initPlayerViews();
    }

    /**
     * Wires the top bar, which exists from construction on, unlike the lazily inflated preview and
     * playback layouts. Touches on mFirstMenuLayoutTop go to mShowToolListener, so using the bar
     * holds off the auto-hide.
     */
    private void initPlayerViews() {
        mLandscapeBackButton = mLandscapeContainer.findViewById(R.id.landscape_back_button);
        mCameraName = mLandscapeContainer.findViewById(R.id.camera_name);
        mScreenModeButton = mLandscapeContainer.findViewById(R.id.landscape_screen_mode_button);
        mFileListEntryBtn = mLandscapeContainer.findViewById(R.id.landscape_file_entry_button);
        mSoundButton = mLandscapeContainer.findViewById(R.id.landscape_sound_button);
        // mPbStreamBtn is declared further down beside updatePbStreamBtn but assigned here with
        // the other top-bar buttons.
        mPbStreamBtn = mLandscapeContainer.findViewById(R.id.landscape_pb_stream_button);
        mFirstMenuLayoutTop = mLandscapeContainer.findViewById(R.id.first_menu_layout_top);
        mReplaySpeedBtn = mLandscapeContainer.findViewById(R.id.landscape_pb_speed_button);

        mSoundButton.setOnClickListener(clickListener);
        mFirstMenuLayoutTop.setOnDispatchTouchListener(mShowToolListener);
        mScreenModeButton.setOnClickListener(clickListener);
        mLandscapeBackButton.setOnClickListener(clickListener);
        mFileListEntryBtn.setOnClickListener(clickListener);
        mPbStreamBtn.setOnClickListener(clickListener);
        mReplaySpeedBtn.setOnClickListener(clickListener);
    }

    /**
     * Builds the title from the current channel: the no-channel string when channel or device is
     * null, the device name for an IPC device, the pattern channel(device) for a base station, and
     * otherwise the resource format filled with a channel number and the device name.
     */
    public void updateCameraName() {
        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            mCameraName.setText(R.string.live_player_cell_no_channel);
        } else {
            Device device = channel.getDevice();
            if (device == null) {
                mCameraName.setText(R.string.live_player_cell_no_channel);
            } else {
                String name = "";
                if (device.getIsIPCDevice()) {
                    name = device.getDeviceName();
                } else {
                    if (device.getIsBaseStationDevice()) {
                        // For example a channel named Door on a device named Hub shows as
                        // Door(Hub).
                        String resCommonString = "%s(%s)";
                        name = String.format(resCommonString, channel.getName(), device.getName());
                    } else {
                        String resCommonString = Utility.getResString(R.string.live_player_cell_normal);
                        // getChannelId() counts from zero, so 1 is added; channel id 0 is shown as
                        // 1.
                        name = String.format(resCommonString, channel.getChannelId() + 1, device.getDeviceName());
                    }
                }

                mCameraName.setText(name);
            }
        }
    }

    /**
     * Bridges playback controller callbacks to the landscape views. Each callback only refreshes
     * views from its arguments or from the controller, and the helpers it calls log and return
     * while the playback layout is not inflated.
     */
    class FilesUIDelegate implements PlaybackController.IFilesUIDelegate {
        @Override
        public void onUpdateCurrentTime(Calendar time, int step) {
            updateViewCurrentTime(time);
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo fileInfo) {
            updateFileTableSelectedFile(fileInfo);
        }

        @Override
        public void onUpdateFilesInfo(List<RemoteFileInfo> fileList, List<RemoteFileInfo> alarmFileInfoInSchedule, Calendar dateToSet) {
            // After the grid is reloaded the controller's current file is reselected, so the
            // highlight and scroll position match the new list.
            updateViewFiles(fileList, dateToSet);
            updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());
        }

        @Override
        public void onFileStateChanged(PlaybackController.REFRESH_MODE state) {
            updateFileStates(state);
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo fileInfo, boolean isSetFileInfo) {
            updateFileTableSelectedFile(fileInfo);
        }
    }

    /**
     * hide pop views.
     *
     * It will hide all popwindows in this method.
     */
    public void hidePopViews() {
        // The flag is cleared first so a following onCellClick for the same cell shows the overlay
        // again, and every open popup is dismissed before the bars are hidden.
        mIsPopViewsShow = false;
        hidePopupWindows();
        mFirstMenuLayoutTop.setVisibility(View.GONE);

        // The preview and playback pop layouts are null until their first showPopViews, so each is
        // guarded.
        if (mPreviewLandscapeLayout != null) {
            mPreviewLandscapeLayout.setVisibility(View.GONE);
        }

        if (mPlaybackPopLayout != null) {
            mPlaybackPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show pop views for the current working mode, inflating them on first use.
     */
    public void showPopViews() {
        // In portrait nothing is shown and the hide timer is not restarted.
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }

        // The flag is set before the layouts are prepared; at the end the top bar is shown and the
        // auto-hide timer restarted, so every call gives the overlay a fresh five seconds.
        mIsPopViewsShow = true;

        // set visibility of real viewgroups.
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            // Only one mode layout is visible at a time; the other one is hidden before this one
            // is shown or inflated.
            if (mPlaybackLandscapeLayout != null) {
                mPlaybackLandscapeLayout.setVisibility(View.GONE);
            }
            // perpare preview layout.
            if (mPreviewLandscapeLayout == null) {
                // View.inflate with a root attaches the layout to mRealContainer and returns that
                // container, so the layout root is looked up by id inside the returned view. A
                // freshly inflated layout is already visible, which is why only the else branch
                // sets visibility.
                View childView = View.inflate(mContentView.getContext(), R.layout.preview_landscape_layout, mRealContainer);
                mPreviewLandscapeLayout = childView.findViewById(R.id.preview_landscape_layout);
                initPreviewChildViews(childView);
            } else {
                mPreviewLandscapeLayout.setVisibility(View.VISIBLE);
            }
        } else {

            if (mPreviewLandscapeLayout != null) {
                mPreviewLandscapeLayout.setVisibility(View.GONE);
            }
            // perpare playback layout.
            if (mPlaybackLandscapeLayout == null) {
                // Inflated into mRealContainer the same way as the preview layout;
                // initPlaybackChildViews also creates the adapter and mFilesUIDelegate.
                View childView = View.inflate(mContentView.getContext(), R.layout.playback_landscape_layout, mRealContainer);
                mPlaybackLandscapeLayout = childView.findViewById(R.id.playback_landscape_layout);

                initPlaybackChildViews(childView);
            } else {
                mPlaybackLandscapeLayout.setVisibility(View.VISIBLE);
            }

            if (mPlaybackPopLayout != null) {
                mPlaybackPopLayout.setVisibility(View.VISIBLE);
            }

            // File list layout should be set to GONE.
            if (null != mPlaybackFileListLayout) {
                // The file list is hidden on every show; it appears only through the slide
                // animation started by the file entry button.
                mPlaybackFileListLayout.setVisibility(View.GONE);
            }

            // Pulls the current files, selection, time, progress visibility and play state from
            // the controller, so the views match it even when they were just inflated.
            updateFileViewContent();
            updateProgressVisibility();
            updatePlaybackPlayButtonState();
        }

        // show first menus.
        mFirstMenuLayoutTop.setVisibility(View.VISIBLE);
        // restart timer
        restartHideToolBarWithDelayRunnable();
    }

    /**
     * Registers mFilesUIDelegate with the controller when files should be tracked and removes it
     * otherwise, then refreshes the progress bar. onOrientationChanged calls it only in playback
     * mode, and in landscape only after showPopViews, which creates the delegate when it inflates
     * the playback layout.
     */
    private void updateFileViewMode(boolean isWorkingForFiles) {
        if (isWorkingForFiles) {
            mPlaybackControllerProvider.addFileDelegate(mFilesUIDelegate);
            if (mFileTableView != null) {
                mFileTableView.setVisibility(View.VISIBLE);
            }
        } else {
            mPlaybackControllerProvider.removeFileDelegate(mFilesUIDelegate);
        }
        // set visibility of progress
        updateProgressVisibility();
    }

    /**
     * Loads the file list first, then the selected file, then the time, so the selection is
     * applied to the freshly loaded list and the labels use that file.
     */
    private void updateFileViewContent() {
        updateViewFiles(mPlaybackControllerProvider.getShowingFileList(),
                mPlaybackControllerProvider.getPickedDate());
        updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());
        updateViewCurrentTime(mPlaybackControllerProvider.getCurrentTime());
    }

    /**
     * Logs and returns while the playback layout is not inflated; otherwise hands the list and the
     * controller's current file to the adapter and rebinds every row.
     */
    private void updateViewFiles(List<RemoteFileInfo> infoList, Calendar date) {
        if (null == mFileTableAdapter) {
            Log.e(getClass().getName(), "(updateViewFiles) --- mFileTableAdapter is null");
        } else {
            mFileTableAdapter.setModel(infoList, mPlaybackControllerProvider.getCurrentFile());
            mFileTableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes the GET_COLOR_MODE registration that listenColorMode made when the preview layout was
     * inflated.
     */
    public void onDestroy() {
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.GET_COLOR_MODE, mGetIspCallback);
    }

    /**
     * Switches the list area between hint text, loading animation and file grid. The mode is
     * stored only when the list is visible, so a change arriving while it is hidden is applied
     * later, when the show animation's start calls this again with the controller's current state.
     */
    private void updateFileStates(PlaybackController.REFRESH_MODE refreshState) {
        // skip when the mode is unchanged.
        if (mFileStateMode == refreshState) {
            return;
        }

        if (null == mNoFileTv || null == mLoadingFileImg || null == mPlaybackFileListLayout) {
            Log.e(getClass().getName(), "(updateFileStates) --- null == mNoFileTv || null == mLoadingFileImg");
            return;
        }

        if (View.VISIBLE == mPlaybackFileListLayout.getVisibility()) {
            switch (refreshState) {
                case NO_FILE: {
                    // Restores the inflated hint text, since a REFRESH_FAILED before may have
                    // replaced it.
                    mNoFileTv.setText(mNoFileText);
                    mNoFileTv.setVisibility(View.VISIBLE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the grid's space in the layout while it is
                    // not drawn.
                    mFileTableView.setVisibility(View.INVISIBLE);
                    break;
                }
                case REFRESHING: {
                    mNoFileTv.setVisibility(View.GONE);
                    mLoadingFileImg.setVisibility(View.VISIBLE);
                    mLoadingFileImg.startAnimation();
                    mFileTableView.setVisibility(View.INVISIBLE);
                    break;
                }
                case REFRESH_SUCCEED: {
                    mNoFileTv.setVisibility(View.GONE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mFileTableView.setVisibility(View.VISIBLE);
                    break;
                }
                case REFRESH_FAILED: {
                    mFileTableView.setVisibility(View.INVISIBLE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mNoFileTv.setVisibility(View.VISIBLE);
                    mNoFileTv.setText(R.string.common_refresh_free_load_failed);
                    break;
                }
                // Any other mode, DEFAULT included, hides all three views; the grid still keeps
                // its space.
                default: {
                    mNoFileTv.setVisibility(View.GONE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mFileTableView.setVisibility(View.INVISIBLE);
                    break;
                }
            }

            // update mode.
            mFileStateMode = refreshState;
        }
    }

    /**
     * Marks the file in the adapter, scrolls the grid to the adapter's selected index and
     * refreshes the progress bar, since the current file may have become null or non-null.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo currentFileInfo) {
        if (mFileTableView == null || mFileTableAdapter == null) {
            Log.e(getClass().getName(), "(updateFileTableSelectedFile) --- mFileTableView or mFileTableAdapter is null");
        } else {
            mFileTableAdapter.updateSelectedFile(currentFileInfo);
            RecyclerView.LayoutManager layoutManager = mFileTableView.getLayoutManager();
            layoutManager.scrollToPosition(mFileTableAdapter.getSelectedIndex());

            // update progress when new file.
            updateProgressVisibility();
        }
    }

    /**
     * Uses INVISIBLE, not GONE, so the bar keeps its space. It is visible only in landscape while
     * the controller has a current file, and nothing happens before the playback layout is
     * inflated.
     */
    private void updateProgressVisibility() {
        if (mFileProgressLayout != null) {
            if (!mPlayerStateProvider.getIsInLandscape()) {
                mFileProgressLayout.setVisibility(View.INVISIBLE);
            } else {
                RemoteFileInfo selectedFile = mPlaybackControllerProvider.getCurrentFile();
                if (selectedFile == null) {
                    mFileProgressLayout.setVisibility(View.INVISIBLE);
                } else {
                    mFileProgressLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * The seek bar is set from the controller's own play progress, and the labels are recomputed
     * from the controller's current file and time rather than from the time argument.
     */
    private void updateViewCurrentTime(Calendar time) {
        if (mPlayingProgressBar != null) {
            mPlayingProgressBar.setProgress(mPlaybackControllerProvider.getCurrentFilePlayProgress());
        }
        updateViewCurrentTimeText();
    }

    /**
     * Shows elapsed and total time as minutes:seconds measured from the current file's start.
     * Example: start 10:00:00, end 10:05:30 and current 10:01:07 give a total of 330000 ms, shown
     * as 05:30, and an elapsed 67000 ms, shown as 01:07.
     */
    private void updateViewCurrentTimeText() {
        RemoteFileInfo selectedFile = mPlaybackControllerProvider.getCurrentFile();
        Calendar time = mPlaybackControllerProvider.getCurrentTime();
        if (selectedFile == null || time == null) {
            Log.e(getClass().getName(), "(updateViewCurrentTime) --- currentFile or currentTime is null");
        } else if (null == mFileCurrentTimeTv) {
            Log.e(getClass().getName(), "(updateViewCurrentTime) --- mCurrentTime is null");
        } else if (null == mFileTotalTimeTv) {
            Log.e(getClass().getName(), "(updateViewCurrentTime) --- mTotalTime is null");
        } else {
            Calendar fileStart = selectedFile.getFileStartTime();
            Calendar fileEnd = selectedFile.getFileEndTime();

            long totalTime = fileEnd.getTimeInMillis() - fileStart.getTimeInMillis();
            long currentTime = time.getTimeInMillis() - fileStart.getTimeInMillis();

            // The 00 pattern pads to at least two digits and allows more.
            DecimalFormat df = new DecimalFormat("00");
            // Integer division truncates and minutes are not wrapped at 60, so a 90-minute file
            // shows 90:00 and 1999 ms shows 00:01.
            long totalMin = totalTime / 60000;
            long totalSec = totalTime / 1000 % 60;
            long currentMin = currentTime / 60000;
            long currentSec = currentTime / 1000 % 60;

            mFileCurrentTimeTv.setText(df.format(currentMin) + ":" + df.format(currentSec));
            mFileTotalTimeTv.setText(df.format(totalMin) + ":" + df.format(totalSec));
        }
    }

    /**
     * Playback child view initiations.
     */
    private void initPlaybackChildViews(View rootView) {
        /**
         * Init UI data.
         */
        // play and stop
        mPlaybackPopLayout = rootView.findViewById(R.id.playback_pop_layout);
        // Caches the playback widgets found under rootView; every lookup relies on the ids
        // declared in playback_landscape_layout.
        mPlaybackPauseAndPlayButton = (rootView.findViewById(R.id.playback_landscape_play));
        mPlaybackRecordButton = (rootView.findViewById(R.id.playback_landscape_record));
        mPlaybackCaptureButton = (rootView.findViewById(R.id.playback_landscape_capture));
        mPlaybackFileListLayout = rootView.findViewById(R.id.playback_landscape_file_list_layout);

        mPlaybackPauseAndPlayLayout = rootView.findViewById(R.id.pb_play_layout);
        mPlaybackCaptureLayout = rootView.findViewById(R.id.pb_capture_layout);
        mPlaybackRecordLayout = rootView.findViewById(R.id.pb_record_layout);

        mPlaybackFileListOutsideZone = (rootView.findViewById(R.id.playback_landscape_file_list_outside_zone));
        // progress bar layout.
        mFileProgressLayout = (LinearLayout) rootView.findViewById(R.id.file_progress_layout);
        mFileProgressLayout.setBackgroundResource(R.drawable.playback_horizon_seek_bar_bg);
        // file time.
        mFileCurrentTimeTv = (TextView) rootView.findViewById(R.id.current_time);
        mFileTotalTimeTv = rootView.findViewById(R.id.total_time);
        mPlayingProgressBar = (BCSeekBar) rootView.findViewById(R.id.landscape_progress_bar);
        mPlayingProgressBar.setUnpressedRollerHeight((int) Utility.dip2px(20f));
        // no file hint and loading.
        mNoFileTv = rootView.findViewById(R.id.no_file_tv);
        // Captured before any refresh state can overwrite the label, so NO_FILE can put it back.
        mNoFileText = mNoFileTv.getText();
        mLoadingFileImg = rootView.findViewById(R.id.loading_file_btn);
        mLoadingFileImg.setLoadImgRes(R.drawable.player_progress);

        mFileTableView = (RecyclerView) rootView.findViewById(R.id.file_list_view);
        // The three columns here must match the span count of 3 given to SpaceItemDecoration
        // below, so the spacing lines up with the columns.
        mFileTableView.setLayoutManager(new GridLayoutManager(mPlayerStateProvider.getPlayerContext(), 3));
        mFileTableAdapter = new PlaybackHorizonFileTableAdapter(mPlayerStateProvider.getPlayerContext());
        mFileTableView.setAdapter(mFileTableAdapter);

        // The dp_26 dimension in pixels, truncated to an int for the decoration.
        int space = (int) Utility.getResDimention(R.dimen.dp_26);
        mFileTableView.addItemDecoration(new PlaybackHorizonFileTableAdapter.SpaceItemDecoration(space, 3));

        // A tapped row tells the controller which file to play by position, then moves the
        // adapter's highlight to that position directly instead of waiting for a callback.
        mFileTableAdapter.setOnItemClickListener(new PlaybackHorizonFileTableAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // Deal with new file selected.
                mPlaybackControllerProvider.setSelectedFile(position);

                mFileTableAdapter.updateSelectedFile(position);
            }
        });

        // Created only here, so mFilesUIDelegate stays null until the playback layout has been
        // inflated once.
        mFilesUIDelegate = new FilesUIDelegate();

        /**
         * Set button events.
         */

        setListener(false);
    }

    /**
     * Preview child view initiations.
     */
    private void initPreviewChildViews(View rootView) {
        /**
         * Init UI data.
         */
        mLiveCaptureButton = rootView.findViewById(R.id.preview_landscape_capture_button);
        mLiveAllPlayButton = rootView.findViewById(R.id.preview_landscape_play_button);
        mLiveStreamButton = rootView.findViewById(R.id.preview_landscape_stream_mode_button);
        mLiveRecordButton = rootView.findViewById(R.id.preview_landscape_record_button);
        mLivePTZButton = rootView.findViewById(R.id.landscape_ptz_menu_button);
        mLiveFirstMenuLayout = rootView.findViewById(R.id.first_menu_layout);
        // Looked up from mLandscapeContainer, which holds both the top bar and the inflated
        // preview layout, so the button is found anywhere under it.
        mColorModeBtn = mLandscapeContainer.findViewById(R.id.preview_landscape_color_mode_button);

        /**
         * Set button events.
         */
        setListener(true);
    }

    /**
     * try to set the on click events for views and buttons.
     */
    private void setListener(boolean onLandView) {

        // true wires the preview buttons, false the playback buttons, touch listeners and seek
        // bar; each branch runs once, right after its layout is inflated.
        if (onLandView) {
            initPreviewEvents();
        } else {
            mPlaybackPauseAndPlayButton.setOnClickListener(clickListener);
            mPlaybackRecordButton.setOnClickListener(clickListener);
            mPlaybackCaptureButton.setOnClickListener(clickListener);
            mPlaybackFileListOutsideZone.setOnClickListener(clickListener);
            // Touches on the playback button rows pause and restart the auto-hide timer through
            // mShowToolListener.
            mPlaybackPauseAndPlayLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlaybackCaptureLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlaybackRecordLayout.setOnDispatchTouchListener(mShowToolListener);
            // A new ProgressBarListener turns drags on the bar into playback times.
            mPlayingProgressBar.setOnSeekBarChangeListener(new ProgressBarListener());
        }
    }

    /**
     * Attaches clicks and touch tracking for the preview buttons, then registers for color-mode
     * replies so the color button follows the channel's capability once the preview layout exists.
     */
    private void initPreviewEvents() {
        mLiveCaptureButton.setOnClickListener(clickListener);
        mLiveAllPlayButton.setOnClickListener(clickListener);
        mLiveStreamButton.setOnClickListener(clickListener);
        mLiveRecordButton.setOnClickListener(clickListener);
        mLivePTZButton.setOnClickListener(clickListener);
        mLiveFirstMenuLayout.setOnDispatchTouchListener(mShowToolListener);

        mColorModeBtn.setOnClickListener(clickListener);

        listenColorMode();
    }


    private void listenColorMode() {
        // The callback object is built once and reused by any later call.
        if (null == mGetIspCallback) {
            mGetIspCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    // Replies are keyed by channel object; only one for the channel now shown,
                    // compared by reference, refreshes the color button.
                    if (callbackObj == mPlayerChannelProvider.getCurrentChannel()) {
                        updateColorModeView();
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    if (callbackObj == mPlayerChannelProvider.getCurrentChannel()) {
                        updateColorModeView();
                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    if (callbackObj == mPlayerChannelProvider.getCurrentChannel()) {
                        updateColorModeView();
                    }
                }
            };
        }

        // Registered for GET_COLOR_MODE replies through addCallbackToAll; onDestroy removes it.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.GET_COLOR_MODE, mGetIspCallback);
    }

    /**
     * Dispatches every toolbar and menu click by view id: plain actions go to
     * mLandscapeViewsDelegate, menu buttons open popups here, and the file list slides in or out.
     */
    public class ToolBarButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // template modes.
                case R.id.landscape_back_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.backClick();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }

                case R.id.landscape_sound_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnSoundClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.landscape_pb_stream_button: {
                    onPbStreamModeClick(v);
                    break;
                }
                case R.id.landscape_screen_mode_button: {
                    onScreenModeClick(v);
                    break;
                }
                case R.id.landscape_pb_speed_button: {
                    onReplaySpeedClick(v);
                    break;
                }

                case R.id.landscape_file_entry_button: {
                    // The file list opens only when the current channel's device supports
                    // playback; the overlay is hidden first so the list slides in while the bars
                    // are gone.
                    Channel channel = mPlayerChannelProvider.getCurrentChannel();
                    if (channel != null && channel.getDevice() != null && channel.getDevice().getIsSupportPlayback()) {
                        hidePopViews();
                        setIsShowFileList(true);
                    }

                    break;
                }

                // table lists.
                case R.id.playback_landscape_file_list_outside_zone: {
                    // A tap outside the list slides it back out.
                    setIsShowFileList(false);
                    break;
                }

                // preview template modes.
                case R.id.preview_landscape_play_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnPlayClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.preview_landscape_capture_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnCaptureClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.preview_landscape_record_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnRecordClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }

                    break;
                }
                case R.id.preview_landscape_stream_mode_button: {
                    onLiveStreamModeClick(v);
                    break;
                }
                case R.id.preview_landscape_color_mode_button: {
                    onColorModeClick(v);
                    break;
                }
                case R.id.landscape_ptz_menu_button: {
                    onPTZMenuButtonClick(v);
                    break;
                }
                // Zoom and focus share one popup builder, which later checks the clicked id to
                // send zoom or focus actions.
                case R.id.landscape_zoom: {
                    showZoomOrFocusPopupWindow(v);
                    break;
                }
                case R.id.landscape_focus: {
                    showZoomOrFocusPopupWindow(v);
                    break;
                }

                // playback template modes.
                case R.id.playback_landscape_play: {
                    if (null == mLandscapeViewsDelegate) {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                        break;
                    }

                    // The paused state is sampled before btnPlayClicked runs, so the check
                    // reflects the state the click acted on; when it was paused the overlay is
                    // hidden.
                    Channel channel = mPlayerChannelProvider.getCurrentChannel();
                    boolean isPaused = (null != channel && PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == channel
                            .getPlaybackStateJni());
                    mLandscapeViewsDelegate.btnPlayClicked();

                    // hide view if PLAYING VIEW.
                    if (isPaused) {
                        hidePopViews();
                    }

                    break;
                }
                case R.id.playback_landscape_capture: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnCaptureClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }

                    break;
                }

                case R.id.playback_landscape_record: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnRecordClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }

                    break;
                }

                default: {
                    Log.e(TAG, "(onClick) --- id is not found");
                    break;
                }
            }

        }
    }

    /**
     * This method should be called when current cell has been changed.
     */
    public void onCellClick(boolean newCellClicked) {
        // Ignored in portrait. A newly selected cell always shows the overlay; a second tap on the
        // same cell toggles it using mIsPopViewsShow.
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }

        if (newCellClicked) {
            showPopViews();
        } else {
            if (mIsPopViewsShow) {
                hidePopViews();
            } else {
                showPopViews();
            }
        }
    }

    /**
     * Brings every landscape control in line with the providers' current state. In portrait the
     * overlay, progress bar and container are hidden; in landscape the container is shown and each
     * button refreshed.
     */
    public void updateViews() {

        if (!mPlayerStateProvider.getIsInLandscape()) {
            hidePopViews();
            updateProgressVisibility();
            if (null != mLandscapeContainer) {
                mLandscapeContainer.setVisibility(View.GONE);
            }
        } else {

            if (null != mLandscapeContainer) {
                mLandscapeContainer.setVisibility(View.VISIBLE);
            }

            if (mPlayerStateProvider.getIsWorkingForLive()) {
                // The screen-mode button is shown only in live mode with more than one channel;
                // playback always hides it.
                updateScreenModeButton(mPlayerChannelProvider.getChannels().size() > 1);
                updateAllPlayState();
                updateSoundButtonState();
                updateRecordButtonState();
                updateLiveStreamButtonState();
            } else {
                updateScreenModeButton(false);
                updateAllPlayState();
                updateSoundButtonState();
                updateRecordButtonState();
            }

            // These helpers each check the working mode or a null view themselves, so they run in
            // both modes.
            updatePTZView();
            updateFileListEntryState();
            updateSpeedBtn();
            updatePbStreamBtn();
            updateColorModeView();
        }
    }

    /**
     * Shown only in live mode for a channel that supports day/night mode and whose device grants
     * admin permission; nothing changes before the preview layout provides the button.
     */
    private void updateColorModeView() {
        if (null != mColorModeBtn) {
            boolean isShowColorMode;
            isShowColorMode = mPlayerStateProvider.getIsWorkingForLive()
                    && null != mPlayerChannelProvider.getCurrentChannel()
                    && mPlayerChannelProvider.getCurrentChannel().isSupportDayNightMode()
                    && mPlayerChannelProvider.getCurrentChannel().getDevice().getHasAdminPermission();
            mColorModeBtn.setVisibility(isShowColorMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Visible only in playback with a channel and a device; its icon then follows the controller's
     * current speed.
     */
    private void updateSpeedBtn() {
        if (mReplaySpeedBtn == null) {
            Log.e(getClass().getName(), "(updateFileListEntryState) ---mFileListEntryBtn is null");
        } else {
            Channel channel = mPlayerChannelProvider.getCurrentChannel();
            if (channel == null || channel.getDevice() == null || !mPlayerStateProvider.getIsWorkingForPlayback()) {
                mReplaySpeedBtn.setVisibility(View.GONE);
            } else {
                mReplaySpeedBtn.setVisibility(View.VISIBLE);
                updateSpeedBtnUi(mPlaybackControllerProvider.getPlaybackSpeed());
            }
        }
    }

    /**
     * Playback horizontal sub stream button
     */
    private ImageView mPbStreamBtn;

    /**
     * Hidden in live mode or when the device lacks sub-stream playback. Otherwise the icon shows
     * the 1080p image for selection 2, which the playback popup treats as clear, and the selector
     * for any other value.
     */
    private void updatePbStreamBtn() {
        if (mPbStreamBtn == null) {
            Log.e(getClass().getName(), "(updatePbStreamBtn) --- mPbStreamBtn is null");
        } else {
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                mPbStreamBtn.setVisibility(View.GONE);
            } else {
                Channel channel = mPlayerChannelProvider.getCurrentChannel();
                if (channel == null || channel.getDevice() == null || !channel.getDevice().getIsSupportSubStreamPlayback()) {
                    mPbStreamBtn.setVisibility(View.GONE);
                } else {
                    mPbStreamBtn.setVisibility(View.VISIBLE);
                    if (channel.getPlaybackStreamSel() == 2) {
                        mPbStreamBtn.setImageResource(R.drawable.playback_quality_1080p_horizontal);
                    } else {
                        mPbStreamBtn.setImageResource(R.drawable.landscape_stream_selector);
                    }
                }
            }
        }
    }

    /**
     * Picks the icon from the live stream type: 2, clear in the popup's mapping, shows the 1080p
     * image and any other type shows the selector. The view is cast to ImageView, so the layout
     * must declare one for this id.
     */
    private void updateLiveStreamButtonState() {
        if (mLiveStreamButton == null) {
            Log.e(getClass().getName(), "(updateLiveStreamButtonState) --- mLiveStreamButton is null");
        } else {
            Channel channel = mPlayerChannelProvider.getCurrentChannel();
            if (null != channel && channel.getStreamType() == 2) {
                ((ImageView) mLiveStreamButton).setImageResource(R.drawable.playback_quality_1080p_horizontal);
            } else {
                ((ImageView) mLiveStreamButton).setImageResource(R.drawable.landscape_stream_selector);
            }
        }
    }

    /**
     * Shows the file entry button only outside live mode.
     */
    private void updateFileListEntryState() {
        if (mFileListEntryBtn == null) {
            Log.e(getClass().getName(), "(updateFileListEntryState) ---mFileListEntryBtn is null");
        } else {
            mFileListEntryBtn.setVisibility(mPlayerStateProvider.getIsWorkingForLive() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * On entering landscape the overlay is shown and the title refreshed before updateViews, so
     * the views it updates already exist. In playback mode the file delegate is registered in
     * landscape and removed in portrait, so the grid gets controller updates only while it can be
     * seen.
     */
    public void onOrientationChanged(boolean isLandscape) {
        if (isLandscape) {
            // call show when pad rotate to landscape.
            showPopViews();
            updateCameraName();
        }

        updateViews();
        if (!mPlayerStateProvider.getIsWorkingForLive()) {
            // call updateFileViewMode when changed orientation.
            if (isLandscape) {
                updateFileViewMode(true);
            } else {
                updateFileViewMode(false);
            }
        }
    }

    /**
     * The PTZ menu follows the player's PTZ working state.
     */
    private void updatePTZView() {
        boolean isShown = mPlayerStateProvider.getIsWorkingForPTZ();

        updatePTZMenuLayout(isShown);
    }

    /**
     * The button is shown only when an admin-permitted channel with a camera supports pan/tilt or
     * zoom/focus; the menu itself is shown or removed from isSelected alone.
     */
    private void updatePTZMenuLayout(boolean isSelected) {
        if (mLivePTZButton == null) {
            Log.e(getClass().getName(), "(updatePTZMenuLayout) --- mLivePTZButton is null");
        } else {
            mLivePTZButton.setSelected(isSelected);
            // judge whether to show ptz btn.
            boolean isSupportPT = false;
            boolean isSupportZoomAndFocus = false;
            Channel channel = mPlayerChannelProvider.getCurrentChannel();
            if (null != channel && null != channel.getDevice() && channel.getDevice().getHasAdminPermission()) {
                isSupportPT = channel.getIsSupportPT() && channel.getIsHasCamera();
                isSupportZoomAndFocus = channel.getIsSupportZoomAndFocus() && channel.getIsHasCamera();
            }

            if (!isSupportPT && !isSupportZoomAndFocus) {
                mLivePTZButton.setVisibility(View.GONE);
            } else {
                mLivePTZButton.setVisibility(View.VISIBLE);
            }

            // set visibility of main view.
            if (isSelected) {
                showPTZLandscapeMenu();
            } else {
                hidePTZLandscapeMenu();
            }
        }
    }


    /**
     * The menu counts as shown only while its view is attached directly to mLandscapeContainer.
     */
    private boolean isPTZLandscapeMenuShown() {
        return mPTZContainerLayout != null && mPTZContainerLayout.getParent() != null && mLandscapeContainer == mPTZContainerLayout.getParent();
    }

    /**
     * Inflates the PTZ menu once, without a parent, and attaches it to mLandscapeContainer on each
     * show. The direction pad sends a direction action while moved and a stop on release.
     */
    private void showPTZLandscapeMenu() {
        if (mPTZContainerLayout == null) {
            mPTZContainerLayout = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_landscape_ptz_layout, null);
            mZoomAndFocusLayout = mPTZContainerLayout.findViewById(R.id.landscape_zoom_and_focus_layout);
            mLivePTView = (PTZDirectionControlView) mPTZContainerLayout.findViewById(R.id.preview_landscape_pt_view);
            mLivePTView.setBackgroundResource(R.drawable.landscape_ptz_direction_bg);
            mLandZoomButton = mPTZContainerLayout.findViewById(R.id.landscape_zoom);
            mLandFocusButton = mPTZContainerLayout.findViewById(R.id.landscape_focus);
            mLandZoomButton.setOnClickListener(clickListener);
            mLandFocusButton.setOnClickListener(clickListener);

            // set events.
            mLivePTView.setIPTZDirectionDelegate(new PTZDirectionControlView.IPTZDirectionDelegate() {
                @Override
                public void touchDown() {
                    // do no thing.
                }

                @Override
                public void touchUp() {
                    PTZActionHandler actionHandler = mPlayerStateProvider.getPTZActionHandler();
                    actionHandler.onStopAction();
                }

                @Override
                public void ptzDirAction(PTZ_ACTION direction) {
                    PTZActionHandler actionHandler = mPlayerStateProvider.getPTZActionHandler();
                    actionHandler.OnDirectionAction(direction);
                }
            });

        }

        // try to add.
        if (mPTZContainerLayout != null) {
            // addView throws for a view that already has a parent, so the menu is added only when
            // detached.
            if (mPTZContainerLayout.getParent() == null) {
                mLandscapeContainer.addView(mPTZContainerLayout);
            }

            // judge whether to show ptz/zoom&focus.
            boolean isSupportPT = false;
            boolean isSupportZoomAndFocus = false;
            Channel channel = mPlayerChannelProvider.getCurrentChannel();

            // Capabilities are recomputed on every show because the current channel may have
            // changed; without admin permission both parts are hidden.
            if (null != channel && null != channel.getDevice() && channel.getDevice().getHasAdminPermission()) {
                isSupportPT = channel.getIsSupportPT() && channel.getIsHasCamera();
                isSupportZoomAndFocus = channel.getIsSupportZoomAndFocus() && channel.getIsHasCamera();
            }

            mLivePTView.setVisibility(isSupportPT ? View.VISIBLE : View.GONE);
            mZoomAndFocusLayout.setVisibility(isSupportZoomAndFocus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the menu from the container but keeps the view for the next show.
     */
    private void hidePTZLandscapeMenu() {
        if (isPTZLandscapeMenuShown()) {
            mLandscapeContainer.removeView(mPTZContainerLayout);
        }
    }

    /**
     * The selected state mirrors the channel's live or playback recording flag; nothing changes
     * outside landscape or before the matching layout is inflated.
     */
    public void updateRecordButtonState() {
        if (mPlayerStateProvider.getIsInLandscape()) {
            Channel channel = mPlayerChannelProvider.getCurrentChannel();
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                if (mLiveRecordButton != null) {
                    mLiveRecordButton.setSelected(null != channel && channel.getIsLiveRecord());
                }
            } else if (mPlaybackRecordButton != null) {
                mPlaybackRecordButton.setSelected(null != channel && channel.getIsPlaybackRecord());
            }
        }
    }

    /**
     * In live mode the play button is selected while all live streams are closed; playback defers
     * to updatePlaybackPlayButtonState.
     */
    public void updateAllPlayState() {
        if (mPlayerStateProvider.getIsInLandscape()) {
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                if (mLiveAllPlayButton != null) {
                    mLiveAllPlayButton.setSelected(mPlayerStateProvider.getIsAllLiveClose());
                }
            } else {
                updatePlaybackPlayButtonState();
            }
        }
    }

    /**
     * The play/pause row is visible only when the channel's playback status equals 6, and the
     * button is selected while the SDK reports the paused state.
     */
    private void updatePlaybackPlayButtonState() {
        if (mPlayerStateProvider.getIsInLandscape()) {
            Channel channel = mPlayerChannelProvider.getCurrentChannel();
            if (mPlaybackPauseAndPlayLayout != null) {
                mPlaybackPauseAndPlayLayout.setVisibility(null != channel && 6 == channel.getPlaybackStatus() ? View.VISIBLE : View.GONE);
            }

            if (mPlaybackPauseAndPlayButton != null) {
                mPlaybackPauseAndPlayButton.setSelected(null != channel && PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == channel.getPlaybackStateJni());
            }
        }
    }

    /**
     * Selected while the player reports sound on; nothing changes outside landscape.
     */
    public void updateSoundButtonState() {
        if (mPlayerStateProvider.getIsInLandscape()) {
            if (mSoundButton == null) {
                Log.e(getClass().getName(), "(updateSoundButtonState) --- mSoundButton is null");
            } else {
                mSoundButton.setSelected(mPlayerStateProvider.isSoundOn());
            }
        }
    }

    /**
     * <strong>Important!: </strong> This method just to notify this object that
     * a new channel count has been set.
     *
     * @param count the number of channels.
     */
    public void onChannelCountChanged(int count) {
        // Acts only in landscape: a count of 1 hides the screen-mode button and 2 or more shows
        // it.
        if (mPlayerStateProvider.getIsInLandscape()) {
            updateScreenModeButton(count > 1);
        }
    }

    /**
     * show or hide the screen mode button.
     */
    private void updateScreenModeButton(boolean isVisible) {
        if (mScreenModeButton != null) {
            mScreenModeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Determine whether to show file list:
     *
     * @param isShowFileList TRUE : show file list.
     */
    private void setIsShowFileList(final boolean isShowFileList) {
        // Slides the file list in or out, and does nothing when it is already in the requested
        // state. The list stays VISIBLE while the hide slide runs, so a request to show it during
        // that time is ignored.
        if (mPlaybackFileListLayout == null) {
            Log.e(getClass().getName(), "(setIsShowFileList) --- mPlaybackFileListLayout is null");
        } else {
            boolean isShowBefore = mPlaybackFileListLayout.getVisibility() == View.VISIBLE;

            if (isShowFileList != isShowBefore) {
                // measure.
                if (mPlaybackFileListLayout.getMeasuredWidth() == 0
                        || mPlaybackFileListLayout.getMeasuredHeight() == 0) {
                    // A measure spec of 0 means UNSPECIFIED with size 0, so a list not yet laid
                    // out is measured at the width it wants.
                    mPlaybackFileListLayout.measure(0, 0);
                }

                // Example: a 600 px wide list starts 600 px to the right and slides into place
                // over 500 ms.
                int width = mPlaybackFileListLayout.getMeasuredWidth();

                if (isShowFileList) {
                    if (mShowFileListAnimation == null) {
                        // The width is fixed when the animation is first built; later slides reuse
                        // that distance.
                        mShowFileListAnimation = new TranslateAnimation(width, 0, 0, 0);
                        mShowFileListAnimation.setDuration(500);
                        mShowFileListAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        mShowFileListAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Made visible at the start of the slide so it is drawn, and the
                                // refresh state is applied now because updateFileStates does
                                // nothing while the list is hidden.
                                mPlaybackFileListLayout.setVisibility(View.VISIBLE);

                                updateFileStates(mPlaybackControllerProvider.getFileRefreshState());
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }

                    // Starts only when not already running, so repeated taps do not restart the
                    // slide.
                    if (!mShowFileListAnimation.hasStarted() || mShowFileListAnimation.hasEnded()) {
                        mPlaybackFileListLayout.startAnimation(mShowFileListAnimation);
                    }

                } else {
                    if (mHideFileListAnimation == null) {
                        mHideFileListAnimation = new TranslateAnimation(0, width, 0, 0);
                        mHideFileListAnimation.setDuration(500);
                        mHideFileListAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        mHideFileListAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hidden only when the slide out ends, so it stays drawn during
                                // the animation.
                                mPlaybackFileListLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }

                    if (!mHideFileListAnimation.hasStarted() || mHideFileListAnimation.hasEnded()) {
                        mPlaybackFileListLayout.startAnimation(mHideFileListAnimation);
                    }
                }
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so initPlayerViews can already attach
     * this listener although it is declared down here.
     */
    ShowToolBarOnAnyTouchListener mShowToolListener = new ShowToolBarOnAnyTouchListener();

    /**
     * Posted on mHandler with a delay; when it runs it hides the whole overlay.
     */
    public class HideToolBarRunnable implements Runnable {
        @Override
        public void run() {
            hidePopViews();
        }
    }

    /**
     * Keeps the overlay up while a finger is on a listened layout: a press cancels the pending
     * hide and a release schedules a new one five seconds later.
     */
    private class ShowToolBarOnAnyTouchListener implements ListenTouchLinearLayout.OnDispatchTouchEventListener {
        @Override
        public void onDispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // remove delay hide runnable.
                    mHandler.removeCallbacks(mHideToolBarRunnable);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // add delay hide again.
                    mHandler.postDelayed(mHideToolBarRunnable, TOOL_BAR_HIDE_TIME);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Toggles the PTZ menu based on whether it is attached now. The player switches to PTZ or back
     * to live only when talk is not open, while the menu is toggled either way and an opening is
     * reported. Nothing happens without a channel.
     */
    private void onPTZMenuButtonClick(View v) {
        boolean isShow = !isPTZLandscapeMenuShown();

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (null != channel) {
            if (BC_TALK_STATE_E.OPENSUCCESS != channel.getTalkStateFromSDK()) {
                if (isShow) {
                    mPlayerStateProvider.gotoPTZ();
                } else {
                    mPlayerStateProvider.gotoLive();
                }
            }


            if (isShow) {
                mPlayerStateProvider.reportEventFb("liveFullPtz");
            }
            updatePTZMenuLayout(isShow);
        }
    }

    /**
     * Builds a new screen-mode popup on each click, offering only the layouts the channel count
     * can fill and marking the current mode.
     */
    private void onScreenModeClick(View v) {
        mPlayerStateProvider.reportEventFb("liveFullscreenMode");
        /**
         * Show dialog layout
         */
        View contentView = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_screen_mode_horizon_pop_layout, null);
        ImageView oneScreenButton = contentView.findViewById(R.id.one_screen_mode);
        ImageView fourScreenButton = contentView.findViewById(R.id.four_screen_mode);
        ImageView nineScreenButton = contentView.findViewById(R.id.nine_screen_mode);
        ImageView sixteenScreenButton = contentView.findViewById(R.id.sixteen_screen_mode);

        /**
         * Hide square button if channel size is small.
         */
        int channelCount = mPlayerChannelProvider.getChannels().size();
        // Examples: 1 channel leaves only one-screen, 3 channels one and four, 6 channels one,
        // four and nine, and 10 or more all four.
        if (channelCount <= 1) {
            fourScreenButton.setVisibility(View.GONE);
            nineScreenButton.setVisibility(View.GONE);
            sixteenScreenButton.setVisibility(View.GONE);
        } else if (channelCount <= 4) {
            nineScreenButton.setVisibility(View.GONE);
            sixteenScreenButton.setVisibility(View.GONE);
        } else if (channelCount <= 9) {
            sixteenScreenButton.setVisibility(View.GONE);
        }

        /**
         * Make current screen mode button is selected.
         */
        PLAYER_DEF.SCREEN_MODE mode = mPlayerStateProvider.getScreenMode();

        switch (mode) {
            case ONE: {
                oneScreenButton.setSelected(true);
                break;
            }
            case FOUR: {
                fourScreenButton.setSelected(true);
                break;
            }
            case NINE: {
                nineScreenButton.setSelected(true);
                break;
            }
            case SIXTEEN: {
                sixteenScreenButton.setSelected(true);
                break;
            }
            default: {
                Log.e(TAG, "(onLiveStreamModeClick) --- error ");
                break;
            }
        }

        /**
         * Show pop window.
         */
        mScreenModePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mScreenModePopupWindow.setBackgroundDrawable(new ColorDrawable());
        // Measured with unspecified specs so its width is known for centring before it is shown.
        contentView.measure(0, 0);

        // consume outside touches while the window is not focusable.
        mScreenModePopupWindow.setTouchable(true);
        // An outside touch is consumed only while the window is not focusable; otherwise the
        // interceptor passes it on.
        mScreenModePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !mScreenModePopupWindow.isFocusable()) {
                    return true;
                }
                return false;
            }
        });
        ScreenModeClickListener listener = new ScreenModeClickListener();
        oneScreenButton.setOnClickListener(listener);
        fourScreenButton.setOnClickListener(listener);
        nineScreenButton.setOnClickListener(listener);
        sixteenScreenButton.setOnClickListener(listener);
        // Centred under the button with xoff = (button width - popup width) / 2, for example (48 -
        // 120) / 2 = -36 px, and a 20-unit gap below.
        mScreenModePopupWindow.showAsDropDown(v, (v.getMeasuredWidth()
                - contentView.getMeasuredWidth()) / 2 /*xoff*/, Utility.dip2sp(20) /*yoff*/);
    }

    /**
     * Shows the overlay again, which restarts the hide timer, closes the popup and applies the
     * chosen layout; an unknown id changes nothing.
     */
    private class ScreenModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPopViews();
            hidePopupWindows();
            switch (view.getId()) {
                case R.id.sixteen_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
                    break;
                }
                case R.id.nine_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
                    break;
                }
                case R.id.four_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
                    break;
                }
                case R.id.one_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Opens the live stream popup; it needs a delegate to act on the choice and a current channel.
     */
    private void onLiveStreamModeClick(View v) {
        if (mLandscapeViewsDelegate == null) {
            Log.e("PreviewLandScapeToolBar", "(onLiveStreamModeClick) --- mLandscapeViewsDelegate is null");
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        /**
         * Show dialog layout
         */
        View contentView = View.inflate(mPlayerStateProvider.getPlayerContext(),
                R.layout.preview_stream_mode_pop_layout, null);

        TextView fluentView = contentView.findViewById(R.id.fluent_button);
        TextView balanceView = contentView.findViewById(R.id.balance_button);
        TextView clearView = contentView.findViewById(R.id.clear_button);

        int sel = 0;

        boolean hasExtenStream = false;
        // Stream type and extended-stream support are read only in live mode; otherwise fluent (0)
        // is preselected and balance hidden.
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            sel = channel.getStreamType();
            hasExtenStream = channel.getIsSupportExtenStream();
        }

        /**
         * Support extern stream or not.
         */
        if (hasExtenStream) {
            balanceView.setVisibility(View.VISIBLE);
        } else {
            balanceView.setVisibility(View.GONE);
        }

        // 0: fluent, 1: balance, 2: clear.
        switch (sel) {
            case 0: {
                fluentView.setSelected(true);
                break;
            }
            case 1: {
                balanceView.setSelected(true);
                break;
            }
            case 2: {
                clearView.setSelected(true);
                break;
            }
            default: {
                Log.e(TAG, "(onLiveStreamModeClick) --- error ");
                break;
            }
        }

        // The clear option's label is taken from getClearMainStreamResName on the channel.
        clearView.setText(channel.getClearMainStreamResName());

        /**
         * Show pop window.
         */
        mLiveStreamModePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLiveStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
        contentView.measure(0, 0);

        // consume outside touches while the window is not focusable.
        mLiveStreamModePopupWindow.setTouchable(true);
        mLiveStreamModePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !mLiveStreamModePopupWindow.isFocusable()) {
                    return true;
                }
                return false;
            }
        });
        // Listeners are set before showing. The popup is then placed above the button with yoff =
        // -(20-unit gap + popup height + button height), for example -(20 + 150 + 40) = -210 px,
        // because a drop-down starts below its anchor.
        StreamModeClickListener listener = new StreamModeClickListener();
        fluentView.setOnClickListener(listener);
        balanceView.setOnClickListener(listener);
        clearView.setOnClickListener(listener);

        /**
         * <strong>Attention please :</strong><br>
         * live horizon mode should show popview on the top of stream button.
         */
        mLiveStreamModePopupWindow.showAsDropDown(v, (v.getMeasuredWidth()
                - contentView.getMeasuredWidth()) / 2 /*xoff*/, -Utility.dip2sp(20)
                - contentView.getMeasuredHeight() - v.getMeasuredHeight()  /*yoff*/);
        mPlayerStateProvider.reportEventFb("liveFullStreamMenu");
    }

    /**
     * Opens the playback stream popup, reusing one content view and window; balance is never
     * offered here, and only fluent (0) or clear (2) can be marked.
     */
    private void onPbStreamModeClick(View v) {
        if (mLandscapeViewsDelegate == null) {
            Log.e("PreviewLandScapeToolBar", "(onLiveStreamModeClick) --- mLandscapeViewsDelegate is null");
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        /**
         * Show dialog layout
         */
        if (mPbStreamPopLayout == null) {
            mPbStreamPopLayout = View.inflate(mPlayerStateProvider.getPlayerContext(),
                    R.layout.pb_horizon_stream_mode_pop_layout, null);
            mPbStreamPopLayout.measure(0, 0);
        }

        TextView fluentView = mPbStreamPopLayout.findViewById(R.id.fluent_button);
        TextView balanceView = mPbStreamPopLayout.findViewById(R.id.balance_button);
        TextView clearView = mPbStreamPopLayout.findViewById(R.id.clear_button);

        balanceView.setVisibility(View.GONE);

        int sel = channel.getPlaybackStreamSel();
        // The reused views keep the previous selection, so both are cleared before the current one
        // is set; any other selection value marks none.
        fluentView.setSelected(false);
        clearView.setSelected(false);
        // 0: fluent, 2: clear.
        switch (sel) {
            case 0: {
                fluentView.setSelected(true);
                break;
            }
            case 2: {
                clearView.setSelected(true);
                break;
            }
            default: {
                Log.e(TAG, "(onLiveStreamModeClick) --- error ");
                break;
            }
        }

        /**
         * Show pop window.
         */
        if (mPbStreamModePopupWindow == null) {
            // Built once. When it is already showing it is dismissed first, because showAsDropDown
            // does nothing on a window that is still showing.
            mPbStreamModePopupWindow = new PopupWindow(mPbStreamPopLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPbStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            // consume outside touches while the window is not focusable.
            mPbStreamModePopupWindow.setTouchable(true);
            mPbStreamModePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !mPbStreamModePopupWindow.isFocusable()) {
                        return true;
                    }
                    return false;
                }
            });
        } else if (mPbStreamModePopupWindow.isShowing()) {
            mPbStreamModePopupWindow.dismiss();
        }

        // Listeners are reattached on every opening and replace the previous ones on the same
        // views.
        StreamModeClickListener listener = new StreamModeClickListener();
        fluentView.setOnClickListener(listener);
        balanceView.setOnClickListener(listener);
        clearView.setOnClickListener(listener);

        // Centred below the button with a 20-unit gap, using the content size measured when it was
        // inflated.
        mPbStreamModePopupWindow.showAsDropDown(v, (v.getMeasuredWidth()
                - mPbStreamPopLayout.getMeasuredWidth()) / 2 /*xoff*/, Utility.dip2sp(20)/*yoff*/);
        mPlayerStateProvider.reportPbEventFb("playbackFullStreamMenu");
    }

    /**
     * Shared by the live and playback stream popups: keeps the overlay up, closes the popups,
     * forwards the choice to the delegate and refreshes the stream icon for the current mode.
     */
    private class StreamModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPopViews();
            hidePopupWindows();

            switch (view.getId()) {
                case R.id.fluent_button: {
                    mLandscapeViewsDelegate.btnFluentClicked();
                    break;
                }
                case R.id.balance_button: {
                    mLandscapeViewsDelegate.btnBalanceClicked();
                    break;
                }
                case R.id.clear_button: {
                    mLandscapeViewsDelegate.btnClearClicked();
                    break;
                }
                default: {
                    break;
                }
            }

            if (mPlayerStateProvider.getIsWorkingForLive()) {
                updateLiveStreamButtonState();
            } else {
                updatePbStreamBtn();
            }
        }
    }

    /**
     * Builds a new popup on each zoom or focus click and lays it over the clicked button, which is
     * hidden while the popup shows and made visible again on dismiss. The popup root is cast to
     * ListenTouchLinearLayout so pressing its buttons holds off the auto-hide.
     */
    private void showZoomOrFocusPopupWindow(View v) {
        View contentView = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_landscape_zoom_layout, null);

        mZoomOrFocusPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        contentView.measure(0, 0);

        // consume outside touches while the window is not focusable.
        mZoomOrFocusPopupWindow.setTouchable(true);
        mZoomOrFocusPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !mZoomOrFocusPopupWindow.isFocusable()) {
                    return true;
                }
                return false;
            }
        });

        // manage visibility when dismiss.
        mZoomOrFocusPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setVisibility(View.VISIBLE);
                // Cleared so hidePopupWindows skips a window that is already gone; the next click
                // builds a new one.
                mZoomOrFocusPopupWindow = null;
            }
        });

        ((ListenTouchLinearLayout) contentView).setOnDispatchTouchListener(mShowToolListener);

        // The PTZ action handler is fetched once when the listener is created. A press on add or
        // minus zooms in or out for the zoom button and adds or reduces focus for the focus
        // button, and a release stops the action.
        PTZZoomView zoomView = (PTZZoomView) contentView.findViewById(R.id.landscape_ptz_zoom_view);
        if (zoomView != null) {
            zoomView.setAddButtonBackgroundResource(R.drawable.landscape_add_selector);
            zoomView.setMinusButonBackgroundResource(R.drawable.landscape_minus_selector);
            zoomView.setListener(new PTZZoomView.Listener() {
                final PTZActionHandler actionHandler = mPlayerStateProvider.getPTZActionHandler();

                @Override
                public void onAddUp() {
                    actionHandler.onStopAction();
                }

                @Override
                public void onAddDown() {
                    if (R.id.landscape_zoom == v.getId()) {
                        actionHandler.onZoomInAction();
                    } else {
                        actionHandler.onFocusAddAction();
                    }
                }

                @Override
                public void onMinusUp() {
                    actionHandler.onStopAction();
                }

                @Override
                public void onMinusDown() {
                    if (R.id.landscape_zoom == v.getId()) {
                        actionHandler.onZoomOutAction();
                    } else {
                        actionHandler.onFocusReduceAction();
                    }
                }
            });
        }

        // A yoff of minus the button height puts the popup's top at the button's top, so it covers
        // the hidden button.
        v.setVisibility(View.INVISIBLE);
        mZoomOrFocusPopupWindow.showAsDropDown(v, 0, -v.getMeasuredHeight());
    }

    /**
     * Dismisses each popup that exists and is showing; the zoom popup's dismiss listener then
     * restores its anchor.
     */
    public void hidePopupWindows() {
        if (mLiveStreamModePopupWindow != null && mLiveStreamModePopupWindow.isShowing()) {
            mLiveStreamModePopupWindow.dismiss();
        }
        if (mScreenModePopupWindow != null && mScreenModePopupWindow.isShowing()) {
            mScreenModePopupWindow.dismiss();
        }
        if (mZoomOrFocusPopupWindow != null && mZoomOrFocusPopupWindow.isShowing()) {
            mZoomOrFocusPopupWindow.dismiss();
        }
        if (mPbStreamModePopupWindow != null && mPbStreamModePopupWindow.isShowing()) {
            mPbStreamModePopupWindow.dismiss();
        }
        if (mReplaySpeedPopupWindow != null && mReplaySpeedPopupWindow.isShowing()) {
            mReplaySpeedPopupWindow.dismiss();
        }
        if (mColorModePopupWindow != null && mColorModePopupWindow.isShowing()) {
            mColorModePopupWindow.dismiss();
        }
    }

    /**
     * Removing first means a restart replaces the pending hide instead of adding a second one.
     */
    private void restartHideToolBarWithDelayRunnable() {
        mHandler.removeCallbacks(mHideToolBarRunnable);
        mHandler.postDelayed(mHideToolBarRunnable, TOOL_BAR_HIDE_TIME);
    }

    /**
     * Shows the replay speed popup under the speed button. The popup and its five buttons are
     * built on first use, and each button reports its event, closes the popups and applies its
     * speed.
     */
    private void onReplaySpeedClick(View v) {

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        if (null == channel.getDevice()) {
            Log.e(getClass().getName(), "(onReplaySpeedClick) --- device is null");
        } else {
            if (mReplaySpeedPopupWindow == null) {
                mReplaySpeedContentView = View.inflate(mPlayerStateProvider.getPlayerContext(),
                        R.layout.hor_replay_speed_pop_layout, null);

                mOriginalSpeedBtn = mReplaySpeedContentView.findViewById(R.id.original_speed_button);
                mHalfSpeedBtn = mReplaySpeedContentView.findViewById(R.id.half_speed_button);
                mQuarterSpeedBtn = mReplaySpeedContentView.findViewById(R.id.quarter_speed_button);
                mTwoTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.two_times_speed_button);
                mFourTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.four_times_speed_button);

                mReplaySpeedPopupWindow = new PopupWindow(mReplaySpeedContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mReplaySpeedPopupWindow.setBackgroundDrawable(new ColorDrawable());
                mReplaySpeedPopupWindow.setTouchable(true);

                mOriginalSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullOriginalSpeed");
                        hidePopupWindows();
                        setReplaySpeed(1.0f);
                    }
                });

                mHalfSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullHalfSpeed");
                        hidePopupWindows();
                        setReplaySpeed(0.5f);
                    }
                });

                mQuarterSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullQuarterSpeed");
                        hidePopupWindows();
                        setReplaySpeed(0.25f);
                    }
                });

                mTwoTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullTwoTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(2.0f);
                    }
                });

                mFourTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullFourTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(4.0f);
                    }
                });
            }

            // Selection uses exact float equality, so a controller speed other than the five
            // offered values marks no button.
            float speed = mPlayerStateProvider.getPlaybackControllerProvider().getPlaybackSpeed();

            // Support or not
            if (channel.getDevice().getIsSupportReplaySpeedUp()) {
                // 2x and 4x are offered only when the device supports speed-up; while they are
                // hidden their selected state is left unchanged.
                mTwoTimesSpeedBtn.setVisibility(View.VISIBLE);
                mTwoTimesSpeedBtn.setSelected(speed == 2.0f);
                mFourTimesSpeedBtn.setVisibility(View.VISIBLE);
                mFourTimesSpeedBtn.setSelected(speed == 4.0f);
            } else {
                mTwoTimesSpeedBtn.setVisibility(View.GONE);
                mFourTimesSpeedBtn.setVisibility(View.GONE);
            }

            mOriginalSpeedBtn.setSelected(speed == 1.0f);
            mHalfSpeedBtn.setSelected(speed == 0.5f);
            mQuarterSpeedBtn.setSelected(speed == 0.25f);

            // Measured so it can be centred under the button with xoff = (button width - popup
            // width) / 2 and a 6 dp gap below.
            mReplaySpeedContentView.measure(0, 0);


            mReplaySpeedPopupWindow.showAsDropDown(mReplaySpeedBtn, (mReplaySpeedBtn.getWidth() - mReplaySpeedContentView.getMeasuredWidth()) / 2, (int) Utility.dip2px(6)/*yoff*/);
            mPlayerStateProvider.reportPbEventFb("playbackFullSpeedMenu");
        }

    }

    /**
     * Updates the icon first, then tells the controller, if its provider exists.
     */
    private void setReplaySpeed(float speed) {

        /**
         * change ui.
         */
        updateSpeedBtnUi(speed);
        /**
         * notify the playback controller.
         */
        if (mPlayerStateProvider.getPlaybackControllerProvider() != null) {
            mPlayerStateProvider.getPlaybackControllerProvider().onSpeedChanged(speed);
        }
    }

    /**
     * Maps the exact speeds 0.25, 0.5, 2 and 4 to their icons; any other value, including 1.0 or
     * an unexpected 3.0, shows the 1x icon.
     */
    private void updateSpeedBtnUi(float speed) {
        if (speed == 0.25f) {
            mReplaySpeedBtn.setImageResource(R.drawable.playback_speed_025x_horizontal);
        } else if (speed == 0.5f) {
            mReplaySpeedBtn.setImageResource(R.drawable.playback_speed_05x_horizontal);
        } else if (speed == 2.0f) {
            mReplaySpeedBtn.setImageResource(R.drawable.playback_speed_2x_horizontal);
        } else if (speed == 4.0f) {
            mReplaySpeedBtn.setImageResource(R.drawable.playback_speed_4x_horizontal);
        } else {
            // Original working.
            mReplaySpeedBtn.setImageResource(R.drawable.playback_speed_1x_horizontal);
        }
    }

    /**
     * Opens the day/night popup above the color button, only for a current channel whose preview
     * status is -2, -8 or -3; any other status ignores the click.
     */
    private void onColorModeClick(View v) {
        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        // only allowed for these preview states.
        int previewStatus = channel.getPreviewStatus();
        if (!(-2 == previewStatus
                || -8 == previewStatus
                || -3 == previewStatus)) {
            return;
        }


        /**
         * Show dialog layout
         */
        if (mColorModePopupWindow == null) {
            mColorModeContentView = View.inflate(mPlayerStateProvider.getPlayerContext(),
                    R.layout.preview_set_color_mode, null);

            mColorBtn = mColorModeContentView.findViewById(R.id.color_button);
            mBlackWhiteBtn = mColorModeContentView.findViewById(R.id.black_white_button);
            mAutoBtn = mColorModeContentView.findViewById(R.id.auto_button);

            mColorModePopupWindow = new PopupWindow(mColorModeContentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mColorModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mColorModePopupWindow.setTouchable(true);

            // day/night modes: 0 auto, 1 color, 2 black and white.
            mColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayerStateProvider.reportEventFb("liveFullColorModeColor");
                    hidePopupWindows();
                    // The mode is applied to the channel that is current when the button is
                    // clicked.
                    setDayNightMode(mPlayerChannelProvider.getCurrentChannel(), 1);
                }
            });

            mBlackWhiteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayerStateProvider.reportEventFb("liveFullColorModeBlack");
                    hidePopupWindows();
                    setDayNightMode(mPlayerChannelProvider.getCurrentChannel(), 2);
                }
            });

            mAutoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayerStateProvider.reportEventFb("liveFullColorAuto");
                    hidePopupWindows();
                    setDayNightMode(mPlayerChannelProvider.getCurrentChannel(), 0);
                }
            });
        }

        // The selection is refreshed on every opening from the channel's cached mode; a value
        // outside 0 to 2 marks none.
        final int sel = channel.getDayNightMode();
        mColorBtn.setSelected(1 == sel);
        mBlackWhiteBtn.setSelected(2 == sel);
        mAutoBtn.setSelected(0 == sel);

        mColorModeContentView.measure(0, 0);


        // Placed above the button with yoff = -(popup height + button height + 6 dp), for example
        // -(120 + 40 + 12) = -172 px when 6 dp is 12 px.
        mColorModePopupWindow.showAsDropDown(v, (mColorModeBtn.getWidth() - mColorModeContentView.getMeasuredWidth()) / 2, -(mColorModeContentView.getMeasuredHeight() + mColorModeBtn.getHeight() + (int) Utility.dip2px(6))/*yoff*/);
        mPlayerStateProvider.reportEventFb("liveFullColorMode");

    }

    /**
     * Opens the device asynchronously and sends the new mode. Unless BC_RSP_CODE reports a failure
     * that brings no callback, it waits for the set reply for this channel; only a success reply
     * updates the cached mode that the popup reads next time.
     */
    private void setDayNightMode(final Channel channel, final int mode) {
        if (channel == null) {
            Log.e(getClass().getName(), "(setDayNightMode) --- channel is null");
            return;
        }

        channel.getDevice().openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                int res = channel.remoteSetChannelIspDayNightMode(mode);
                if (!BC_RSP_CODE.isFailedNoCallback(res)) {
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, channel, new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            channel.setDayNightMode(mode);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            if (callbackObj != mPlayerChannelProvider.getCurrentChannel()) {
                            }
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            if (callbackObj != mPlayerChannelProvider.getCurrentChannel()) {
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int ret) {
            }

            @Override
            public void onWrongPassword() {
            }
        });
    }

    /**
     * Until a delegate is set, delegate-bound clicks only log and the stream popups do not open.
     */
    public void setLandscapeViewsDelegate(ILandscapeViewsDelegate delegate) {
        mLandscapeViewsDelegate = delegate;
    }

    /**
     * Turns seek bar positions into playback times for the current file and tells the controller
     * when a drag starts and ends.
     */
    private class ProgressBarListener implements BCSeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(BCSeekBar bcSeekBar, int progress, boolean isTouchOption) {
            RemoteFileInfo currentFile = mPlaybackControllerProvider.getCurrentFile();
            if (null == currentFile) {
                Log.e(getClass().getName(), "(onProgressChanged) --- currentFile is null");
                return;
            }

            Calendar startTime = currentFile.getFileStartTime();
            Calendar endTime = currentFile.getFileEndTime();
            // Cloned so adding the offset leaves the returned start Calendar unchanged.
            Calendar currentTimeToSet = (Calendar) startTime.clone();

            Log.d(getClass().getName(), "fortest (onProgressChanged) --- progress = " + progress);
            // Progress is a percentage of the file's duration: for a 300000 ms file, progress 40
            // gives a time 120000 ms after the start.
            currentTimeToSet.add(Calendar.MILLISECOND, (int) ((endTime.getTimeInMillis() - startTime.getTimeInMillis()) * ((float) progress / 100.0f)));
            mPlaybackControllerProvider.setCurrentTime(currentTimeToSet);

            // Only the labels are refreshed; the bar already shows the new position.
            updateViewCurrentTimeText();
        }

        @Override
        public void onStartTrackingTouch(BCSeekBar bcSeekBar) {
            // Tells the controller a seek has begun, passing the time from before the drag.
            mPlaybackControllerProvider.onSeekStateChanged(true, mPlaybackControllerProvider.getCurrentTime());
        }


        @Override
        public void onStopTrackingTouch(BCSeekBar bcSeekBar) {
            // Tells the controller the drag has ended, passing the time set by the last progress
            // change.
            mPlaybackControllerProvider.onSeekStateChanged(false, mPlaybackControllerProvider.getCurrentTime());
        }
    }
}
