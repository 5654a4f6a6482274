/*
 * Wraps one name for the reorder list. The name is final, so a renamed device needs a new item,
 * and getName() is its only accessor.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.ReorderHolder;

/**
 * A device name in the reorder list; the name "BLANK_ITEM_HOLDER" keeps an invisible gap.
 */
public class ReorderItem implements Viewable {
    private final String name;

    public ReorderItem(String name) {
        this.name = name;
    }

    @Override
    public int layoutID() {
        return R.layout.reorder_item;
    }

    /**
     * Returns a ReorderHolder typed as AbsViewHolder, which the interface's
     * RecyclerView.ViewHolder return type allows.
     */
    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new ReorderHolder(itemView);
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
