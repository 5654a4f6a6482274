/*
 * Builds two square image buttons in code, stacked vertically, and turns their touches into down
 * and up calls on one listener. Both buttons share onButtonTouch, and a flag tells it which one
 * was touched. Until setListener is called, touches are not consumed.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

/**
 * A plus and a minus button above each other; the listener hears each press and release, so the
 * camera keeps zooming (or focusing) while a button is held.
 */
public class PTZZoomView extends LinearLayout {

    public interface Listener {
        void onAddUp();

        void onAddDown();

        void onMinusUp();

        void onMinusDown();
    }

    private final ImageView mAddButton;
    private final ImageView mMinusButton;
    private Listener mListener;

    public PTZZoomView(Context context) {
        this(context, null);
    }

    public PTZZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // getDimension returns pixels as a float, which is truncated here; both buttons use it for
        // width and height.
        int size = (int) getResources().getDimension(R.dimen.player_ptz_zoom_button_size);
        mAddButton = new ImageView(context);
        mMinusButton = new ImageView(context);
        addView(mAddButton, new LayoutParams(size, size));
        addView(mMinusButton, new LayoutParams(size, size));
        mAddButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonTouch(v, event, true);
            }
        });
        mMinusButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonTouch(v, event, false);
            }
        });
    }

    /**
     * Returning false without a listener lets ACTION_DOWN go unconsumed, so the button gets no
     * later events of that gesture. With a listener, every event is consumed, so the matching up
     * or cancel arrives.
     */
    private boolean onButtonTouch(View button, MotionEvent event, boolean isAdd) {
        if (mListener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setPressed(true);
                if (isAdd) {
                    mListener.onAddDown();
                } else {
                    mListener.onMinusDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel counts as a release, so the zoom still stops when a parent takes over the
            // gesture.
            case MotionEvent.ACTION_CANCEL:
                button.setPressed(false);
                if (isAdd) {
                    mListener.onAddUp();
                } else {
                    mListener.onMinusUp();
                }
                break;
            // Moves are ignored: the down call starts the action and it runs until the up call.
            default:
                break;
        }
        return true;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setAddButtonBackgroundResource(int resId) {
        mAddButton.setBackgroundResource(resId);
    }

    public void setMinusButonBackgroundResource(int resId) {
        mMinusButton.setBackgroundResource(resId);
    }
}
