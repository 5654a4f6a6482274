/*
 * A channel choice row: a name, a selected flag and a click listener, all given to the
 * constructor. Only the name is public and can change afterwards.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.SelChannelHolder;

/**
 * A channel with a selection mark; the whole row reports taps to the listener.
 */
public class SelChannelItem implements Viewable {
    public String name;
    /**
     * Final, so changing the selection means rebuilding the items with new flags.
     */
    private final boolean isSelected;
    /**
     * Serves the whole row; the item passes no channel index with it.
     */
    private final View.OnClickListener listener;

    public SelChannelItem(View.OnClickListener listener, String name, boolean isSelected) {
        this.listener = listener;
        this.name = name;
        this.isSelected = isSelected;
    }

    @Override
    public int layoutID() {
        return R.layout.sel_channel_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new SelChannelHolder(itemView);
        }
        return null;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
