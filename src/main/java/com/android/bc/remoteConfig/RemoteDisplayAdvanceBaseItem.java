package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

import java.util.ArrayList;

/**
 * Row of choices of one advanced image setting on the display page. It stays collapsed (gone)
 * until the page expands it; the page passes the list position of the device's value to setItems
 * and hears a tap as the device value behind that position.
 */
public abstract class RemoteDisplayAdvanceBaseItem extends LinearLayout {

    private final ArrayList<TextView> mOptions = new ArrayList<TextView>();
    private boolean mIsSelected;

    public RemoteDisplayAdvanceBaseItem(Context context) {
        this(context, null);
    }

    public RemoteDisplayAdvanceBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] labels = getResources().getStringArray(getOptionsRes());
        for (int i = 0; i < labels.length; i++) {
            TextView option = (TextView) inflater.inflate(R.layout.remote_display_advance_option, this, false);
            option.setText(labels[i]);
            final int position = i;
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItems(position);
                    int[] values = getOptionValues();
                    onOptionClick(v, values == null ? position : values[position]);
                }
            });
            mOptions.add(option);
            addView(option);
        }
    }

    /** The string array of the choices, in list order. */
    protected abstract int getOptionsRes();

    /** Device value of each list position; null when they are the same. */
    protected int[] getOptionValues() {
        return null;
    }

    /** A choice was tapped; value is what the device stores for it. */
    protected abstract void onOptionClick(View option, int value);

    /** Marks the choice at this list position. */
    public void setItems(int position) {
        for (int i = 0; i < mOptions.size(); i++) {
            mOptions.get(i).setSelected(i == position);
        }
    }

    /** True while the page shows this row expanded. */
    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
