/*
 * Searches one channel's recorded files for one calendar day and reports to a Callback, optionally
 * answering from the global cache first. searchFile stores the date and callback, may deliver
 * cached files, closes playback, opens the device asynchronously, and posts a task to the device
 * that checks the open state before scheduling GetDataTask. GetDataTask searches 00:00:00 to
 * 23:59:59 of the stored date and also starts an alarm search when the device supports it. Results
 * arrive through UIHandler callbacks registered for the two search commands, which filter by
 * channel and forward to the Callback. mDate, mCallback and mLastSendCache are shared with those
 * pending callbacks, so each new searchFile redirects them, and notifyNoLongerReceive unregisters
 * both.
 */
package com.android.bc.playback;

import android.os.Handler;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.Calendar;

/**
 * This is the class to help user search files in playback page.
 * If there are some files in cache, it can give a callback as soon as possible.
 */
public class PlaybackFileSearchHelper {
    /**
     * Receives the results of file and alarm searches.
     */
    public interface Callback {
        /**
         * Every call in this helper passes error code 0 and an empty message.
         */
        void onFail(int errorCode, String failMessage, Channel channel);

        /**
         * Usually called after UIHandler receives files.
         *
         * @param isFinish,   if finish, no need to keep listening
         * @param isFromCache if need change the ui.
         */
        void onFileSuccess(boolean isFinish, boolean isFromCache, Channel channel);

        void onAlarmSuccess(boolean isFromCache, Channel channel);
    }

    /**
     * Set once in the constructor; every search and every callback filter works on this channel.
     */
    Channel mChannel;
    private ICallbackDelegate mFilesSearchCallbackDelegate;
    private Callback mCallback;
    private AlarmSearchCallback mAlarmSearchCallbcak;
    private Calendar mDate;
    /**
     * True once cached files were delivered for the current search; it suppresses only the
     * failures seen by FileSearchCallback, not the device-not-open or start-failure paths, which
     * call onFail directly.
     */
    private boolean mLastSendCache;

    private Handler mUIHandler;

    PlaybackFileSearchHelper(Channel channel) {
        mChannel = channel;

        mUIHandler = UIHandler.getInstance();
    }

