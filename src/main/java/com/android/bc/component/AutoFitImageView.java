package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that fills its width and takes the height the picture's proportions give.
 */
public class AutoFitImageView extends ImageView {
    private boolean mIsImgResSet;

    public AutoFitImageView(Context context) {
        super(context);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResourceAutoFit(int resId) {
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(resId);
        mIsImgResSet = true;
    }

    public boolean isImgResSet() {
        return mIsImgResSet;
    }
}
