/*
 * Describes one recorded file on a remote device: name, type, start and end time, size, stream
 * type (main 0 or sub 1) and a sequence number. Files compare by start time, which
 * PlaybackSearchInfo uses to keep its file list sorted. Each file also acts as a list item using
 * the playback_file layout. It reports itself selected when its sequence equals the shared value
 * in FileListSeekBar.sSequence.
 */
package com.android.bc.devicemanager;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.PlaybackFileHolder;

import java.io.Serializable;
import java.util.Calendar;

public class RemoteFileInfo implements Comparable, Viewable, Serializable
{
    public static final int FILE_MAIN_STREAM_TYPE = 0;
    public static final int FILE_SUB_STREAM_TYPE = 1;

    private static final String TAG = "RemoteFileInfo";
    private String mFileName = "";
    private String mFileType = "";
    private Calendar mFileStartTime = Calendar.getInstance();
    private Calendar mFileEndTime = Calendar.getInstance();
    private int mFileSize = 0;
    private int mStreamType = FILE_MAIN_STREAM_TYPE;
    private int mSequence;

    /**
     * Both ends are inclusive, so a time equal to the start or end counts as inside. A null
     * calendar is logged and yields false.
     */
    public Boolean isTimeInFile(Calendar calendar)
    {
        Boolean isInFile = false;

        if(null == calendar)
        {
            Log.e(TAG, "(isInTimeInFile) --- calendar is null");
        }
        else
        {
            if(calendar.compareTo(mFileStartTime) >= 0 && calendar.compareTo(mFileEndTime) <= 0)
            {
                isInFile = true;
            }
        }

        return isInFile;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String mFileType) {
        this.mFileType = mFileType;
    }

    public Calendar getFileStartTime() {
        return mFileStartTime;
    }

    /**
     * Keeps the caller's Calendar object itself, so later changes the caller makes to it move this
     * file's start time too.
     */
    public void setFileStartTime(Calendar mFileStartTime) {
        this.mFileStartTime = mFileStartTime;
    }

    public Calendar getFileEndTime() {
        return mFileEndTime;
    }

    public void setFileEndTime(Calendar mFileEndTime) {
        this.mFileEndTime = mFileEndTime;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        this.mStreamType = streamType;
    }

    /**
     * Orders by start time in milliseconds, ascending, with equal starts giving 0. Example: a
     * start of 1000 ms against 2000 ms gives -1 and against 500 ms gives 1. An argument that is
     * not a RemoteFileInfo also gives -1.
     */
    @Override
    public int compareTo(Object another)
    {
        int result = -1;
        if(another instanceof RemoteFileInfo) {
            RemoteFileInfo remoteFileInfo = (RemoteFileInfo) another;
            if (getFileStartTime().getTimeInMillis() > remoteFileInfo.getFileStartTime().getTimeInMillis())
                result = 1;
            else if (getFileStartTime().getTimeInMillis() == remoteFileInfo.getFileStartTime().getTimeInMillis())
                result = 0;
        }
        return result;
    }

    @Override
    public int layoutID() {
        return R.layout.playback_file;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // A holder is built only for the playback_file layout ID; any other ID returns null.
        if(layoutID() == layoutID)
            return new PlaybackFileHolder(view);
        else
            return null;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public boolean isSelected() {
        // True while the shared value equals this file's sequence. Files given the same sequence
        // are selected together.
        return mSequence == FileListSeekBar.sSequence.get();
    }
}
