/*
 * Builds its own views in code: a "-" text button, a centre column with an icon and a label, and a
 * "+" text button, in that order left to right. Tapping the centre toggles mIsExpanded, which
 * shows or hides both side buttons and reports onExpand or onCollapse. Each side button turns
 * touch down and touch up or cancel into the matching Down and Up callbacks.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A labelled button (zoom, focus) that opens into "-" and "+" buttons on its sides. The side
 * buttons report press and release, so the action lasts while they are held.
 */
public class ExpandButton extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;
    private final TextView mNegativeButton;
    private final TextView mPositiveButton;
    /**
     * True exactly while the side buttons are VISIBLE.
     */
    private boolean mIsExpanded;
    private Listener mListener;

    public interface Listener {
        void onPositiveDown();

        void onPositiveUp();

        void onNegativeDown();

        void onNegativeUp();

        void onExpand();

        void onCollapse();
    }

    public ExpandButton(Context context) {
        this(context, null);
    }

    public ExpandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mNegativeButton = createSideButton(context, "-", false);
        addView(mNegativeButton);

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(VERTICAL);
        main.setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        main.addView(mImageView);
        mTextView = new TextView(context);
        main.addView(mTextView);
        // The centre is the only part that toggles; the side buttons only report presses.
        main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsExpanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(main);

        mPositiveButton = createSideButton(context, "+", true);
        addView(mPositiveButton);
    }

    /**
     * The positive flag decides which pair of Down and Up callbacks this button fires.
     */
    private TextView createSideButton(Context context, String text, final boolean positive) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(24);
        button.setGravity(Gravity.CENTER);
        // These are raw pixels, while the text size of 24 above is in sp.
        button.setPadding(32, 0, 32, 0);
        // Side buttons start hidden until expand() shows them.
        button.setVisibility(GONE);
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener the touch is still consumed, but the pressed state is never
                // shown.
                if (mListener == null) {
                    return true;
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    if (positive) {
                        mListener.onPositiveDown();
                    } else {
                        mListener.onNegativeDown();
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                    if (positive) {
                        mListener.onPositiveUp();
                    } else {
                        mListener.onNegativeUp();
                    }
                }
                // Claiming every event is what keeps the later MOVE and UP events coming to this
                // button after DOWN.
                return true;
            }
        });
        return button;
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setExpandButtonImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Unlike collapse there is no guard here, because the only caller runs it when not expanded.
     */
    private void expand() {
        mIsExpanded = true;
        mNegativeButton.setVisibility(VISIBLE);
        mPositiveButton.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onExpand();
        }
    }

    public void collapse() {
        // The guard means onCollapse fires only on a real change, so outside callers may call
        // collapse at any time.
        if (!mIsExpanded) {
            return;
        }
        mIsExpanded = false;
        mNegativeButton.setVisibility(GONE);
        mPositiveButton.setVisibility(GONE);
        if (mListener != null) {
            mListener.onCollapse();
        }
    }
}
