/*
 * Lays out, in one horizontal row, a 6 dp spot view with the component_spot background, then a
 * text view that takes the rest of the width. Both are exposed for callers to style.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * A text line led by a spot, for bulleted help steps.
 */
public class LeftSpotLayout extends LinearLayout {
    private final View mLeftSpot;
    private final TextView mText;

    public LeftSpotLayout(Context context) {
        this(context, null);
    }

    public LeftSpotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int spotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mLeftSpot = new View(context);
        mLeftSpot.setBackgroundResource(R.drawable.component_spot);
        LayoutParams spotParams = new LayoutParams(spotSize, spotSize);
        // The gap after the spot is twice its size, which is 12 dp.
        spotParams.rightMargin = spotSize * 2;
        addView(mLeftSpot, spotParams);
        mText = new TextView(context);
        // A width of 0 with weight 1 gives the text all the remaining width, so long text wraps
        // instead of pushing the spot.
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public View getLeftSpot() {
        return mLeftSpot;
    }

    public TextView getText() {
        return mText;
    }

    /**
     * This takes a string resource id, not literal text.
     */
    public void setTextContent(int textRes) {
        mText.setText(textRes);
    }

    /** Size in sp. */
    public void setTextSize(int size) {
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
