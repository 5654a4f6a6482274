/*
 * Wraps one inflated image view as an on/off toggle: each tap flips a boolean, swaps the open or
 * closed background and tells an optional listener, while setState changes the state and image
 * without any callback.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

public class SwitchButton extends LinearLayout {
    private ImageView switchButton;
    /**
     * Starts off, so init shows the closed image unless setState is called later.
     */
    private boolean state = false;
    private SwitchButtonListener delegate;

    public SwitchButton(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout as a child; all three constructors
        // do the same.
        View view = LayoutInflater.from(context).inflate(R.layout.switch_button, this);
        init(view);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.switch_button, this);
        init(view);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.switch_button, this);
        init(view);
    }

    private void init(View view) {
        switchButton = (ImageView) view.findViewById(R.id.switch_button);
        if (!state) {
            switchButton.setBackgroundResource(R.drawable.list_toggle_close);
        } else {
            switchButton.setBackgroundResource(R.drawable.list_toggle_open);
        }
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before state changes, so getState() inside onOpen still
                // returns false and inside onClose still true.
                if (!state) {
                    if(delegate != null) {
                        delegate.onOpen();
                    }
                    state = true;
                    switchButton.setBackgroundResource(R.drawable.list_toggle_open);
                } else {
                    if(delegate != null) {
                        delegate.onClose();
                    }
                    state = false;
                    switchButton.setBackgroundResource(R.drawable.list_toggle_close);
                }
            }
        });
    }

    public boolean getState() {
        return this.state;
    }

    /**
     * Programmatic changes skip the listener, so callers are not notified of their own updates.
     */
    public void setState(boolean state) {
        this.state = state;
        if (this.state) {
            switchButton.setBackgroundResource(R.drawable.list_toggle_open);
        } else {
            switchButton.setBackgroundResource(R.drawable.list_toggle_close);
        }
    }

    /**
     * A null listener is allowed; taps then only toggle the state and image.
     */
    public void setSwitchButtonListener(SwitchButtonListener delegate) {
        this.delegate = delegate;
    }

    /**
     * onOpen fires on a tap from closed to open, onClose on a tap from open to closed.
     */
    public interface SwitchButtonListener {
        void onOpen();
        void onClose();
    }
}
