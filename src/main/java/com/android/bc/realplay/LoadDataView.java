/*
 * Inflates its layout into itself as a centred vertical stack and switches the image and text
 * between a loading state and a failed state. mIsLoading is set by setLoading and cleared by
 * loadSuccess and the failed setters. That flag decides whether a tap reaches the retry listener.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;

/**
 * The loading / failed view screens place over their content: a spinning image with a line of
 * text while loading, an error image with the reason after a failure. A tap while not loading
 * calls the retry listener.
 */
public class LoadDataView extends LinearLayout {
    private LoadingImage mImage;
    private TextView mText;
    private boolean mIsLoading;
    private OnClickListener mRetryListener;

    public LoadDataView(Context context) {
        this(context, null);
    }

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.component_load_data_view, this, true);
        mImage = (LoadingImage) findViewById(R.id.load_data_image);
        mText = (TextView) findViewById(R.id.load_data_text);
        // This internal listener gates taps: while loading, or when no retry listener is set, a
        // tap does nothing.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLoading && mRetryListener != null) {
                    mRetryListener.onClick(v);
                }
            }
        });
    }

    public void setLoading(int textRes) {
        mIsLoading = true;
        // The loading drawable is set before the animation starts, so the spinner runs on the
        // right image.
        mImage.setLoadImgRes(R.drawable.component_loading);
        mImage.startAnimation();
        mText.setText(textRes);
    }

    public void loadSuccess() {
        mIsLoading = false;
        // Only the animation stops. The image and text stay as they were, and hiding the view is
        // left to the caller.
        mImage.stopAnimation();
    }

    public void setLoadFailedState(int textRes) {
        setLoadFailedWithErrorImg(textRes, R.drawable.component_load_failed);
    }

    public void setLoadFailedWithErrorImg(int textRes, int imgRes) {
        mIsLoading = false;
        // The animation stops before the error image replaces the spinner.
        mImage.stopAnimation();
        mImage.setLoadImgRes(imgRes);
        mText.setText(textRes);
    }

    public void setRetryListener(OnClickListener retryListener) {
        mRetryListener = retryListener;
    }

    public boolean getIsLoading() {
        return mIsLoading;
    }
}
