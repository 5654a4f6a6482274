package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An item of a BCRecyclerAdapter list. The item names its layout, which is also its view type,
 * and makes the holder for a view inflated from that layout.
 */
public interface Viewable {
    int layoutID();

    /**
     * Returns the holder for itemView when layoutID is this item's layout, else null, so the
     * adapter can offer the view to another item.
     */
    RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView);
}
