/*
 * Lays a centered label and a hidden 24 dp spinner over each other in a frame; showLoading swaps
 * them and sets a flag that performClick checks, and stopLoading swaps them back.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * A button whose label is replaced by a spinner while its action runs (showLoading /
 * stopLoading); clicks are ignored meanwhile.
 */
public class BCLoadButton extends FrameLayout {
    private TextView mTextView;
    private LoadingImage mLoadingImage;
    private boolean mIsLoading;

    public BCLoadButton(Context context) {
        this(context, null);
    }

    public BCLoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background given in XML is kept; the default applies only when none was set.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.component_button_bg);
        }
        mTextView = new TextView(context);
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoadingImage = new LoadingImage(context);
        mLoadingImage.setVisibility(View.GONE);
        // 24 dp becomes pixels for this screen, e.g. 48 px at density 2.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        addView(mLoadingImage, new LayoutParams(size, size, Gravity.CENTER));
        if (attrs != null) {
            // Only android:text is asked for, so it sits at index 0 of the returned array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            mTextView.setText(a.getText(0));
            a.recycle();
        }
        // Lets the frame itself receive touches, so performClick runs on it.
        setClickable(true);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int textRes) {
        mTextView.setText(textRes);
    }

    public void setTextSizePx(float px) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void showLoading() {
        mIsLoading = true;
        // INVISIBLE rather than GONE keeps the label's space, so a button sized by its text does
        // not shrink while loading.
        mTextView.setVisibility(View.INVISIBLE);
        mLoadingImage.setVisibility(View.VISIBLE);
        mLoadingImage.startAnimation();
    }

    public void stopLoading() {
        mIsLoading = false;
        mLoadingImage.stopAnimation();
        mLoadingImage.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean performClick() {
        // While loading it returns false without calling super, so no click listener runs.
        return !mIsLoading && super.performClick();
    }
}
