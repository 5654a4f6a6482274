/*
 * A date-strip cell holding its text, a selected flag and a disabled flag, plus a click listener
 * that the constructor does not take and must be set afterwards.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.DateItemHolder;

/**
 * One day of the date strip. A disabled day (no recordings) can't be picked.
 */
public class DateItem implements Viewable {
    /**
     * Not final, unlike the selection, so setDisable can disable or enable a day again after the
     * strip is built.
     */
    private boolean isDisable;
    /**
     * Final, so selecting another day means building new items.
     */
    private final boolean isSelected;
    private final String text;
    /**
     * Null until setListener is called, and getListener returns null until then.
     */
    private View.OnClickListener listener;

    public DateItem(boolean isDisable, boolean isSelected, String text) {
        this.isDisable = isDisable;
        this.isSelected = isSelected;
        this.text = text;
    }

    @Override
    public int layoutID() {
        return R.layout.date_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new DateItemHolder(itemView);
        }
        return null;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
