/*
 * Drives the playback panel of a player screen. It shows a timeline of recorded files for the
 * picked day, a calendar whose enabled days come from a per-month record query to the device, an
 * alarm-only filter toggle, and an exception panel when the device cannot play back. Playback
 * state lives in a PlaybackControllerProvider taken from the player state provider. Two delegates
 * are registered with it in onActivityCreated and removed in onDestroy, and the controller pushes
 * file lists, the selected file, refresh state and channel changes back through them. Calendar
 * highlights arrive through a UIHandler callback that each month query replaces and that is
 * removed when the panel is hidden.
 */
package com.android.bc.player.consolefragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDatePicker;
import com.android.bc.component.BCToast;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.component.PlaybackGuideView;
import com.android.bc.component.TimeSeeker;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRecordFileDayInfo;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.player.PlaybackControllerProvider;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.HDDFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on the base class for the player and channel providers, event reporting, visibility
 * callbacks and mUIHandler, and handles clicks for the format, quit and alarm-toggle views itself.
 */
public class ConsolePlaybackFragment extends ConsoleFragment implements View.OnClickListener {
    private static final String TAG = "ConsolePlaybackFragment";

    private FileListSeekBar mTimeline;

    private BCDatePicker mDatePicker;

    public static final String THE_TIME_TO_SEEK = "THE_TIME_TO_SEEK";

    /**
     * Result handler for the latest month record-date query; each query replaces it so only one is
     * registered, and it is removed when the fragment becomes invisible.
     */
    private ICallbackDelegate mDatesSearchCallbackDelegate;

    /**
     * Last refresh state applied to the load view; starting at DEFAULT means the first non-DEFAULT
     * state from the controller is applied, and the progress bar needs this to be REFRESH_SUCCEED.
     */
    private PlaybackController.REFRESH_MODE mFileRefreshMode = PlaybackController.REFRESH_MODE.DEFAULT;

    //region Views
    private View mContainerPlayback;
    /**
     * The exception container replaces the playback container when updatePlaybackMode finds the
     * device cannot play back; mBtnFormat is shown only in the needs-format case.
     */
    private View mContainerException;
    private TextView mTvException;
    private View mBtnFormat;
    private View mBtnQuitException;
    /**
     * Alarm-only toggle whose selected state mirrors the controller's motion-only flag; onClick,
     * refreshDatePicked and onChannelChange keep the two in step.
     */
    private View mShowAlarmView;
    private View mTvShowAlarm;
    /**
     * Shows the loading, failed and no-file states of the file search; its retry reruns both the
     * month query and the file search.
     */
    private LoadDataView mLoadView;
    //endregion

    boolean mGuideShown = (Boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN", false);

    // region Delegates
    private EventUIDelegate mEventUIDelegate;

    /**
     * Both delegates are created in initViewData and registered with the controller; the file
     * delegate is also detached while the screen is landscape.
     */
    private FilesUIDelegate mFilesUIDelegate;
    //endregion

    private PlaybackControllerProvider mPlaybackControllerProvider;
    /**
     * Read from the "playbackBase" argument and false when arguments are missing; in this mode the
     * player bar switches mode and the date picker hides its cancel button.
     */
    private boolean mFromBase;
    /**
     * Set first in onDestroy so any updateProgressBarVisible call during teardown reports the bar
     * hidden.
     */
    private boolean mIsOnDestroyed;


    /**
     * Order matters: the provider and mFromBase must be set before findView, whose listeners use
     * the provider and which checks mFromBase, and the views must exist before initViewData and
     * initEvent touch them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPlaybackControllerProvider = getPlayerStateProvider().getPlaybackControllerProvider();

        mFromBase = getArguments() != null && getArguments().getBoolean("playbackBase");

        findView(getView());

        getPlayerStateProvider().playerBarSwitchBaseMode(mFromBase);

        initViewData();

        initEvent();
    }

    //region Life cycle

    @Override
    public void onDestroy() {
        // Set before updateProgressBarVisible below so the bar is reported hidden.
        mIsOnDestroyed = true;

        // Detaching both delegates first stops controller callbacks into views that are being torn
        // down.
        mPlaybackControllerProvider.removeFileDelegate(mFilesUIDelegate);
        mPlaybackControllerProvider.removeUIDelegate(mEventUIDelegate);

        if (mPlaybackControllerProvider != null) {
            updateProgressBarVisible();
            mPlaybackControllerProvider.onPlayBackDestroy();
        }

        super.onDestroy();
    }

    /**
     * Installs the timeline colour rule before registering the delegates, then tells the
     * controller the panel exists, so files pushed afterwards are coloured with it; finally
     * applies the current channel's playback mode and alarm toggle.
     */
    private void initViewData() {
        setSeekerColorCapture();

        mFilesUIDelegate = new FilesUIDelegate();
        mEventUIDelegate = new EventUIDelegate();
        mPlaybackControllerProvider.addFileDelegate(mFilesUIDelegate);
        mPlaybackControllerProvider.addEventUIDelegate(mEventUIDelegate);

        mPlaybackControllerProvider.onPlayBackCreated();

        updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());

        updateAlarmOnlyViews();
    }

