/*
 * Builds a speech-bubble tip with a black bubble, radius 20 and a transparent outer background,
 * holding one text line from an inflated layout. The constructor builds the view, and setText can
 * then change its text.
 */
package com.android.bc.mode;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BubbleLayout;

public class ModeSelectTipsView extends BubbleLayout {
    private TextView mTitleView;

    public ModeSelectTipsView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        setBgColor(Color.BLACK);
        setRadius(20.0f);
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.mode_select_tips_layout, null);
        mTitleView = contentView.findViewById(R.id.select_state_text_view);
        addView(contentView);
    }

    public void setText(String text) {
        mTitleView.setText(text);
    }
}
