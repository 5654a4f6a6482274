/*
 * Holds the state of one playback file search: its status, a synchronized list of remote files
 * kept in start-time order, the searched time range and the stream type. cache copies a
 * successful, non-empty result into the global playback cache under a key built from device id,
 * channel id, and the year and day of year of the start calendar. clearCache removes an entry
 * built the same way. A static sequence counter, shared by every instance, wraps at 1024. Append
 * searches get the counter plus 1024, so getIsAppendSequence can tell them from normal searches by
 * value alone.
 */
package com.android.bc.devicemanager;

import com.android.bc.global.GlobalAppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PlaybackSearchInfo implements Cloneable, Serializable
{
    private static final String TAG = "PlaybackFilesSearchInfo";
    /**
     * Shared by all instances rather than kept per search; refreshSearchSequence keeps it in
     * 0..1023.
     */
    private static int mSearchSequence = 0;

    public enum SEARCH_STATUS
    {
        NO_FILE, SEARCHING, FAILED, SUCCEED
    }

    private SEARCH_STATUS mStatus = SEARCH_STATUS.NO_FILE;
    private List<RemoteFileInfo> mRemoteFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());

    private Calendar mStartCalendar = Calendar.getInstance();
    private Calendar mEndCalendar = Calendar.getInstance();
    private int mStreamType;

    /**
     * Copies both calendars and gives the copy its own synchronized list holding the same
     * RemoteFileInfo objects. Adding or removing files on one side leaves the other list alone,
     * but the file entries themselves are shared. The class implements Cloneable, so super.clone
     * succeeds here.
     */
    public Object clone()
    {
        PlaybackSearchInfo cloneObj = null;
        try
        {
            cloneObj = (PlaybackSearchInfo)super.clone();
            cloneObj.mStartCalendar = (Calendar)this.mStartCalendar.clone();
            cloneObj.mEndCalendar = (Calendar)this.mEndCalendar.clone();
            cloneObj.mRemoteFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());
            cloneObj.mRemoteFiles.addAll(this.mRemoteFiles);
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return cloneObj;
    }

    /**
     * The key uses the calendar passed in, so it must fall on the same day as the cached search's
     * start to hit that entry.
     */
    public static void clearCache(Device device, Channel channel, Calendar mStartCalendar)
    {
        String cacheKey = getCacheKey(device, channel, mStartCalendar);
        GlobalAppManager.getInstance().getPlaybackFilesCache().remove(cacheKey);
    }

    public void cache(Device device, Channel channel)
    {
        String cacheKey = getCacheKey(device, channel);
        PlaybackSearchInfo clone = null;
        // Only a successful search with at least one file is stored; otherwise clone stays null
        // and any earlier entry under this key is left untouched.
        if(mStatus == SEARCH_STATUS.SUCCEED && mRemoteFiles.size()>0)
        {
            RemoteFileInfo firstFile = mRemoteFiles.get(0);
            RemoteFileInfo lastFile = mRemoteFiles.get(mRemoteFiles.size()-1);

            synchronized (PlaybackSearchInfo.class)
            {
                clone = new PlaybackSearchInfo();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                start.setTime(mStartCalendar.getTime());
                end.setTime(mEndCalendar.getTime());
                clone.setStartCalendar(start);
                clone.setStreamType(mStreamType);
                clone.setEndCalendar(end);
                clone.setStatus(SEARCH_STATUS.SUCCEED);
                // The cached copy gets fresh calendars and a plain ArrayList snapshot, so later
                // changes to this search don't reach the cache.
                clone.mRemoteFiles = new ArrayList<>(mRemoteFiles);
            }
        }

        if(clone!=null)
            GlobalAppManager.getInstance().putCacheByKey(cacheKey, clone);
    }

    private String getCacheKey(Device device, Channel channel)
    {
        return getCacheKey(device, channel, mStartCalendar);
    }

    /**
     * Example: device id "D1", channel 2, day of year 45 gives "D1_2_<year>_45". Any two searches
     * starting on the same day share one key, so the later cache call replaces the earlier entry.
     */
    public static String getCacheKey(Device device, Channel channel, Calendar calendar)
    {
        String cacheKey = device.getDeviceId() + "_" +
                channel.getChannelId() + "_" +
                calendar.get(Calendar.YEAR) + "_" +
                calendar.get(Calendar.DAY_OF_YEAR);
        return cacheKey;
    }

    public void setRemoteFiles(List<RemoteFileInfo> remoteFiles)
    {
        mRemoteFiles = remoteFiles;
    }

    public synchronized void clearFiles()
    {
        mRemoteFiles.clear();
    }

    /**
     * Sorts again after each insert, so the list stays ascending by file start time as defined by
     * RemoteFileInfo.compareTo.
     */
    public void addRemoteFile(RemoteFileInfo fileInfo)
    {
        mRemoteFiles.add(fileInfo);
        Collections.sort(mRemoteFiles);
    }

    public List<RemoteFileInfo> getRemoteFiles()
    {
        return mRemoteFiles;
    }

    /**
     * Always returns a new list, which is empty for a null or empty type set or when there are no
     * files. The loop walks a copy, so changes to mRemoteFiles during the loop don't disturb it. A
     * file typed "All" matches any non-empty set.
     */
    public List<RemoteFileInfo> getRemoteFilesOfSelectedTypes(Set<String> types)
    {
        ArrayList<RemoteFileInfo> selectedFileInfoList = new ArrayList<RemoteFileInfo>();
        if (types == null || types.size() == 0 || mRemoteFiles == null || mRemoteFiles.size() == 0)
        {
            return selectedFileInfoList;
        }
        ArrayList<RemoteFileInfo> remoteFilesCopy = new ArrayList<RemoteFileInfo>(mRemoteFiles);

        for(int i=0; i< remoteFilesCopy.size(); i++)
        {
            RemoteFileInfo fileInfo = remoteFilesCopy.get(i);
            if (types.contains(fileInfo.getFileType()) || "All".equals(fileInfo.getFileType()))
            {
                selectedFileInfoList.add(fileInfo);
            }
        }

        return selectedFileInfoList;
    }

    public boolean hasRemoteFile()
    {
        return mRemoteFiles.size() > 0;
    }

    public void refreshSearchSequence()
    {
        // Example: 1023 wraps to 0.
        mSearchSequence = (mSearchSequence + 1) % 1024;
    }

    // Sequences of appended searches are offset by 1024 to tell them apart from normal ones
    public int getSearchAppendSequence()
    {
        // Advances the shared counter first. Example: counter 5 becomes 6 and 1030 is returned,
        // and getSearchSequence then reports 6.
        refreshSearchSequence();
        return mSearchSequence+1024;
    }

    public static boolean getIsAppendSequence(int seq)
    {
        if(seq >= 1024)
            return true;
        return false;
    }

    public int getSearchSequence()
    {
        return mSearchSequence;
    }

    public Calendar getStartCalendar()
    {
        return mStartCalendar;
    }

    /**
     * Copies the time into the existing calendar instead of keeping the caller's object.
     * getStartCalendar still hands out that internal calendar itself.
     */
    public synchronized void setStartCalendar(Calendar startCalendar)
    {
        mStartCalendar.setTime(startCalendar.getTime());
    }

    public Calendar getEndCalendar()
    {
        return mEndCalendar;
    }

    public synchronized void setEndCalendar(Calendar endCalendar)
    {
        mEndCalendar.setTime(endCalendar.getTime());
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public boolean isSearching()
    {
        return SEARCH_STATUS.SEARCHING == mStatus;
    }

    public SEARCH_STATUS getStatus()
    {
        return mStatus;
    }

    public synchronized void setStatus(SEARCH_STATUS status)
    {
        mStatus = status;
    }
}