    /**
     * Hides the toggle with GONE for a missing channel or device and for IPC or base-station
     * devices; otherwise shows it and restores its selection from the controller, while
     * onFilesUpdated uses INVISIBLE for the same case and keeps the layout space.
     */
    private void updateAlarmOnlyViews() {

        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        // When channel is null or deviceNo supported,alarm is invisible
        if (channel == null || channel.getDevice() == null || channel.getDevice().getIsIPCDevice() || channel.getDevice().getIsBaseStationDevice()) {
            mShowAlarmView.setVisibility(View.GONE);
            mTvShowAlarm.setVisibility(View.GONE);
        } else {
            mTvShowAlarm.setVisibility(View.VISIBLE);
            mShowAlarmView.setVisibility(View.VISIBLE);
            // Set alarm state
            mShowAlarmView.setSelected(mPlaybackControllerProvider.getIsOnlyShowMotionFiles());
        }
    }

    /**
     * True when the schedule alarm list is non-empty or any showing file has type "Alarm"; null or
     * empty lists count as none. Example: no schedule alarms and files typed Manual then Alarm
     * returns true at the second file.
     */
    private boolean hasAlarmVideo(List<RemoteFileInfo> alarmFilesInSchedule, List<RemoteFileInfo> showingFileList) {
        // Have schedule alarm recorder files
        if (alarmFilesInSchedule != null && alarmFilesInSchedule.size() > 0) {
            return true;
        }
        // Have motion alarm recorder files
        if (showingFileList != null) {
            for (RemoteFileInfo info : showingFileList) {
                if (info.getFileType().equals("Alarm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removing the month-query callback means a result arriving while hidden leaves the date
     * picker alone; onFragmentVisible starts a fresh query.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        mPlaybackControllerProvider.onPlayBackHide();
        removeCallback(mDatesSearchCallbackDelegate);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        mPlaybackControllerProvider.onPlayBackShow();

        // According to calendar choice set calendar data
        if (mPlaybackControllerProvider.getPickedDate() != null) {
            // The picker gets a clone, so changes it makes cannot alter the controller's Calendar.
            mDatePicker.setCurrentDate((Calendar) mPlaybackControllerProvider.getPickedDate().clone());
        }
        // Refreshes calendar highlights for the month of the picked date each time the panel
        // becomes visible.
        getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackControllerProvider.getPickedDate()));
    }
    //endregion

    private void showGuide() {
        // Skipped when detached from an activity; otherwise overlays a full-size (-1 is
        // MATCH_PARENT) guide on the decor view, pointing at the timeline's guide rect and the
        // player's progress bar, and the cast requires the state provider to be a
        // BCPlayerFragment.
        if (getActivity() != null) {
            int[] timelineGuide = mTimeline.getGuideRect();
            BCPlayerFragment playerFragment = (BCPlayerFragment) getPlayerStateProvider();
            int[] barLocation = playerFragment.getProgressBarLocation();
            ViewGroup decorView = (ViewGroup) (getActivity().getWindow().getDecorView());
            decorView.addView(new PlaybackGuideView(getActivity(), barLocation, timelineGuide), -1, -1);
        }
    }

    //region findViews
    private void findView(View rootView) {
        mTimeline = rootView.findViewById(R.id.playback_tools_time_seek_bar);
        mTimeline.setSelectedListener(new FileListSeekBar.SelectedListener() {
            @Override
            public void onSelect(int position, boolean doubleClick) {

                // A double click asks to download the current file; a single click selects the
                // file at position and rechecks the progress bar, which needs a current file.
                if (doubleClick) {

                    // With no current file only a toast is shown, posted to the UI thread.
                    if (mPlaybackControllerProvider.getCurrentFile() == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BCToast.showToast(getContext(), R.string.remote_playback_menu_download_not_selecte_file_tip);
                            }
                        });
                    } else {
                        reportEvent("playbackDownloadFile");
                        IPlayerStateProvider playerStateProvider = getPlayerStateProvider();
                        if (playerStateProvider != null) {
                            playerStateProvider.gotoDownload();
                        }
                    }

                } else {
                    mPlaybackControllerProvider.setSelectedFile(position);

                    updateProgressBarVisible();
                }
            }
        });

