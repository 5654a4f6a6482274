package com.android.bc.CloudStorage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills exactly the size it is laid out with, instead of keeping the video's
 * aspect ratio, so the player can zoom it by growing its layout params.
 */
public class DLVideoView extends VideoView {

    public DLVideoView(Context context) {
        super(context);
    }

    public DLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
