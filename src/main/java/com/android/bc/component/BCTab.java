/*
 * Builds three equal-width text tabs from a string array and keeps the selected index; a click on
 * another tab calls the listener, then stores the new index and moves the selected state.
 * hideCloud and hideBase remove a tab from the row and recheck whether the bar should show.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Tab bar of the main screen: 0 devices, 1 cloud, 2 base station. During onSwitch the current
 * type is still the one being left, so the listener can tell the direction. With only the device
 * tab left the bar hides.
 */
public class BCTab extends LinearLayout {
    private final TextView[] mTabs = new TextView[3];
    private int mCurrentSelectedType;
    private SelectSwitchListener mListener;

    public interface SelectSwitchListener {
        void onSwitch(int type);
    }

    public BCTab(Context context) {
        this(context, null);
    }

    public BCTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The array needs at least three entries, one per tab.
        String[] labels = getResources().getStringArray(R.array.component_main_tab_labels);
        for (int i = 0; i < mTabs.length; i++) {
            final int type = i;
            TextView tab = new TextView(context);
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            // This padding is in raw pixels, not dp.
            tab.setPadding(0, 24, 0, 24);
            tab.setBackgroundResource(R.drawable.component_toggle_item_bg);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(type);
                }
            });
            // Zero width with weight 1 splits the row evenly among the tabs not gone, so hiding
            // one lets the others widen.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabs[i] = tab;
        }
        // Matches the default index 0 of mCurrentSelectedType.
        mTabs[0].setSelected(true);
    }

    private void select(int type) {
        // A click on the tab already selected does nothing and skips the listener.
        if (type == mCurrentSelectedType) {
            return;
        }
        if (mListener != null) {
            mListener.onSwitch(type);
        }
        mCurrentSelectedType = type;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == type);
        }
    }

    /**
     * Hiding a tab leaves the selection as it is, even when that tab was selected.
     */
    public void hideCloud() {
        mTabs[1].setVisibility(GONE);
        updateVisibility();
    }

    public void hideBase() {
        mTabs[2].setVisibility(GONE);
        updateVisibility();
    }

    private void updateVisibility() {
        // Tab 0 is never hidden here, so only the other two decide.
        boolean onlyDevices = mTabs[1].getVisibility() == GONE && mTabs[2].getVisibility() == GONE;
        setVisibility(onlyDevices ? GONE : VISIBLE);
    }

    public void setListener(SelectSwitchListener listener) {
        mListener = listener;
    }

    public int getCurrentSelectedType() {
        return mCurrentSelectedType;
    }

    public int getmCurrentSelectedType() {
        return mCurrentSelectedType;
    }
}
