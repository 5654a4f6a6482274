/*
 * Lists remote recording files in a RecyclerView, each row showing its start time as
 * hours:minutes:seconds, its length as minutes:seconds, an alarm marker and a selected state. The
 * caller passes the list and the current file to setModel, which does not refresh the view, and
 * changes the selection by index or by file through updateSelectedFile, which refreshes every row.
 * Row clicks go to the OnItemClickListener with the row's position at click time.
 * SpaceItemDecoration adds space above the first line and below the last line of a grid with mRow
 * items per line.
 */
package com.android.bc.playback;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.RemoteFileInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlaybackHorizonFileTableAdapter extends
        RecyclerView.Adapter<PlaybackHorizonFileTableAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inf;
    /**
     * Replaced wholesale by setModel and may become null that way, in which case getItemCount
     * returns 0.
     */
    List<RemoteFileInfo> mFileList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index into mFileList; -1 means no row is selected.
     */
    private int mSelectedIndex = -1;
    /**
     * Pads to at least two digits: 5 becomes "05", and 123 stays "123".
     */
    DecimalFormat df = new DecimalFormat("00");

    public PlaybackHorizonFileTableAdapter(Context context) {
        mContext = context;
        inf = LayoutInflater.from(mContext);
    }

    @Override
    public PlaybackHorizonFileTableAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inf.inflate(R.layout.playback_horizon_file_item, viewGroup, false);
        return new PlaybackHorizonFileTableAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlaybackHorizonFileTableAdapter.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            // The click listener is attached during binding, so rows bound before
            // setOnItemClickListener do not respond until they are bound again.
            if (mOnItemClickListener != null) {
                itemOnClick(viewHolder);
            }

            RemoteFileInfo remoteFileInfo = mFileList.get(position);

            Calendar fileStartTime = remoteFileInfo.getFileStartTime();
            // For example a start at 9:05:03 shows as "09:05:03".
            String fileStartTimeStr = df.format(fileStartTime.get(Calendar.HOUR_OF_DAY)) + ":"
                    + df.format(fileStartTime.get(Calendar.MINUTE)) + ":"
                    + df.format(fileStartTime.get(Calendar.SECOND));
            viewHolder.fileStartTime.setText(fileStartTimeStr);

            long totalTime = remoteFileInfo.getFileEndTime().getTimeInMillis() - fileStartTime.getTimeInMillis();

            // Duration is shown only when the end is not before the start.
            if (totalTime >= 0) {
                // Calculate hour, minute, second based on time gap
                long hour = totalTime / (60 * 60 * 1000);
                // For 3,725,000 ms: hour 1, minute 125,000 / 60,000 = 2, second 5,000 / 1,000 = 5.
                long minute = (totalTime % (60 * 60 * 1000)) / (60 * 1000);
                long second = (totalTime % (60 * 1000)) / 1000;

                // Hours are folded into minutes, so the example above shows "62:05"; the leftover
                // milliseconds are dropped.
                if (hour > 0) {
                    minute += hour * 60;
                }

                viewHolder.fileTotalTime.setText(df.format(minute) + ":" + df.format(second));
            } else {
                // An end before the start leaves the length blank.
                viewHolder.fileTotalTime.setText("");
            }

            // The selected state is set on every bind, so rebinding after a selection change is
            // enough to move the highlight.
            viewHolder.content.setSelected(position == mSelectedIndex);
            // The marker is on only when the type is exactly "Alarm"; a null or differently cased
            // type leaves it off.
            viewHolder.isAlarmFile.setSelected("Alarm".equals(remoteFileInfo.getFileType()));
        }
    }

    @Override
    public int getItemCount() {
        if (mFileList == null) {
            Log.e(getClass().getName(), "(getItemCount) --- is null");
            return 0;
        } else {
            return mFileList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView fileStartTime;
        View isAlarmFile;
        TextView fileTotalTime;
        ViewGroup content;

        public ViewHolder(View itemView) {
            super(itemView);

            fileStartTime = (TextView) itemView.findViewById(R.id.file_start_time);
            isAlarmFile = itemView.findViewById(R.id.is_alarm_triggered);
            fileTotalTime = (TextView) itemView.findViewById(R.id.file_during_time);
            content = (ViewGroup) itemView.findViewById(R.id.playback_horizon_file_item_content);
        }
    }

    /**
     * Gives the first and last lines of a grid extra vertical space, with mRow items on each line.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mListTopBottomSpace;
        int mRow;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With mRow 0 no offsets are added, which also avoids dividing by zero.
            if (mRow != 0) {
                int childPosition = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                boolean isLastRow = false;
                if (itemCount != 0) {
                    // With 10 items and mRow 4, lines is 2 and 10 > 8, so positions 8 and 9 form
                    // the last line.
                    int lines = itemCount / mRow;
                    if (itemCount > lines * mRow) {
                        // the last line is not full
                        if (childPosition >= lines * mRow) {
                            isLastRow = true;
                        }
                    } else {
                        // With 8 items and mRow 4 the last line is full, so positions 4 to 7 match
                        // because 8 - position <= 4.
                        if (itemCount - childPosition <= mRow) {
                            isLastRow = true;
                        }
                    }

                    if (isLastRow) {
                        //设置最后一行item的底部距离
                        outRect.bottom = mListTopBottomSpace;
                    }
                    // item的顶部距
                    if (childPosition < mRow) {
                        // Positions below mRow form the first line; in a single short line the
                        // same item gets both top and bottom space.
                        outRect.top = mListTopBottomSpace;
                    }
                }
            }
        }

        public SpaceItemDecoration(int listTopBottomSpace, int row) {
            mListTopBottomSpace = listTopBottomSpace;
            mRow = row;
        }
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is clicked, not when it was bound, so it
                // follows later moves of the row.
                int position = holder.getLayoutPosition();
                mOnItemClickListener.onItemClickListener(holder.itemView, position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Sets adapter model to show the right data and item selection
     *
     * @param fileList     List for files to be shown
     * @param selectedFile File that currently selected
     */
    public void setModel(List<RemoteFileInfo> fileList, RemoteFileInfo selectedFile) {
        // The index comes from indexOf, so it relies on RemoteFileInfo equality and is -1 when the
        // file is absent; the caller must refresh the view afterwards.
        if (fileList == null || selectedFile == null) {
            mSelectedIndex = -1;
        } else {
            mSelectedIndex = fileList.indexOf(selectedFile);
        }

        mFileList = fileList;
    }

    /**
     * Called when file is selected
     *
     * @param position Index that is selected
     */
    public void updateSelectedFile(int position) {
        // The position is not checked, so a value outside the list selects no visible row.
        mSelectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Called when file is selected while you don't have an index
     *
     * @param selectedFileInfo Selected file info object that is used for index searching
     */
    public void updateSelectedFile(RemoteFileInfo selectedFileInfo) {
        // Like setModel, this uses indexOf, and a missing list or file clears the selection to -1.
        if (mFileList != null && selectedFileInfo != null) {
            mSelectedIndex = mFileList.indexOf(selectedFileInfo);
        } else {
            mSelectedIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the selected file's index in the list
     *
     * @return Selected file's index
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Return whether there is an item selected in the list or not
     *
     * @return True if there is an item selected
     */
    public boolean isAnySelected() {
        return mSelectedIndex != -1;
    }
}
