/*
 * Runs the player page for a list of channels taken from the arguments, showing their live
 * streams, or one channel's playback, in the cells of a BCPlayerController. The console page on
 * top of the child back stack sets WORK_MODE, and getCurrentController then routes every toolbar,
 * landscape and cell action either to the inner LiveController or to the PlaybackController.
 * Streams report through the one PreviewObserver; each report is posted and acted on only if the
 * channel is still in this page's list and the mode fits. The selected cell's channel is saved in
 * the shared preferences and is the one that gets sound, captures, recordings and console
 * commands. onActivityCreated builds every controller and view the other methods use.
 */
package com.android.bc.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.SoundPlayManager;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.consolefragment.ConsoleClipFragment;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.player.consolefragment.ConsolePlaybackFragment;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.player.consolefragment.ConsoleTalkFragment;
import com.android.bc.player.consolefragment.CruiseFragment;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.TalkController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player page: the video cells of its channels, the toolbar and title above and below them,
 * the landscape (full screen) controls and the console under the video (first menu, PTZ, talk,
 * clip, playback). The console page shown sets the mode; user actions go to the live or the
 * playback controller by mode.
 */
public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider, IPlayerStateProvider {
    private static final String TAG = "BCPlayerFragment";

    /**
     * Set only by onConsolePageChanged from the console page on top. PTZ, TALK and CLIP still
     * count as live work; only PLAYBACK closes the live streams and hands the actions to the
     * playback controller.
     */
    enum WORK_MODE {
        LIVE,
        PTZ,
        TALK,
        CLIP,
        PLAYBACK
    }

    /**
     * Filled once by initChannels. A channel's index here is its cell index in mPlayerController,
     * so the order has to stay as it was when setChannelCount was called.
     */
    private final List<Channel> mChannels = new ArrayList<>();
    /**
     * The channel that onSelectionChanged last handled. It is compared with getCurrentChannel to
     * tell whether the selection really changed, and it is passed on as the old channel.
     */
    private Channel mSelectedChannel;
    private WORK_MODE mWorkMode = WORK_MODE.LIVE;
    /**
     * The last grid mode chosen, FOUR at start. A double-click on a single cell goes back to it.
     */
    private PLAYER_DEF.SCREEN_MODE mMultiScreenMode = PLAYER_DEF.SCREEN_MODE.FOUR;
    /**
     * False at start, so every channel starts muted; applySound reads it.
     */
    private boolean mIsSoundOn;

    private View mPlayerArea;
    /**
     * The title bar, the toolbar and the console container, all hidden in landscape by
     * updateOrientationViews.
     */
    private View[] mPortraitViews;
    private BCPlayerNavigatorBar mNavigatorBar;
    private BCPlayerController mPlayerController;
    private BCPlayerBar mPlayerBar;
    private PlayerLandscapeLayoutController mLandscapeController;
    private BCCaptureController mCaptureController;
    private ProgressBar mPlaybackProgressBar;

    private ConsolePreviewFragment mConsolePreviewFragment;
    /**
     * Takes the actions in every mode but PLAYBACK; getCurrentController picks between it and
     * mPlaybackController.
     */
    private final LiveController mLiveController = new LiveController();
    private PlaybackController mPlaybackController;
    private PTZController mPTZController;
    private TalkController mTalkController;
    private ClipController mClipController;
    /**
     * One observer shared by all channels. It is added in onActivityCreated and removed in
     * LiveController.onDestroy.
     */
    private final PreviewObserver mPreviewObserver = new PreviewObserver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Channels come first, because the observers, the cell count and the saved selection all
        // depend on them.
        initChannels();
        for (Channel channel : mChannels) {
            channel.addObserver(mPreviewObserver);
        }
        View root = getView();
        mPlayerArea = root.findViewById(R.id.player_area);
        mPortraitViews = new View[]{root.findViewById(R.id.player_navigator_bar),
                root.findViewById(R.id.player_toolbar), root.findViewById(R.id.player_console_container)};
        mPlaybackProgressBar = (ProgressBar) root.findViewById(R.id.player_playback_progress);

        // PlayerDelegate receives the player's cell clicks and visible-page changes.
        mPlayerController = new BCPlayerController((BCGLPlayer) root.findViewById(R.id.player_gl_view), new PlayerDelegate());
        mPlayerController.setChannelCount(mChannels.size());
        // With one channel or none a grid has nothing to show, so a single cell is used; otherwise
        // the remembered grid mode is used.
        mPlayerController.setScreenMode(mChannels.size() > 1 ? mMultiScreenMode : PLAYER_DEF.SCREEN_MODE.ONE);
        // getSavedSelectedChannel gives null when the saved ids match none of these channels;
        // indexOf(null) is then -1, and Math.max turns it into cell 0.
        mPlayerController.setSelectedIndex(Math.max(0, mChannels.indexOf(getSavedSelectedChannel())));
        // Set directly here, so the first onSelectionChanged finds no change and does not write
        // the preferences again.
        mSelectedChannel = getCurrentChannel();

        mPTZController = new PTZController(this);
        mTalkController = new TalkController(this);
        mClipController = new ClipController(this);
        // The bars read the playback controller's state while they are built.
        mPlaybackController = new PlaybackController(root, this, this);

        mNavigatorBar = (BCPlayerNavigatorBar) root.findViewById(R.id.player_navigator_bar);
        mNavigatorBar.setDatasProvider(this, this);
        mNavigatorBar.setOnClickListener(new BCPlayerNavigatorBar.OnClickListener() {
            @Override
            public void leftButtonClicked(View view) {
                ((PlayerActivity) getActivity()).backToDeviceList();
            }

            @Override
            public void rightButtonClicked(View view) {
                showChannelSelectDialog();
            }
        });
        // With a single channel there is nothing to choose from.
        if (mChannels.size() <= 1) {
            mNavigatorBar.hideChannelSelectButton();
        }

        mPlayerBar = new BCPlayerBar(root, this, this);
        mPlayerBar.setBarDelegate(new PlayerBarDelegate());
        mLandscapeController = new PlayerLandscapeLayoutController(root, this, this);
        mLandscapeController.setLandscapeViewsDelegate(new LandscapeDelegate());
        mCaptureController = new BCCaptureController(getActivity(), mPlayerController);

        // After the activity is recreated, the child manager already holds the first console page;
        // reusing it keeps a second copy from being added on top.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ConsolePreviewFragment) {
                mConsolePreviewFragment = (ConsolePreviewFragment) fragment;
            }
        }
        if (mConsolePreviewFragment == null) {
            mConsolePreviewFragment = new ConsolePreviewFragment();
            mConsolePreviewFragment.setArguments(getArguments());
            addFragmentToContainer(getChildFragmentManager(), R.id.player_console_container, mConsolePreviewFragment);
        }
        // Every push or pop of a console page makes onConsolePageChanged work out the mode again.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onConsolePageChanged();
            }
        });
        // This call needs mPlayerBar, mLandscapeController and mPlaybackController, so it comes
        // after they are built.
        updateOrientationViews();
        updateViews();
    }

    /**
     * The intent says which channels to show: a device's (some or all), all that can be shown,
     * an alarm's, or by default those picked for live view.
     */
    private void initChannels() {
        // Missing arguments are read as an empty bundle, which gives action 0 and device id -1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int action = args.getInt(GlobalApplication.APP_INTENT_KEY_ACTION, 0);
        Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(args.getInt(GlobalApplication.APP_INTENT_KEY_DEVICE_ID, -1));
        if (device != null && action != GlobalApplication.APP_INTENT_ACTION_PREVIEW_ALL) {
            // An alarm carries its channels under its own key. A null array (key absent) keeps
            // every available channel of the device in sorted order; an empty array keeps none.
            int[] channelIds = args.getIntArray(GlobalApplication.APP_INTENT_ACTION_PREVIEW_ALARM == action
                    ? PushLiveActivity.ALARM_CHANNELS_IDS : GlobalApplication.APP_INTENT_KEY_CHANNELS);
            for (Channel channel : device.getAvailableChannelListSorted()) {
                if (channelIds == null || containsId(channelIds, channel.getChannelId())) {
                    mChannels.add(channel);
                }
            }
        } else if (GlobalApplication.APP_INTENT_ACTION_PREVIEW_ALL == action) {
            // PREVIEW_ALL always lands here, whether or not a device id came with it.
            mChannels.addAll(GlobalAppManager.getInstance().getAllSelectableChannels());
        } else {
            // No device was found and the action is not PREVIEW_ALL: the channels picked for live
            // view are used.
            mChannels.addAll(GlobalAppManager.getInstance().getPreviewSelChannels());
        }
    }

    /**
     * A linear scan; an empty array matches nothing.
     */
    private static boolean containsId(int[] ids, int id) {
        for (int value : ids) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the ids that onSelectionChanged writes. On first use both read the default -1, and the
     * method returns null when no channel of this page matches.
     */
    private Channel getSavedSelectedChannel() {
        Context context = GlobalApplication.getInstance();
        int deviceId = (Integer) Utility.getShareFileData(context, GlobalApplication.SHARE_FILE_KEY_SELECTED_DEVICE, -1);
        int channelId = (Integer) Utility.getShareFileData(context, GlobalApplication.SHARE_FILE_KEY_SELECTED_CHANNEL, -1);
        for (Channel channel : mChannels) {
            if (channel.getDeviceId() == deviceId && channel.getChannelId() == channelId) {
                return channel;
            }
        }
        return null;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // During playback the live streams stay closed, because the playback controller owns the
        // cells.
        if (WORK_MODE.PLAYBACK != mWorkMode) {
            mLiveController.onVisibleChannelsChanged();
        }
    }

    /**
     * Streams are not kept running while the page can't be seen.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        if (WORK_MODE.PLAYBACK != mWorkMode) {
            for (Channel channel : mChannels) {
                closeLive(channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        // mPlayerController is set only in onActivityCreated; if that never ran, the other
        // controllers are null too and are skipped.
        if (mPlayerController != null) {
            mLiveController.onDestroy();
            mPlaybackController.onDestroy();
            mLandscapeController.onDestroy();
            mPlayerBar.hidePopupWindows();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation handled by the activity arrives here, and the views are switched in place.
        updateOrientationViews();
    }

    /**
     * In landscape the video fills the screen under the landscape controls; in portrait it is
     * 16:9 under the title, with the toolbar and console below.
     */
    private void updateOrientationViews() {
        boolean isLandscape = getIsInLandscape();
        for (View view : mPortraitViews) {
            view.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        ViewGroup.LayoutParams params = mPlayerArea.getLayoutParams();
        params.height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        mPlayerArea.setLayoutParams(params);
        mPlayerBar.onOrientationChanged(isLandscape);
        mLandscapeController.onOrientationChanged(isLandscape);
        mPlaybackController.setOrientation(isLandscape);
    }

    /**
     * Back leaves full screen first, then a console page; false when there is nothing to leave.
     */
    @Override
    public boolean onBackPressed() {
        if (getIsInLandscape()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * The console page on top sets the mode. Leaving live for playback closes the live streams;
     * coming back opens them again.
     */
    private void onConsolePageChanged() {
        FragmentManager fragmentManager = getChildFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // With an empty back stack the first menu is on top. Otherwise the top entry's name is
        // used as the fragment tag, so console pages must be added with a tag equal to their back
        // stack name.
        Fragment fragment = count == 0 ? mConsolePreviewFragment
                : fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
        // Any page not listed below, including the first menu, counts as live; CruiseFragment
        // counts as PTZ.
        WORK_MODE mode = WORK_MODE.LIVE;
        if (fragment instanceof ConsolePlaybackFragment) {
            mode = WORK_MODE.PLAYBACK;
        } else if (fragment instanceof ConsolePTZFragment || fragment instanceof CruiseFragment) {
            mode = WORK_MODE.PTZ;
        } else if (fragment instanceof ConsoleTalkFragment) {
            mode = WORK_MODE.TALK;
        } else if (fragment instanceof ConsoleClipFragment) {
            mode = WORK_MODE.CLIP;
        }
        // Pushing a page of the same kind, for example CruiseFragment over the PTZ page, changes
        // nothing.
        if (mode == mWorkMode) {
            return;
        }
        WORK_MODE oldMode = mWorkMode;
        mWorkMode = mode;
        if (WORK_MODE.PLAYBACK == mode) {
            for (Channel channel : mChannels) {
                closeLive(channel);
            }
            // Only the selected cell is marked closed, since playback shows only the current
            // channel.
            mPlayerController.setCellStatus(mPlayerController.getSelectedIndex(), PLAYER_DEF.CELL_STATUS.CLOSED);
            mPlayerBar.hideBitrateBar();
        }
        // A console page works on the selected channel, so it is shown alone.
        if (WORK_MODE.LIVE != mode && PLAYER_DEF.SCREEN_MODE.ONE != mPlayerController.getScreenMode()) {
            // Switching to one cell before the refresh below means the channels that are now
            // hidden get closed.
            mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        }
        // Skipped only when entering playback. Leaving playback reopens the visible live streams,
        // and a move between live modes refreshes them for the single cell set above.
        if (WORK_MODE.PLAYBACK == oldMode || WORK_MODE.PLAYBACK != mode) {
            mLiveController.onVisibleChannelsChanged();
        }
        updateViews();
    }

    /**
     * PLAYBACK goes to mPlaybackController and every other mode to mLiveController.
     */
    private IPlayerChannelsController getCurrentController() {
        return WORK_MODE.PLAYBACK == mWorkMode ? mPlaybackController : mLiveController;
    }

    private void updateViews() {
        mNavigatorBar.updateNavigatorTitle();
        mPlayerBar.updateBarState();
        mLandscapeController.updateViews();
        mLandscapeController.updateCameraName();
        // reloadMenus runs only while the first menu is shown, not while another console page
        // covers it.
        if (mConsolePreviewFragment != null && mConsolePreviewFragment.isVisible()) {
            mConsolePreviewFragment.reloadMenus();
        }
    }

    /**
     * The player selected another channel: remembered for the next start, and the console
     * pages that work on one channel go back to the first menu.
     */
    private void onSelectionChanged() {
        Channel newChannel = getCurrentChannel();
        // Cell clicks and page changes call this even when the selection stayed the same, so the
        // method ends here in that case.
        if (newChannel == mSelectedChannel) {
            return;
        }
        Channel oldChannel = mSelectedChannel;
        mSelectedChannel = newChannel;
        if (newChannel != null) {
            // Saved for getSavedSelectedChannel on the next start of the page.
            Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_SELECTED_DEVICE, newChannel.getDeviceId());
            Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_SELECTED_CHANNEL, newChannel.getChannelId());
        }
        // Talk and clip work on one channel, so a channel switch pops back to the first menu. PTZ
        // stays, and its controller is told below.
        if (WORK_MODE.TALK == mWorkMode || WORK_MODE.CLIP == mWorkMode) {
            gotoLive();
        }
        mPTZController.onChannelChanged();
        // Either channel may be null when the page has no channels; the live controller skips
        // nulls.
        getCurrentController().onSelectedChannelChanged(oldChannel, newChannel);
        updateViews();
    }

    private void showChannelSelectDialog() {
        String[] names = new String[mChannels.size()];
        for (int i = 0; i < names.length; i++) {
            Channel channel = mChannels.get(i);
            Device device = channel.getDevice();
            // IPC devices are listed by device name, and other devices by channel name.
            names[i] = device != null && device.getIsIPCDevice() ? device.getDeviceName() : channel.getName();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.player_select_channel)
                .setSingleChoiceItems(names, mPlayerController.getSelectedIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // setSelectedIndex may move the grid to another page. Comparing the page
                        // index before and after tells whether streams must be opened and closed
                        // before the selection is handled.
                        int oldPage = mPlayerController.getPageIndex();
                        mPlayerController.setSelectedIndex(which);
                        if (oldPage != mPlayerController.getPageIndex()) {
                            getCurrentController().onVisibleChannelsChanged();
                        }
                        onSelectionChanged();
                    }
                })
                .show();
    }

    // ---------------------------------------------------------------- live streams

    private static boolean isLiveOpen(Channel channel) {
        // getCellStatus shows -2, -5 and -8 as OPENING and -3 as OPEN_SUCCEED. A channel in any of
        // these counts as having a stream, so openLive skips it and closeLive stops it.
        int status = channel.getPreviewStatus();
        return -2 == status || -3 == status || -5 == status || -8 == status;
    }

    /**
     * Logs the device in if needed and starts the channel's stream; its state and frames come
     * back through the preview observer.
     */
    private void openLive(final Channel channel) {
        final Device device = channel.getDevice();
        if (device == null || isLiveOpen(channel)) {
            return;
        }
        // Set before any device work, so a second openLive that comes before the posted start
        // returns early.
        channel.setPreviewStatus(-2);
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                // Run through device.post. If the device did not reach OPEN_SUCCEED or the start
                // fails, status -4 is set, which getCellStatus shows as CLOSED.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()
                        || !channel.startDisplayLive()) {
                    channel.setPreviewStatus(-4);
                }
            }
        });
        // Each newly opened stream gets the mute state for its position at once.
        applySound(channel);
    }

    private void closeLive(final Channel channel) {
        Device device = channel.getDevice();
        if (device == null || !isLiveOpen(channel)) {
            return;
        }
        // A recording is stopped before the stream it records.
        if (channel.getIsLiveRecord()) {
            channel.stopLiveRecord();
        }
        // -7 is not among the isLiveOpen statuses, so the channel counts as closed at once while
        // stopLive still waits in device.post.
        channel.setPreviewStatus(-7);
        device.post(new Runnable() {
            @Override
            public void run() {
                channel.stopLive();
            }
        });
    }

    /**
     * Only the selected channel is heard, and only with sound on.
     */
    private void applySound(Channel channel) {
        // With sound on and channel B selected, B is unmuted and every other channel is muted;
        // with sound off, all channels are muted.
        channel.setPreviewMute(!(mIsSoundOn && channel == getCurrentChannel()));
    }

    /**
     * Maps a preview status to the cell's look. A status not listed here, such as the -4 or -7 set
     * by openLive and closeLive, shows as CLOSED.
     */
    private static PLAYER_DEF.CELL_STATUS getCellStatus(int previewStatus) {
        switch (previewStatus) {
            case -10:
                return PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
            case -9:
                return PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
            case -8:
            case -5:
            case -2:
                return PLAYER_DEF.CELL_STATUS.OPENING;
            case -3:
                return PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
            case -1:
                return PLAYER_DEF.CELL_STATUS.NONE;
            default:
                return PLAYER_DEF.CELL_STATUS.CLOSED;
        }
    }

    /**
     * Playback status: 2 opening, 6 playing, 7 waiting for frames; the rest is closed.
     */
    private static PLAYER_DEF.CELL_STATUS getPlaybackCellStatus(int playbackStatus) {
        if (6 == playbackStatus) {
            return PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
        }
        return 2 == playbackStatus || 7 == playbackStatus ? PLAYER_DEF.CELL_STATUS.OPENING : PLAYER_DEF.CELL_STATUS.CLOSED;
    }

    /**
     * Hears the channels' streams (from the device's thread) and shows them on the main thread.
     */
    private class PreviewObserver extends ChannelPreviewObserver {
        @Override
        public void previewVideoDataChanged(final Channel channel) {
            // Posted, so the checks and the drawing happen on the UI handler's thread, against the
            // state at the time the post runs.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    int index = mChannels.indexOf(channel);
                    YUVFrameData frame = channel.getPreviewFrameData();
                    // A frame is dropped for a channel not in this page's list, in playback mode,
                    // or once closeLive has marked the stream closed.
                    if (index < 0 || WORK_MODE.PLAYBACK == mWorkMode || !isLiveOpen(channel)) {
                        return;
                    }
                    // The first frame shows the stream is open.
                    if (-8 == channel.getPreviewStatus() || -2 == channel.getPreviewStatus()) {
                        // -8 and -2 both show as OPENING; the first frame moves them to -3, the
                        // only status that captureLive, recordLive and electronic zoom accept.
                        channel.setPreviewStatus(-3);
                    }
                    mPlayerController.setImageData(index, frame);
                }
            });
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
        }

        @Override
        public void previewStatusChanged(final Channel channel) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    int index = mChannels.indexOf(channel);
                    // In playback the cells show the playback status, which playbackStatusChanged
                    // sets instead.
                    if (index < 0 || WORK_MODE.PLAYBACK == mWorkMode) {
                        return;
                    }
                    mPlayerController.setCellStatus(index, getCellStatus(channel.getPreviewStatus()));
                    if (channel == getCurrentChannel()) {
                        updatePlayState();
                        // The bitrate bar appears only once frames arrive (-3) and goes away when
                        // the stream is closed; while the stream is opening, the bar is left as it
                        // was.
                        if (-3 == channel.getPreviewStatus()) {
                            mPlayerBar.showBitrateBar();
                        } else if (!isLiveOpen(channel)) {
                            mPlayerBar.hideBitrateBar();
                        }
                    }
                }
            });
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateRecordState();
                }
            });
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayerBar.updateStreamLayout();
                }
            });
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
        }

        /**
         * The channel's playback frames and status, shown while the player plays back.
         */
        public void playbackVideoDataChanged(final Channel channel) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the selected channel plays back, so frames from any other channel are
                    // dropped.
                    if (WORK_MODE.PLAYBACK == mWorkMode && channel == getCurrentChannel()) {
                        mPlayerController.setImageData(mChannels.indexOf(channel), channel.getPlaybackFrameData());
                        mPlaybackController.onPlaybackVideoDataChanged(channel);
                    }
                }
            });
        }

        public void playbackStatusChanged(final Channel channel) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (WORK_MODE.PLAYBACK == mWorkMode && channel == getCurrentChannel()) {
                        // Playback codes are turned into cell states by getPlaybackCellStatus,
                        // then the playback controller and both play buttons follow.
                        mPlayerController.setCellStatus(mChannels.indexOf(channel), getPlaybackCellStatus(channel.getPlaybackStatus()));
                        mPlaybackController.onPlaybackStatusChanged();
                        updatePlayState();
                    }
                }
            });
        }
    }

    /**
     * What the user does to live video.
     */
    private class LiveController implements IPlayerChannelsController {
        @Override
        public void onSelectedChannelChanged(Channel oldSel, Channel newChannel) {
            // Both the old and the new channel get their mute state again, so the sound follows
            // the selection.
            if (oldSel != null) {
                applySound(oldSel);
            }
            if (newChannel != null) {
                applySound(newChannel);
            }
        }

        /**
         * Channels on screen are opened (or their state shown again), the others closed.
         */
        @Override
        public void onVisibleChannelsChanged() {
            // Example with four channels in a ONE grid showing cell 2: channels 0, 1 and 3 are
            // closed, and channel 2 is opened, or only its status is redrawn if it is already
            // open.
            for (int i = 0; i < mChannels.size(); i++) {
                Channel channel = mChannels.get(i);
                if (!mPlayerController.isIndexVisible(i)) {
                    closeLive(channel);
                } else if (isLiveOpen(channel)) {
                    mPlayerController.setCellStatus(i, getCellStatus(channel.getPreviewStatus()));
                } else {
                    openLive(channel);
                }
            }
        }

        @Override
        public void onSoundStateChanged(boolean isSoundOn) {
            for (Channel channel : mChannels) {
                applySound(channel);
            }
        }

        @Override
        public void onBtnPlayClicked(boolean isFullScreen) {
            // Play toggles over the visible cells: if none is open, all visible ones are opened;
            // if any is open, every channel is closed.
            if (getIsAllLiveClose()) {
                onVisibleChannelsChanged();
            } else {
                for (Channel channel : mChannels) {
                    closeLive(channel);
                }
            }
            reportEventFb(isFullScreen ? "liveFullPlay" : "livePlay");
        }

        @Override
        public void onBtnCaptureClicked() {
            captureLive();
        }

        @Override
        public void onBtnRecordClicked() {
            recordLive();
        }

        @Override
        public void onReconnectViewClick(int position) {
            // Reopens only that cell's channel. An index outside the list is ignored, and an open
            // stream is left alone by openLive.
            Channel channel = getChannelAtIndex(position);
            if (channel != null) {
                openLive(channel);
            }
        }

        @Override
        public void onManualAlarmClick() {
            triggerManualAlarm();
        }

        /**
         * The three quality buttons map to stream types 0, 1 and 2.
         */
        @Override
        public void onBtnFluentClicked() {
            changeLiveStream(0);
        }

        @Override
        public void onBtnBalanceClicked() {
            changeLiveStream(1);
        }

        @Override
        public void onBtnClearClicked() {
            changeLiveStream(2);
        }

        @Override
        public boolean acceptChangeScreenMode() {
            // The grid can change only on the first menu, because console pages hold a single
            // cell.
            return WORK_MODE.LIVE == mWorkMode;
        }

        @Override
        public boolean acceptElectronicZoomIn() {
            Channel channel = getCurrentChannel();
            // Zoom needs frames on screen, so only status -3 allows it.
            return channel != null && -3 == channel.getPreviewStatus();
        }

        @Override
        public void onDestroy() {
            // Each stream is closed and the shared observer is removed, so the channels stop
            // reporting to this page; talk is stopped as well.
            for (Channel channel : mChannels) {
                closeLive(channel);
                channel.deleteObserver(mPreviewObserver);
            }
            mTalkController.stop();
        }
    }

    /**
     * Saves the selected channel's current picture as a JPEG in the capture folder.
     */
    private void captureLive() {
        Channel channel = getCurrentChannel();
        // A capture needs a picture on screen: status -3 and frame data present.
        if (channel == null || -3 != channel.getPreviewStatus() || channel.getPreviewFrameData() == null) {
            return;
        }
        // If requestPermission returns false or there is no storage, the same toast is shown and
        // nothing is written.
        if (!PermissionUtils.requestPermission(getActivity(), 2, null)
                || !GlobalApplication.getInstance().getIsHaveSdCard(getContext())) {
            BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
            return;
        }
        String folder = GlobalApplication.getInstance().getAppUserCaptureFolder();
        Utility.ensureDirectoryExist(folder);
        Device device = channel.getDevice();
        // The name is the device name, plus '_' and the channel name for non-IPC devices, with '/'
        // turned into '_' so it stays one path segment: device "Yard/Left" with channel "Cam1"
        // gives Yard_Left_Cam1_live_<millis>.jpg.
        String fileName = folder + (device.getDeviceName() + (device.getIsIPCDevice() ? "" : "_" + channel.getChannelName())).replace('/', '_')
                + "_live_" + System.currentTimeMillis() + ".jpg";
        boolean result = false;
        // Try-with-resources closes the stream on every path; compress at quality 100 returns
        // false when encoding fails.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            result = channel.getPreviewFrameData().toBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "(captureLive) --- " + e.getMessage());
        } catch (OutOfMemoryError e) {
            BCToast.showToast(getContext(), R.string.app_out_of_memory_error);
            return;
        }
        if (!result) {
            BCToast.showToast(getContext(), R.string.common_capture_failed);
            return;
        }
        // On success the click sounds, the media scanner is told about the file, and the thumbnail
        // popup opens.
        SoundPlayManager.getInstance().playCaptureSound();
        Utility.notifyFileSysUpdate(getContext(), fileName);
        if (getIsInLandscape()) {
            // The popup sits 10dp from the left: in landscape it is 210dp above the bottom of the
            // screen, in portrait 350dp from the top, the same places showRecordPopup uses.
            showCapturePopup(Utility.dip2px(10), GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(210), fileName);
        } else {
            showCapturePopup(Utility.dip2px(10), Utility.dip2px(350), fileName);
        }
        reportEventFb(getIsInLandscape() ? "liveFullCapture" : "liveCapture");
    }

    /**
     * Starts or stops recording the selected channel into the record folder; the stopped
     * recording is offered for sharing.
     */
    private void recordLive() {
        Channel channel = getCurrentChannel();
        if (channel == null || -3 != channel.getPreviewStatus()) {
            return;
        }
        String folder = GlobalApplication.getInstance().getAppRecordFolder();
        // A press while recording stops it, and the popup then shows the file just written.
        if (channel.getIsLiveRecord()) {
            channel.stopLiveRecord();
            showRecordPopup(channel, folder);
        } else if (!PermissionUtils.requestPermission(getActivity(), 2, null)
                || !GlobalApplication.getInstance().getIsHaveSdCard(getContext())) {
            BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
        } else {
            Utility.ensureDirectoryExist(folder);
            // The folder exists before the start. A false return only shows a toast, and the event
            // is reported either way.
            if (!channel.startLiveRecord()) {
                BCToast.showToast(getContext(), R.string.live_page_record_start_failed);
            }
            reportEventFb(getIsInLandscape() ? "liveFullRecord" : "liveStartRecord");
        }
        // Every branch past the status check redraws the record buttons, including the failed
        // ones.
        updateRecordState();
    }

    /** The portrait bar and the landscape controls show the same play state. */
    private void updatePlayState() {
        mPlayerBar.updatePlayButtonState();
        mLandscapeController.updateAllPlayState();
    }

    /** The portrait bar and the landscape controls show the same record state. */
    private void updateRecordState() {
        mPlayerBar.updateRecordButtonState();
        mLandscapeController.updateRecordButtonState();
    }

    /**
     * The recording just stopped is the newest file of the record folder.
     */
    private void showRecordPopup(Channel channel, String folder) {
        // listFiles returns null for a missing or unreadable folder, which is read here as empty.
        File[] files = new File(folder).listFiles();
        File newest = null;
        for (File file : files == null ? new File[0] : files) {
            // The newest file is picked by last-modified time; when times are equal, the one
            // listed first wins.
            if (newest == null || file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        YUVFrameData frame = channel.getPreviewFrameData();
        // With no file or no preview frame for the thumbnail, nothing is shown and the file is not
        // scanned.
        if (newest == null || frame == null) {
            return;
        }
        Utility.notifyFileSysUpdate(getContext(), newest.getPath());
        mCaptureController.showRecordPopup(new BitmapDrawable(getResources(), frame.toBitmap()), (ViewGroup) getView(),
                Utility.dip2px(10), getIsInLandscape() ? GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(210)
                        : Utility.dip2px(350), newest.getPath());
    }

    /**
     * The choice is kept with the channel, whose open stream restarts in the new quality.
     */
    private void changeLiveStream(int streamType) {
        Channel channel = getCurrentChannel();
        // Choosing the same type again does nothing, so the DB is not rewritten.
        if (channel == null || channel.getStreamType() == streamType) {
            return;
        }
        channel.setStreamType(streamType);
        // Stored in the channel's DB row so that the choice lasts.
        GlobalAppManager.getInstance().updateChannelInfoInDB(channel.getDBChannelInfo());
    }

    private void triggerManualAlarm() {
        final Channel channel = getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // The command goes through the device's postAsync with this channel as the handle; the
        // three delegate outcomes and onFail all end in a toast, and success has its own text.
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetManualAlarmJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        }, BC_CMD_E.E_BC_CMD_SET_MANUAL_ALARM, channel, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                BCToast.showToast(getContext(), R.string.player_manual_alarm_succeed);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    private void setIsSoundOn(boolean isSoundOn) {
        // The flag is set first, because applySound reads it through the controller.
        mIsSoundOn = isSoundOn;
        getCurrentController().onSoundStateChanged(isSoundOn);
        mPlayerBar.updateSoundButtonState();
        mLandscapeController.updateSoundButtonState();
    }

    // ---------------------------------------------------------------- delegates of the views

    private class PlayerDelegate implements BCPlayerController.Delegate {
        @Override
        public void onCellClick(int index, boolean isNewSelected) {
            // The selection is handled before the landscape controls react to the click.
            onSelectionChanged();
            mLandscapeController.onCellClick(isNewSelected);
        }

        /**
         * Toggles between the cell alone and the grid.
         */
        @Override
        public void onCellDoubleClick(int index) {
            // The double-clicked cell becomes the selection first, so ONE shows that cell; a
            // second double-click goes back to mMultiScreenMode.
            mPlayerController.setSelectedIndex(index);
            onSelectionChanged();
            setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE == mPlayerController.getScreenMode()
                    ? mMultiScreenMode : PLAYER_DEF.SCREEN_MODE.ONE);
        }

        @Override
        public void onReconnectClick(int index) {
            // Selection first, so the reconnected cell is also the selected one.
            onSelectionChanged();
            getCurrentController().onReconnectViewClick(index);
        }

        @Override
        public void onVisibleChannelsChanged() {
            // The grid now shows other cells: streams are opened and closed first, then the
            // selection and the titles follow.
            getCurrentController().onVisibleChannelsChanged();
            onSelectionChanged();
            updateViews();
        }
    }

    private class PlayerBarDelegate implements BCPlayerBar.IPlayerBarDelegate {
        @Override
        public void initSoundState(boolean isSoundOn) {
            getCurrentController().onSoundStateChanged(isSoundOn);
        }

        @Override
        public void btnPlayClicked() {
            // false marks the portrait button, which picks the reported event name.
            getCurrentController().onBtnPlayClicked(false);
            mPlayerBar.updatePlayButtonState();
        }

        @Override
        public void btnSoundClicked() {
            setIsSoundOn(!mIsSoundOn);
        }

        @Override
        public void btnCaptureClicked() {
            getCurrentController().onBtnCaptureClicked();
        }

        @Override
        public void btnRecordClicked() {
            getCurrentController().onBtnRecordClicked();
        }

        @Override
        public void btnClearClicked() {
            getCurrentController().onBtnClearClicked();
        }

        @Override
        public void btnBalanceClicked() {
            getCurrentController().onBtnBalanceClicked();
        }

        @Override
        public void btnFluentClicked() {
            getCurrentController().onBtnFluentClicked();
        }

        @Override
        public void fullscreenClick() {
            // Sensor landscape allows either landscape side; onBackPressed or backClick returns to
            // portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            reportEventFb("liveFullscreen");
        }

        @Override
        public void btnTriggerAlarmClick() {
            getCurrentController().onManualAlarmClick();
        }
    }

    /** The landscape buttons act as the bar's; play also redraws the landscape play state. */
    private class LandscapeDelegate extends PlayerBarDelegate implements PlayerLandscapeLayoutController.ILandscapeViewsDelegate {
        /**
         * true marks the full-screen button for the reported event.
         */
        @Override
        public void btnPlayClicked() {
            getCurrentController().onBtnPlayClicked(true);
            mLandscapeController.updateAllPlayState();
        }

        @Override
        public void backClick() {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // ---------------------------------------------------------------- IPlayerChannelProvider

    @Override
    public Channel getCurrentChannel() {
        // Null before onActivityCreated has built mPlayerController, or when the page has no
        // channels; otherwise the channel of the selected cell.
        return mChannels.isEmpty() || mPlayerController == null ? null : mChannels.get(mPlayerController.getSelectedIndex());
    }

    @Override
    public List<Channel> getChannels() {
        return mChannels;
    }

    @Override
    public Channel getChannelAtIndex(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < mChannels.size() ? mChannels.get(index) : null;
    }

    // ---------------------------------------------------------------- IPlayerStateProvider

    @Override
    public Context getPlayerContext() {
        return getContext();
    }

    @Override
    public Activity getPlayerActivity() {
        return getActivity();
    }

    @Override
    public BCFragment getFragment() {
        return this;
    }

    @Override
    public boolean getIsWorkingForLive() {
        // PTZ, talk and clip pages still count as live.
        return WORK_MODE.PLAYBACK != mWorkMode;
    }

    @Override
    public boolean getIsWorkingForPlayback() {
        return WORK_MODE.PLAYBACK == mWorkMode;
    }

    @Override
    public boolean getIsWorkingForPTZ() {
        return WORK_MODE.PTZ == mWorkMode;
    }

    @Override
    public boolean getIsInLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    /**
     * True when no channel on screen has its stream open or opening.
     */
    @Override
    public boolean getIsAllLiveClose() {
        // Only visible cells count: a hidden channel with an open stream does not make this false.
        for (int i = 0; i < mChannels.size(); i++) {
            if (mPlayerController.isIndexVisible(i) && isLiveOpen(mChannels.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSoundOn() {
        return mIsSoundOn;
    }

    @Override
    public PLAYER_DEF.SCREEN_MODE getScreenMode() {
        return mPlayerController.getScreenMode();
    }

    @Override
    public void setScreenMode(PLAYER_DEF.SCREEN_MODE screenMode) {
        // Rejected while the controller refuses, as the live controller does outside LIVE mode, or
        // when the mode is already set.
        if (!getCurrentController().acceptChangeScreenMode() || screenMode == mPlayerController.getScreenMode()) {
            return;
        }
        // ONE is never stored, so a double-click can always return to a grid: FOUR, then ONE, then
        // FOUR again.
        if (PLAYER_DEF.SCREEN_MODE.ONE != screenMode) {
            mMultiScreenMode = screenMode;
        }
        mPlayerController.setScreenMode(screenMode);
        // The streams follow the new set of visible cells.
        getCurrentController().onVisibleChannelsChanged();
        updateViews();
    }

    @Override
    public int getCurrentPageCount() {
        return mPlayerController.getPageCount();
    }

    @Override
    public int getCurrentPageIndex() {
        return mPlayerController.getPageIndex();
    }

    /**
     * Back to the first menu of the console.
     */
    @Override
    public void gotoLive() {
        // Popping everything brings back the first menu, and the back stack listener then sets
        // LIVE.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void gotoPTZ() {
        // PTZ opens only from the first menu in live mode.
        if (mConsolePreviewFragment != null && WORK_MODE.LIVE == mWorkMode) {
            mConsolePreviewFragment.goToPTZFragment();
        }
    }

    /**
     * Downloads the playback file being shown into the download folder.
     */
    @Override
    public void gotoDownload() {
        final Channel channel = getCurrentChannel();
        // The file the playback controller is showing; without one, nothing happens.
        final RemoteFileInfo file = mPlaybackController.getCurrentFile();
        if (channel == null || channel.getDevice() == null || file == null) {
            return;
        }
        final String folder = GlobalApplication.getInstance().getDownloadFolder();
        Utility.ensureDirectoryExist(folder);
        // The progress dialog stays up until onDownloadFinished dismisses it, whatever the
        // outcome.
        getProgressBar().show(R.string.player_downloading);
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The file is saved under its own name in the download folder, the same path that
                // the success callback scans.
                return channel.remoteDownloadRecordFileJni(file.getFileName(), folder + file.getFileName());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                onDownloadFinished(false, null);
            }
        }, BC_CMD_E.E_BC_CMD_DOWNLOAD_RECFILE, channel, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                onDownloadFinished(true, folder + file.getFileName());
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                onDownloadFinished(false, null);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                onDownloadFinished(false, null);
            }
        });
    }

    private void onDownloadFinished(boolean isSuccess, String path) {
        // The dialog is dismissed only if it is still showing.
        if (isProgressShowing()) {
            getProgressBar().dismiss();
        }
        if (isSuccess) {
            // On success the media scanner is told about the new file.
            Utility.notifyFileSysUpdate(getContext(), path);
        }
        BCToast.showToast(getContext(), isSuccess ? R.string.common_operate_succeed : R.string.common_operate_failed);
    }

    @Override
    public PlaybackControllerProvider getPlaybackControllerProvider() {
        return mPlaybackController;
    }

    @Override
    public PTZActionHandler getPTZActionHandler() {
        return mPTZController;
    }

    @Override
    public TalkController getTalkController() {
        return mTalkController;
    }

    @Override
    public ClipController getClipController() {
        return mClipController;
    }

    @Override
    public ProgressDialog getPlayerProgressBar() {
        return getProgressBar();
    }

    @Override
    public void showCapturePopup(float left, float top, String fileName) {
        // The popup's picture is read back from the file just saved.
        Drawable drawable = Drawable.createFromPath(fileName);
        mCaptureController.showCapturePopup(drawable, (ViewGroup) getView(), left, top, fileName);
    }

    @Override
    public void playerBarSwitchBaseMode(boolean isBaseMode) {
        mPlayerBar.switchBaseMode(isBaseMode);
    }

    @Override
    public void onPlayerProgressUpdated(int progress) {
        mPlaybackProgressBar.setProgress(progress);
    }

    @Override
    public void onProgressVisibilityUpdated(boolean isVisible) {
        mPlaybackProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Left, top, width and height of the playback progress bar in the window.
     */
    public int[] getProgressBarLocation() {
        // getLocationInWindow fills x and y, and the width and height are appended to give {x, y,
        // w, h}.
        int[] location = new int[2];
        mPlaybackProgressBar.getLocationInWindow(location);
        return new int[]{location[0], location[1], mPlaybackProgressBar.getWidth(), mPlaybackProgressBar.getHeight()};
    }

    @Override
    public void reportEventFb(String eventKey) {
        // Live and toolbar events are filed under "player", playback ones under "playback".
        reportEvent("player", eventKey);
    }

    @Override
    public void reportPbEventFb(String eventKey) {
        reportEvent("playback", eventKey);
    }
}
