/*
 * Binds a recorded file into a playback card. When the file is selected, the start time and type
 * icon give way to a download icon, and the card switches to its playing background. The start
 * time is shown as HH:mm:ss and the duration as total minutes:seconds. Payload binds leave the
 * card unchanged.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.RemoteFileInfo;

import java.text.DecimalFormat;
import java.util.Calendar;

public class PlaybackFileHolder extends AbsViewHolder<RemoteFileInfo> {


    private TextView mFileStartTime;
    private TextView mFileDuringTime;
    private View mContainer;
    private ImageView mImPfDownload;
    private ImageView mImPfType;
    private RelativeLayout mPlaybackHorizonFileItemContent;

    public PlaybackFileHolder(View view) {
        super(view);
        initView();
    }

    @Override
    public void bindViewData(RemoteFileInfo info) {
        mFileStartTime.setVisibility(info.isSelected() ? View.GONE : View.VISIBLE);
        mImPfDownload.setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
        mImPfType.setVisibility(!info.isSelected() ? View.VISIBLE:View.GONE);
        mContainer.setBackgroundResource(info.isSelected() ?
                R.drawable.playback_card_playing : R.drawable.playback_card);
        Calendar fileStartTime = info.getFileStartTime();
        // The pattern "00" pads to two digits, so 9 becomes "09".
        DecimalFormat df = new DecimalFormat("00");
        String fileStartTimeStr = df.format(fileStartTime.get(Calendar.HOUR_OF_DAY))
                + ":" + df.format(fileStartTime.get(Calendar.MINUTE))
                + ":" + df.format(fileStartTime.get(Calendar.SECOND));
        mFileStartTime.setText(fileStartTimeStr);

        // Nothing in this class changes the duration view's visibility, so whether it is filled
        // depends on the layout.
        if (mFileDuringTime.getVisibility() == View.VISIBLE) {
            long totalTime = info.getFileEndTime().getTimeInMillis() -
                    fileStartTime.getTimeInMillis();
            // An end time before the start is shown as a zero duration.
            if (totalTime < 0) {
                totalTime = 0;
            }
            // Example: 3,725,000 ms gives hour 1, minute 2 and second 5.
            long hour = totalTime / (60 * 60 * 1000);
            long minute = (totalTime % (60 * 60 * 1000)) / (60 * 1000);
            long second = (totalTime % (60 * 1000)) / (1 * 1000);
            // hour * 60 + minute is added as numbers before meeting the string, so hours fold into
            // minutes: the example shows "62:05". Minutes are not padded, while seconds are padded
            // to two digits.
            String duringTime = hour * 60 + minute + ":" + String.format("%02d", second);
            mFileDuringTime.setText(duringTime);
        }

        if(mImPfType.getVisibility() == View.VISIBLE){
            // Only a file type of exactly "Alarm" gets the PIR-style icon; any other type, or
            // null, gets the plain video icon.
            mImPfType.setImageResource("Alarm".equals(info.getFileType())?
                    R.drawable.playback_videopiricon : R.drawable.playback_videoicon);
        }
    }

    @Override
    public void bindViewData(RemoteFileInfo data, Payload payload) {

    }


    private void initView() {
        mFileStartTime = (TextView) mItemView.findViewById(R.id.file_start_time);
        mContainer = mItemView.findViewById(R.id.playback_horizon_file_item_content);
        mFileDuringTime = (TextView) mItemView.findViewById(R.id.file_during_time);
        mImPfDownload = (ImageView) mItemView.findViewById(R.id.im_pf_download);
        mImPfType = (ImageView) mItemView.findViewById(R.id.im_pf_type);
    }

}
