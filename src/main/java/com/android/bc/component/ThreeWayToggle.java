/*
 * A row of three equal-width labels acting as a single-choice switch. The current position lives
 * in mPosition and is shared by tap handling and setPosition. A tap on an unselected label calls
 * setPosition to move the selection, then tells the listener. Calling setPosition directly never
 * notifies the listener.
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
 * Three side-by-side choices, positions 1 to 3, one selected. Tapping another position selects it
 * and tells the listener.
 */
public class ThreeWayToggle extends LinearLayout {
    private final TextView[] mItems = new TextView[3];
    /**
     * Starts at 0, so no label is selected until setPosition runs or the user taps one.
     */
    private int mPosition;
    private ToggleListener mToggleListener;

    public interface ToggleListener {
        void onToggle(int which);
    }

    public ThreeWayToggle(Context context) {
        this(context, null);
    }

    public ThreeWayToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The array must hold at least three labels, or labels[i] throws for the missing ones.
        String[] labels = getResources().getStringArray(R.array.component_three_way_toggle_labels);
        for (int i = 0; i < mItems.length; i++) {
            // Each click handler keeps its own 1-based position, so item i reports i + 1.
            final int position = i + 1;
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            item.setBackgroundResource(R.drawable.component_toggle_item_bg);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected label does nothing, so the listener hears only
                    // real changes. The selection is drawn before the listener runs.
                    if (position != mPosition) {
                        setPosition(position);
                        if (mToggleListener != null) {
                            mToggleListener.onToggle(position);
                        }
                    }
                }
            });
            // Width 0 with weight 1 gives each label a third of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mItems[i] = item;
        }
    }

    /** Selects position 1 to 3; any other value selects none. */
    public void setPosition(int position) {
        mPosition = position;
        for (int i = 0; i < mItems.length; i++) {
            mItems[i].setSelected(i + 1 == position);
        }
    }

    public void setToggleListener(ToggleListener toggleListener) {
        mToggleListener = toggleListener;
    }
}
