/*
 * Contract between the playback screen and its parts. It declares lifecycle and state callbacks
 * the screen receives, such as created, shown, speed and seek changes. It also lets UI pieces
 * register event, file and time-seeker delegates and read or change shared playback state: the
 * picked date, the motion-only filter, the current time and file, and the selected file.
 */
package com.android.bc.player;

import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.playback.PlaybackController;

import java.util.Calendar;
import java.util.List;

public interface PlaybackControllerProvider {

    // callback functions
    void onPlayBackCreated();
    void onPlayBackDestroy();
    void onPlayBackShow();
    void onPlayBackHide();
    void onSelectedFileTypeChange();

    void onSpeedChanged(float speed);
    void onSeekStateChanged(boolean isSeeking, Calendar time);

    // delegates functions
    void addEventUIDelegate(PlaybackController.IEventUIDelegate delegate);
    /**
     * Each delegate kind has a matching add and remove method, so whatever registers a delegate
     * can later detach it.
     */
    void removeUIDelegate(PlaybackController.IEventUIDelegate delegate);

    void removeFileDelegate(PlaybackController.IFilesUIDelegate delegate);
    void addFileDelegate(PlaybackController.IFilesUIDelegate delegate);

    void removeTimeSeekerDelegate(PlaybackController.ITimeSeekerUIDelegate delegata);
    void addTimeSeekerDelegate(PlaybackController.ITimeSeekerUIDelegate delegata);
    // getters and setters

    Calendar getPickedDate();
    void setPickedDate(Calendar pickedDate);

    boolean getIsOnlyShowMotionFiles();
    void setIsOnlyShowMotionFiles(boolean isOnlyShowMotionFiles);

    int getCurrentFilePlayProgress();
    Calendar getCurrentTime();
    void setCurrentTime(Calendar time);

    float getPlaybackSpeed();

    RemoteFileInfo getCurrentFile();

    PlaybackController.REFRESH_MODE getFileRefreshState();

    List<RemoteFileInfo> getAlarmFilesInSchedule();
    void updateSelectedFile(RemoteFileInfo selectedFile);
    /**
     * Selects a file by position, while updateSelectedFile takes the file object itself.
     */
    void setSelectedFile(int position);

    List<RemoteFileInfo> getShowingFileList();

    // utilities
    void playbackFilesSearch(boolean forceUpdate);
}
