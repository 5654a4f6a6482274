package com.android.bc.mode;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.bc.R;
import com.android.bc.component.BubbleLayout;

/**
 * The one-time hint under the first mode of the device list: tap a mode to apply it, long-press
 * to edit it. A tap on it or outside closes it.
 */
public class ModeOperateDescriptionPopupWindow extends PopupWindow {
    private final ModeSelectTipsView mTipsView;

    public ModeOperateDescriptionPopupWindow(Context context) {
        super(context);
        mTipsView = new ModeSelectTipsView(context);
        mTipsView.setText(context.getString(R.string.mode_operate_description));
        mTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mTipsView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /**
     * Below the anchor, the bubble's leg at its centre; without an anchor (the mode is not laid
     * out) nothing is shown.
     */
    public void show(View anchor) {
        if (anchor == null) {
            return;
        }
        mTipsView.setBubbleParams(BubbleLayout.BubbleLegOrientation.TOP, anchor.getWidth() / 2f);
        showAsDropDown(anchor);
    }
}
