/*
 * Text changes and focus changes both run updateClearButton, which puts the clear icon in the
 * right compound drawable slot or takes it out; a touch released over that slot empties the text,
 * which in turn hides the icon again.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.bc.R;

/**
 * An edit box with a clear button at its right end, shown while it has focus and text. Focus
 * changes are also reported through OnFocusChange.
 */
public class BCClearEditView extends EditText {
    private Drawable mClearDrawable;
    private OnFocusChange mOnFocusChangeDelegate;

    public interface OnFocusChange {
        void onFocus();

        void onNotFocus();
    }

    public BCClearEditView(Context context) {
        this(context, null);
    }

    public BCClearEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BCClearEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getResources().getDrawable(R.drawable.edt_delete);
        // Bounds are set once here because setCompoundDrawables uses the drawable's own bounds
        // rather than its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state; with no focus yet this leaves the right slot empty.
        updateClearButton();
    }

    public void setOnFocusChangeDelegate(OnFocusChange delegate) {
        mOnFocusChangeDelegate = delegate;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
        if (mOnFocusChangeDelegate != null) {
            if (focused) {
                mOnFocusChangeDelegate.onFocus();
            } else {
                mOnFocusChangeDelegate.onNotFocus();
            }
        }
    }

    private void updateClearButton() {
        // The constructor of EditText may set text before mClearDrawable exists.
        if (mClearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Slots are left, top, right, bottom; only the right one changes, so any left, top or
        // bottom drawable set elsewhere is kept.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right slot means the icon is showing. The hit zone runs from the right edge
        // inward by the padding plus the icon width; e.g. width 600, right padding 20 and icon 40
        // give x of 540 or more. Only the release is caught; down and move still reach the
        // EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            // Clearing fires onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
