package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Card of one stream on the quality page: its title, then resolution, frame rate and maximum bit
 * rate, which the page fills in.
 */
public class RemoteConfigQualityItemView extends LinearLayout {

    public TextView titleTv;
    public TextView resolutionTv;
    public TextView frameRateTv;
    public TextView maxBitrateTv;

    public RemoteConfigQualityItemView(Context context) {
        this(context, null);
    }

    public RemoteConfigQualityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.remote_config_quality_item_view, this, true);
        titleTv = (TextView) findViewById(R.id.quality_item_title);
        resolutionTv = (TextView) findViewById(R.id.quality_item_resolution);
        frameRateTv = (TextView) findViewById(R.id.quality_item_frame_rate);
        maxBitrateTv = (TextView) findViewById(R.id.quality_item_max_bitrate);
    }
}