    /**
     * Searches the files of the given date on the device.
     * If use cache, the cached files are delivered to the callback first.
     */
    public void searchFile(PlaybackController controller, Calendar date, boolean needUseCache, Callback callback) {
        // These fields are read by callbacks still registered from an earlier search, so after
        // this point those callbacks report to the new callback and compare against the new date.
        mDate = date;
        mCallback = callback;
        mLastSendCache = false;
        final Channel channel = mChannel;

        final boolean useCache = needUseCache;
        if (useCache) {
            String cacheKey = PlaybackSearchInfo.getCacheKey(channel.getDevice(), channel, date);
            PlaybackSearchInfo cache = GlobalAppManager.getInstance().getPlaybackFilesCacheWithKey(cacheKey);

            // An empty cached file list counts as a miss; a hit is reported as finished and from
            // cache, and the live search below still runs.
            if (cache != null && (cache.getRemoteFiles() != null && cache.getRemoteFiles().size() > 0)) {
                channel.setPlaybackFiles(cache);
                callback.onFileSuccess(true, true, channel);
                mLastSendCache = true;
            }
        }

        // Close playback before searching
        controller.closePlaybackAction();
        // Open the device again
        channel.getDevice().openDeviceAsync();
        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                // A device that is not open yields onFail after 200 ms, even if cached files were
                // already delivered.
                if (channel.getDevice().getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    // Device not opened
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(0, "", channel);
                        }
                    }, 200);
                } else {
                    // Only a battery camera searched without the cache waits 4000 ms before
                    // GetDataTask; with needUseCache true, or on other cameras, the task is posted
                    // at once.
                    boolean batteryCameraCase =
                            mChannel.isBatteryCamera() && !useCache;

                    boolean needToWaitAfterCameraWakeup = batteryCameraCase;

                    if (needToWaitAfterCameraWakeup) {
                        mChannel.getDevice().postDelayed(new GetDataTask(), 4000);
                    } else {
                        mChannel.getDevice().post(new GetDataTask());
                    }
                }
            }
        });

        // The previous file callback is removed first, so each helper has at most one
        // FileSearchCallback registered.
        if (mFilesSearchCallbackDelegate != null) {
            UIHandler.getInstance().removeCallbackToAll(mFilesSearchCallbackDelegate);
        }

        // Register a callback
        mFilesSearchCallbackDelegate = new FileSearchCallback();
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, mChannel, mFilesSearchCallbackDelegate,
                false, -1);
    }

    public void appendSearchFile(Calendar startTime, Calendar endTime, Callback callback) {
    }

    /**
     * Runs only when the device supports alarm video marks and the search start returns zero or
     * more; a new AlarmSearchCallback then replaces any earlier one.
     */
    private void searchAlarms(Calendar startTime, Calendar endTime) {
        if (mChannel.getDevice().getIsSupporAlarmVideoMark()) {
            int ret = mChannel.remoteAlarmFileSearch(startTime, endTime);
            if (ret >= 0) {
                if (mAlarmSearchCallbcak != null) {
                    UIHandler.getInstance().removeCallbackToAll(mAlarmSearchCallbcak);
                }
                mAlarmSearchCallbcak = new AlarmSearchCallback();
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SEARCH_ALARM_VIDEOS, mChannel,
                        mAlarmSearchCallbcak, false, -1);
            }
        }
    }


    /**
     * Only year, month, day and the time fields are set, so milliseconds stay as they were at
     * Calendar.getInstance().
     */
    private Calendar constructStartTime(Calendar date) {
        Calendar start = Calendar.getInstance();
        start.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        return start;
    }

    /**
     * With constructStartTime this spans the whole stored day in the default time zone, for
     * example 00:00:00 to 23:59:59 of that same date.
     */
    private Calendar constructEndTime(Calendar date) {
        Calendar endTime = Calendar.getInstance();
        endTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                23, 59, 59);

        return endTime;
    }

    /**
     * Stops both result streams, for example when the page no longer wants updates.
     */
    public void notifyNoLongerReceive() {
        UIHandler instance = UIHandler.getInstance();
        instance.removeCallbackToAll(mAlarmSearchCallbcak);
        instance.removeCallbackToAll(mFilesSearchCallbackDelegate);
    }

    /**
     * Each success for this channel reaches the Callback as not from cache; the callback
     * unregisters itself once the channel reports the alarm search finished.
     */
    private class AlarmSearchCallback implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int ret) {
            if (mChannel.equals(callbackObj)) {
                mCallback.onAlarmSuccess(false, mChannel);
                mChannel.getRemoteFilesOfAlarmInSchedule().size();
            }

            if (mChannel.isAlarmSearchFinished()) {
                UIHandler.getInstance().removeCallbackToAll(mAlarmSearchCallbcak);
            }
        }

        /**
         * Alarm failures and timeouts are ignored, so the registration stays until the search
         * finishes or notifyNoLongerReceive runs.
         */
        @Override
        public void failCallback(Object callbackObj, int ret) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {

        }
    }

    private class FileSearchCallback implements ICallbackDelegate {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // Events that are not a Channel, or are for another channel, are dropped.
            if (callbackObj == null || !(callbackObj instanceof Channel)) {
                return;
            } else {
                Channel channel = (Channel) callbackObj;
                if (!channel.equals(mChannel)) {
                    return;
                }

                // On the final result the callback unregisters itself and consumes the buffered
                // files, then reports finished as true.
                boolean finished = channel.isSearchFinished();
                if (finished) {
                    UIHandler.getInstance().removeCallbackToAll(mFilesSearchCallbackDelegate);
                    // Consume the buffered files.
                    channel.consumePlaybackBuffer();
                } else {
                    // A partial result is skipped when the channel's search already succeeded for
                    // a date with the same day of year as mDate; otherwise partial files are taken
                    // and reported as unfinished.
                    PlaybackSearchInfo searchInfo = channel.getSearchInfo();
                    if (searchInfo != null && searchInfo.getStatus() == PlaybackSearchInfo.SEARCH_STATUS.SUCCEED &&
                            searchInfo.getStartCalendar().get(Calendar.DAY_OF_YEAR) == mDate.get(Calendar.DAY_OF_YEAR)) {
                        // The search for this day already succeeded, wait for the final result.
                        return;
                    } else {
                        channel.usePartialPlaybackFile();
                    }
                }
                mCallback.onFileSuccess(finished, false, mChannel);
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            if (callbackObj == null || !(callbackObj instanceof Channel)) {
                return;
            } else {
                Channel channel = (Channel) callbackObj;
                if (!channel.equals(mChannel)) {
                    return;
                }

                // After a cache delivery a failed live search stays silent, so the cached files
                // remain on screen.
                if (!mLastSendCache) {
                    mCallback.onFail(0, "", mChannel);
                }
            }
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            // A timeout is handled exactly like a failure.
            failCallback(callbackObj, ret);

        }
    }


    /**
     * Runs on the device's queue, either immediately or after the battery-camera delay, and
     * rechecks the open state because it may have changed since it was scheduled.
     */
    private class GetDataTask implements Runnable {

        @Override
        public void run() {

            mChannel.closePlayBack();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ==
                    mChannel.getDevice().getDeviceState()) {

                Calendar start = constructStartTime(mDate);
                Calendar endTime = constructEndTime(mDate);

                // The alarm search starts whatever the file search returned.
                int ret = mChannel.remoteFileSearchStart(start, endTime);
                searchAlarms(start, endTime);

                // An immediate failure is reported only for codes that isFailedNoCallback flags
                // and that are not -200; other results wait for FileSearchCallback.
                if (BC_RSP_CODE.isFailedNoCallback(ret) &&
                        -200 != ret) {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onFail(0, "", mChannel);
                        }
                    }, 200);
                }
            } else {
                // Posted with the same 200 ms delay as the other early failures.
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFail(0, "", mChannel);
                    }
                }, 200);
            }
        }
    }
}
