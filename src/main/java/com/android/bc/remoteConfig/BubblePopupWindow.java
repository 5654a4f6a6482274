package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.android.bc.component.BubbleLayout;

/**
 * Popup that shows a bubble view beside the control that opened it, with the bubble's leg pointing
 * at that control and the bubble kept inside the screen. A tap outside closes it.
 */
public class BubblePopupWindow extends PopupWindow {

    private final BubbleLayout mBubbleLayout;

    public BubblePopupWindow(Context context) {
        super(context);
        mBubbleLayout = new BubbleLayout(context);
        setContentView(mBubbleLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** The content; a bubble view closes this popup once its values are accepted. */
    public void setBubbleView(View child) {
        mBubbleLayout.removeAllViews();
        mBubbleLayout.addView(child);
        if (child instanceof RemoteDisplayBubbleBaseView) {
            ((RemoteDisplayBubbleBaseView) child).setDismissAction(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    /**
     * Shows the bubble above parent (gravity TOP) or below it (any other gravity), centred on it
     * as far as the screen allows; the leg follows parent's centre.
     */
    public void show(View parent, int gravity, Window window, int screenWidth, int screenHeight, View child) {
        boolean isAbove = gravity == Gravity.TOP;
        mBubbleLayout.setBubbleParams(isAbove ? BubbleLayout.BubbleLegOrientation.BOTTOM
                : BubbleLayout.BubbleLegOrientation.TOP, 0);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mBubbleLayout.measure(unspecified, unspecified);
        int width = mBubbleLayout.getMeasuredWidth();
        int height = mBubbleLayout.getMeasuredHeight();

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int parentCenterX = location[0] + parent.getWidth() / 2;
        int x = Math.max(0, Math.min(parentCenterX - width / 2, screenWidth - width));
        int y = isAbove ? location[1] - height : location[1] + parent.getHeight();
        y = Math.max(0, Math.min(y, screenHeight - height));

        mBubbleLayout.setBubbleParams(isAbove ? BubbleLayout.BubbleLegOrientation.BOTTOM
                : BubbleLayout.BubbleLegOrientation.TOP, parentCenterX - x);
        showAtLocation(window.getDecorView(), Gravity.NO_GRAVITY, x, y);
    }
}
