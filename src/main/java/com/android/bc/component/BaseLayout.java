package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the views that inflate their own layout into themselves (BCNavigationBar): holds the
 * inflater and the inflated root.
 */
public class BaseLayout extends FrameLayout {
    protected LayoutInflater mLayoutInflater;
    protected ViewGroup mInflateLayout;

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutInflater = LayoutInflater.from(context);
    }
}
