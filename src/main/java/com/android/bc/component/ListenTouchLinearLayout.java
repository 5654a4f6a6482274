package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener of every touch passing through it, before its children
 * handle the touch (the player keeps its tool bar shown while it is touched).
 */
public class ListenTouchLinearLayout extends LinearLayout {
    private OnDispatchTouchEventListener mOnDispatchTouchListener;

    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    public ListenTouchLinearLayout(Context context) {
        super(context);
    }

    public ListenTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchEventListener listener) {
        mOnDispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDispatchTouchListener != null) {
            mOnDispatchTouchListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