        mDatePicker = rootView.findViewById(R.id.date_picker);
        mDatePicker.setDelegate(new DatePickerDelegate());
        // Base mode hides the cancel button, whose delegate callback leaves this fragment.
        if (mFromBase) {
            mDatePicker.hideCancel();
        }

        mContainerPlayback = rootView.findViewById(R.id.rl_container_playback);
        mContainerException = rootView.findViewById(R.id.ll_container_exception);
        mTvException = rootView.findViewById(R.id.tv_exception);
        mBtnFormat = rootView.findViewById(R.id.tv_format);
        mBtnQuitException = rootView.findViewById(R.id.exception_quit);
        mShowAlarmView = rootView.findViewById(R.id.img_display_alarm);
        mTvShowAlarm = rootView.findViewById(R.id.tv_display_alarm);
        mLoadView = rootView.findViewById(R.id.playback_load_view);
    }

    private void initEvent() {
        mBtnFormat.setOnClickListener(this);
        mBtnQuitException.setOnClickListener(this);
        mShowAlarmView.setOnClickListener(this);
        // Retry reloads both the calendar highlights and the file list, since either request may
        // have failed.
        mLoadView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackControllerProvider.getPickedDate()));
                mPlaybackControllerProvider.playbackFilesSearch(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three checks are separate ifs, each matching one view.
        if (v == mBtnFormat) {
            onGoToFormat();
        }

        if (v == mShowAlarmView) {
            // The new state is derived from the controller's flag rather than the view, so the
            // toggle follows the stored filter.
            boolean nowAlarmSelected = !mPlaybackControllerProvider.getIsOnlyShowMotionFiles();

            // report alarm or timing button click event
            this.reportEvent("playbackChangeFileType");

            mShowAlarmView.setSelected(nowAlarmSelected);

            // The flag is stored before the controller is told the file type changed, so that
            // notification sees the new filter.
            mPlaybackControllerProvider.setIsOnlyShowMotionFiles(nowAlarmSelected);

            mPlaybackControllerProvider.onSelectedFileTypeChange();
        }
        if (v == mBtnQuitException) {
            backToLastFragment();
        }
    }

    /**
     * Does nothing without a channel and device; otherwise initialises the remote managers, stores
     * a clone of the device together with the channel as the edit targets, switches the player to
     * live, then pushes HDDFragment.
     */
    public void onGoToFormat() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null) {
            Device device = channel.getDevice();
            if (device != null) {
                device.initRemoteManagerOfDeviceAndChannels();
                Device editDevice = (Device) device.clone();
                // Set necessary data for RemoteConfigFragment
                GlobalAppManager.getInstance().setEditDevice(editDevice);
                GlobalAppManager.getInstance().setEditChannel(channel);

                getPlayerStateProvider().gotoLive();

                HDDFragment hddFragment = new HDDFragment();
                getPlayerStateProvider().getFragment().goToSubFragment(hddFragment);
            }
        }
    }

    /**
     * In landscape the file delegate is detached and the timeline stops getting updates; back in
     * portrait it is reattached, and the load view, timeline and selection are rebuilt from the
     * controller's state to cover what was missed. The bar needs portrait, so it is recomputed in
     * both cases.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            mPlaybackControllerProvider.removeFileDelegate(mFilesUIDelegate);
        } else {
            mPlaybackControllerProvider.addFileDelegate(mFilesUIDelegate);
            updateFileState(mPlaybackControllerProvider.getFileRefreshState());
            initFileModeViews();
        }
        updateProgressBarVisible();
    }
    //endregion

    private void refreshDatePicked(CalendarDay selectedDate) {
        // Picking the same day as the picked date, compared by year and day of year, changes
        // nothing. Otherwise the clone keeps the time of day and only year, month and date change:
        // picked day 5 at 14:30 and selected day 9 gives day 9 at 14:30.
        if (selectedDate != null) {
            Calendar selectedCalendar = selectedDate.getCalendar();
            Calendar currentTime = mPlaybackControllerProvider.getPickedDate();
            if (currentTime == null) {
                Log.e(TAG, "(onClick) --- currentTime is null");
            } else if (currentTime.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)
                    && currentTime.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)) {
                Log.d(getClass().getName(), "fortest (refreshDatePicked) --- the same day" + currentTime.get(Calendar.DAY_OF_MONTH) + selectedCalendar.get(Calendar.DAY_OF_MONTH));
            } else {
                Calendar newCurrentTime = (Calendar) currentTime.clone();
                newCurrentTime.set(Calendar.YEAR, selectedCalendar.get(Calendar.YEAR));
                newCurrentTime.set(Calendar.MONTH, selectedCalendar.get(Calendar.MONTH));
                newCurrentTime.set(Calendar.DATE, selectedCalendar.get(Calendar.DATE));
                // Picked date and current time both move to the new day and the selection is
                // cleared before searching, so no file from the old day stays selected.
                mPlaybackControllerProvider.setPickedDate(newCurrentTime);
                mPlaybackControllerProvider.setCurrentTime(newCurrentTime);
                mPlaybackControllerProvider.updateSelectedFile(null);
                // Reset the motion-only filter for the new day
                mPlaybackControllerProvider.setIsOnlyShowMotionFiles(false);
                // Keeps the toggle view in step with the reset flag.
                mShowAlarmView.setSelected(false);
                // Null lists clear the timeline and hide the alarm toggle, since hasAlarmVideo
                // finds nothing, until the new search result arrives.
                onFilesUpdated(null, null, mPlaybackControllerProvider.getPickedDate());
                updateViewCurrentTime(newCurrentTime);
                mPlaybackControllerProvider.playbackFilesSearch(true);
                // Syncs the timeline selection and progress bar with the controller after the
                // selection was cleared.
                updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());
            }
        }
    }

    /**
     * The progress shown by the player comes from the controller's play progress of the current
     * file.
     */
    private void updateViewCurrentTime(Calendar currentTime) {
        getPlayerStateProvider().onPlayerProgressUpdated(mPlaybackControllerProvider.getCurrentFilePlayProgress());
    }

    /**
     * The alarm toggle is shown only for devices other than IPC and base station that have alarm
     * files for the shown day. The lists and date then go to the timeline, and the first-run guide
     * may be scheduled.
     */
    private void onFilesUpdated(List<RemoteFileInfo> fileListToShow, List<RemoteFileInfo> alarmInSchedule, Calendar dateToSet) {

        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        // When channel is null or deviceNo supported,alarm is invisible
        boolean support = channel != null && channel.getDevice() != null && !channel.getDevice().getIsIPCDevice() && !channel.getDevice().getIsBaseStationDevice();

        if (!support) {
            mTvShowAlarm.setVisibility(View.INVISIBLE);
            mShowAlarmView.setVisibility(View.INVISIBLE);
        } else if (hasAlarmVideo(alarmInSchedule, fileListToShow)) {
            mTvShowAlarm.setVisibility(View.VISIBLE);
            mShowAlarmView.setVisibility(View.VISIBLE);
        } else {
            mTvShowAlarm.setVisibility(View.INVISIBLE);
            mShowAlarmView.setVisibility(View.INVISIBLE);
        }

        mTimeline.setFilesInfo(fileListToShow, alarmInSchedule, dateToSet);

        checkShowGuide(fileListToShow);
    }

    /**
     * The guide is shown once ever and only after a non-empty file list arrives. mGuideShown is
     * checked again inside the 800 ms delayed task, so two lists arriving within that delay give
     * one guide, and the flag is persisted under the key read when the fragment is built.
     */
    private void checkShowGuide(List<RemoteFileInfo> fileListToShow) {
        if (!mGuideShown && fileListToShow != null) {
            if (fileListToShow.size() > 0) {
                mTimeline.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mGuideShown) {
                            showGuide();
                            mGuideShown = true;
                            Utility.setShareFileData(GlobalApplication.getInstance()
                                            .getApplicationContext(),
                                    "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN",
                                    true);
                        }
                    }
                }, 800);
            }
        }
    }

    /**
     * Every selection change also recomputes the progress bar, which depends on having a current
     * file.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo fileInfo) {
        mTimeline.setSelectedFile(fileInfo);
        updateProgressBarVisible();
    }

    private void updateProgressBarVisible() {
        // All four must hold: a current file exists, the last refresh succeeded, the screen is
        // portrait, and the fragment is not being destroyed. Example: in landscape it reports
        // false even with a file selected.
        boolean visible = mPlaybackControllerProvider.getCurrentFile() != null
                && mFileRefreshMode == PlaybackController.REFRESH_MODE.REFRESH_SUCCEED
                && Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation
                && !mIsOnDestroyed;

        getPlayerStateProvider().onProgressVisibilityUpdated(visible);
    }

    /**
     * needFresh carries the delegate's needAnimation flag to the timeline.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo fileInfo, boolean needFresh) {
        mTimeline.setSelectedFile(fileInfo, needFresh);
        updateProgressBarVisible();
    }

    //region init others
    private void setSeekerColorCapture() {
        // The capture keeps a snapshot of the channel and filter flag, so it is rebuilt after a
        // channel change and when file views are reinitialised.
        TimeSeekFileColorCapture timeSeekFileColorCapture = new TimeSeekFileColorCapture(getPlayerChannelProvider().getCurrentChannel(), mPlaybackControllerProvider.getIsOnlyShowMotionFiles());

        mTimeline.setColorCapture(timeSeekFileColorCapture);
    }

    /**
     * Rebuilds all file-related views from the controller's stored state, used after the file
     * delegate is reattached.
     */
    private void initFileModeViews() {
        setSeekerColorCapture();

        onFilesUpdated(mPlaybackControllerProvider.getShowingFileList(), mPlaybackControllerProvider.getAlarmFilesInSchedule(), mPlaybackControllerProvider.getPickedDate());

        updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());

        updateViewCurrentTime(mPlaybackControllerProvider.getCurrentTime());
    }
    //endregion

    //region DatesSearchCallbackDelegate
    private void getRecordDatesOfSelectedMonth(CalendarDay date) {

        if (date == null) {
            Log.e(TAG, "(getRecordDatesOfSelectedMonth) --- is null");
            return;
        }

        if ((getPlayerChannelProvider().getCurrentChannel() == null)
                || (getPlayerChannelProvider().getCurrentChannel().getDevice() == null)) {
            Log.e(TAG, "(getRecordDatesOfSelectedMonth) --- null == selChannel");
            return;
        }

        final Device device = getPlayerChannelProvider().getCurrentChannel().getDevice();

        Calendar calendar = date.getCalendar();

        Calendar endTime = (Calendar) calendar.clone();
        endTime.set(Calendar.DATE, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));

        Calendar startTime = (Calendar) date.getCalendar().clone();
        // The minimum day of month is 1 for both calendars, so reading it from endTime gives the
        // same start day.
        startTime.set(Calendar.DATE, endTime.getActualMinimum(Calendar.DAY_OF_MONTH));

        final Calendar finalEndTime = endTime;
        final Calendar finalStartTime = startTime;
        // The check below is posted to the device after the async open request instead of running
        // here.
        device.openDeviceAsync();
        //In order to determine whether the device is logged in successfully
        device.post(new Runnable() {
            @Override
            public void run() {
                // If the device is not open when this runs, the query is skipped and no callback
                // is registered.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    // The channel is read again at run time, so the query targets whichever
                    // channel is current then; a base-bound channel passes its binding UID, others
                    // an empty string.
                    Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                    boolean ret = device
                            .getRecordFileDayInfo(currentChannel.getChannelId(), finalStartTime, finalEndTime, currentChannel.getIsBaseBindingChannel() ? currentChannel.getBaseBindingChannelUID() : "");
                    // An immediate failure registers no callback, so the picker keeps its current
                    // dates.
                    if (false == ret) {
                        Log.e(getClass().getName(), "(run) --- mDatesSearchCallbackDelegate failed immediately");
                    } else {
                        // Removing the earlier handler keeps at most one month-result callback
                        // registered.
                        if (mDatesSearchCallbackDelegate != null) {
                            removeCallback(mDatesSearchCallbackDelegate);
                        }
                        mDatesSearchCallbackDelegate = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {

                                if ((getPlayerChannelProvider().getCurrentChannel() != null)
                                        && (getPlayerChannelProvider().getCurrentChannel().getDevice() != null)) {
                                    final Device currentDevice = getPlayerChannelProvider().getCurrentChannel().getDevice();
                                    // Results for a different device are ignored, such as a reply
                                    // for a channel switched away from.
                                    if (callbackObj == currentDevice) {

                                        List<CalendarDay> highlightDayList = new ArrayList<>();
                                        HashMap<Integer, ChannelRecordFileDayInfo> channelRecordFileDayInfoHashMap = currentDevice.getRecordFileDayInfo();
                                        ChannelRecordFileDayInfo channelRecordFileDayInfo = channelRecordFileDayInfoHashMap.get(getPlayerChannelProvider().getCurrentChannel().getChannelId());

                                        if (channelRecordFileDayInfo != null) {
                                            ArrayList<Integer> recordFileTypes = channelRecordFileDayInfo.getRecordFileTypes();
                                            Calendar startDate = channelRecordFileDayInfo.getStartTime();

                                            // Index i stands for day i+1 of the month of the
                                            // info's start time, and any positive entry enables
                                            // that day. Example: entries 0, 3, 0 enable only day
                                            // 2.
                                            for (int i = 0; i < recordFileTypes.size(); i++) {
                                                if (recordFileTypes.get(i) > 0) {
                                                    Calendar dateWithFile = (Calendar) startDate.clone();
                                                    dateWithFile.set(Calendar.DATE, i + 1);
                                                    CalendarDay calendarDay = CalendarDay.from(dateWithFile);
                                                    highlightDayList.add(calendarDay);
                                                }
                                            }
                                            // Only days with records become enabled; with no info
                                            // for this channel the picker keeps its previous
                                            // dates.
                                            mDatePicker.setEnabledDates(highlightDayList);
                                        }
                                    }
                                }
                            }

                            // Failure and timeout leave the date picker unchanged.
                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                            }
                        };

                        // The handler is tied to the record-date command on this device, so it
                        // runs when that reply arrives.
                        UIHandler.getInstance()
                                .addCallback(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE, device, mDatesSearchCallbackDelegate, false, -1);
                    }
                }
            }
        });
    }

    /**
     * Unregisters the handler from every command it was added for; called on hide and before a new
     * month query registers its own.
     */
    private void removeCallback(ICallbackDelegate datesSearchCallbackDelegate) {
        UIHandler.getInstance().removeCallbackToAll(datesSearchCallbackDelegate);
    }

    //endregion

    @Override
    int getLayoutID() {
        return R.layout.playback_menu_layout;
    }

    /**
     * A null or repeated mode is ignored, so each view change runs once per transition. NO_FILE
     * picks the month-wide message when the date picker reports no files in the month, otherwise
     * the day message.
     */
    private void updateFileState(PlaybackController.REFRESH_MODE mode) {

        if (mode == null || mFileRefreshMode == mode) {
            //Repeat state.
            return;
        }

        mFileRefreshMode = mode;

        switch (mode) {
            case REFRESHING:
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoading(R.string.remote_playback_getting_files);
                break;
            case REFRESH_FAILED:
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoadFailedState(R.string.remote_playback_failed_to_get_files);
                break;
            case REFRESH_SUCCEED:
                mLoadView.setVisibility(View.GONE);
                break;
            case NO_FILE:
                mLoadView.setVisibility(View.VISIBLE);
                // The month-wide text needs the picker's enabled-date state, which the month query
                // fills in.
                mLoadView.setLoadFailedWithErrorImg(mDatePicker.isNoFile() ? R.string.remote_playback_choose_file_bar_refresh_no_file_this_month
                        : R.string.remote_playback_choose_file_bar_refresh_no_file, R.drawable.position_delete_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Picks one view in priority order: no playback support or no ability data shows the
     * not-supported text; HDD state 1 the not-mounted text; state 2 the not-formatted text plus
     * the format button; anything else the playback container. SD-card devices get the SD card
     * wording, and a missing channel or device changes nothing.
     */
    private void updatePlaybackMode(Channel channel) {

        if (channel != null) {
            Device device = channel.getDevice();

            if (device != null) {
                boolean hasPlayback = device.getIsSupportPlayback();
                boolean isNeverLogin = !device.isHasAbilityData();
                boolean isNoHDD = 1 == device.getPlaybackHddState();
                boolean isNeedFormat = 2 == device.getPlaybackHddState();

                if (!hasPlayback || isNeverLogin) {
                    mContainerPlayback.setVisibility(View.GONE);
                    mContainerException.setVisibility(View.VISIBLE);
                    mTvException.setText(R.string.remote_playback_enter_not_support);
                    mBtnFormat.setVisibility(View.GONE);
                } else if (isNoHDD) {

                    mContainerPlayback.setVisibility(View.GONE);
                    mContainerException.setVisibility(View.VISIBLE);
                    mTvException.setText(device.getIsSupportSDCard()
                            ? R.string.remote_playback_enter_not_mount_sdcard
                            : R.string.remote_playback_enter_not_mount);
                    mBtnFormat.setVisibility(View.GONE);
                } else if (isNeedFormat) {

                    mContainerPlayback.setVisibility(View.GONE);
                    mContainerException.setVisibility(View.VISIBLE);
                    mTvException.setText(device.getIsSupportSDCard()
                            ? R.string.remote_playback_enter_not_format_sdcard
                            : R.string.remote_playback_enter_not_format);
                    mBtnFormat.setVisibility(View.VISIBLE);
                } else {
                    mContainerPlayback.setVisibility(View.VISIBLE);
                    mContainerException.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public String getModuleName() {
        return "playerPlayback";
    }

    /**
     * Colours each timeline file by type, using the channel and filter flag captured at
     * construction.
     */
    public static class TimeSeekFileColorCapture implements TimeSeeker.ColorCapture {

        private final Channel mChannel;
        private boolean mIsOnlyShowMotionFiles;

        TimeSeekFileColorCapture(Channel channel, boolean isOnlyShowMotionFiles) {
            mChannel = channel;
            mIsOnlyShowMotionFiles = isOnlyShowMotionFiles;
        }

        @Override
        public int getColorByFile(RemoteFileInfo remoteFileItem) {

            // A missing channel, file or device gives a transparent segment.
            if ((mChannel == null) || (remoteFileItem == null) || (mChannel.getDevice() == null)) {
                return Utility.getResColor(R.color.transparent);
            }

            // IPC always show alarm
            if (mChannel.getDevice().getIsIPCDevice()) {
                // IPC devices use the alarm colour for every file, whatever its type.
                return Utility.getResColor(R.color.playback_alarm_type_color);
            }
            // Types are matched case-sensitively as "SChedule", "Manual", "Alarm" and "All"; "All"
            // takes the alarm colour only when the captured filter flag is set.
            String fileType = remoteFileItem.getFileType();
            if ("SChedule".equals(fileType)) {
                // Set timing file color
                return Utility.getResColor(R.color.playback_timing_type_file);
            } else if ("Manual".equals(fileType)) {
                // Set timing file color
                return Utility.getResColor(R.color.playback_timing_type_file);
            } else if ("Alarm".equals(fileType)) {
                // Set alarm file color
                return Utility.getResColor(R.color.playback_alarm_type_color);

            } else if ("All".equals(fileType)) {
                // Mixed files take their color from the motion-only filter
                return mIsOnlyShowMotionFiles
                        ? Utility.getResColor(R.color.playback_alarm_type_color)
                        : Utility.getResColor(R.color.playback_timing_type_file);
            }
            // Any other or null type falls back to the timing colour.
            return Utility.getResColor(R.color.playback_timing_type_file);
        }
    }

    /**
     * Forwards controller file events to the view updates above; it is detached in landscape and
     * on destroy, so these run only in portrait.
     */
    private class FilesUIDelegate implements PlaybackController.IFilesUIDelegate {

        @Override
        public void onUpdateCurrentTime(Calendar currentTime, int fileIndex) {
            updateViewCurrentTime(currentTime);
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo fileInfo) {
            updateFileTableSelectedFile(fileInfo);
        }

        @Override
        public void onUpdateFilesInfo(List<RemoteFileInfo> fileInfo, List<RemoteFileInfo> alarmFileInfoInSchedule, Calendar dateToSet) {
            onFilesUpdated(fileInfo, alarmFileInfoInSchedule, dateToSet);
        }

        @Override
        public void onFileStateChanged(PlaybackController.REFRESH_MODE mode) {
            updateFileState(mode);
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo fileInfo, boolean needAnimation) {
            updateFileTableSelectedFile(fileInfo, needAnimation);
        }
    }

    /**
     * Receives device-level changes; both callbacks re-evaluate whether the current channel can
     * play back.
     */
    private class EventUIDelegate implements PlaybackController.IEventUIDelegate {

        @Override
        public void onCameraUnbind() {
            updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
        }

        /**
         * Clears the motion-only filter, updates the toggle, playback mode and colour capture,
         * then clears the enabled dates before querying the new channel's month, so old highlights
         * do not stay if the query yields nothing.
         */
        @Override
        public void onChannelChange() {

            mPlaybackControllerProvider.setIsOnlyShowMotionFiles(false);
            mPlaybackControllerProvider.onSelectedFileTypeChange();

            // updateAlarmOnlyViews below also restores the selection from the just-reset flag
            // whenever it shows the toggle.
            if (mShowAlarmView.getVisibility() == View.VISIBLE) {
                mShowAlarmView.setSelected(false);
            }
            updateAlarmOnlyViews();
            updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
            // Rebuilt after the reset so the capture holds the new channel and the cleared filter.
            setSeekerColorCapture();

            mDatePicker.setEnabledDates(null);
            getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackControllerProvider.getPickedDate()));
        }
    }

    private class DatePickerDelegate implements BCDatePicker.Delegate {

        @Override
        public void onDatePicked(CalendarDay selectedDate) {
            refreshDatePicked(selectedDate);

            reportEvent("playbackDate");
        }

        /**
         * The query runs 200 ms later on the shared handler; each run replaces the earlier result
         * callback, so after fast month changes only the last query's handler stays registered.
         */
        @Override
        public void onMonthChanged(final CalendarDay date) {
            if (date != null) {
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRecordDatesOfSelectedMonth(date);
                    }
                }, 200);
            }
        }

        /**
         * Leaves this fragment; the button is hidden in base mode.
         */
        @Override
        public void onCancelButtonClick() {
            backToLastFragment();
        }

        @Override
        public void onCalendarOpen() {
            reportEvent("playbackCalendar");
        }

    }
}
