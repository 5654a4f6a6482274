/*
 * Gap row with no data of its own; only its layout and holder type set it apart from other items.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BlankItemHolder;

/**
 * Empty gap between groups of a settings list.
 */
public class BlankItem implements Viewable {
    /**
     * Every BlankItem shares this view type, so gap rows can recycle one another's views.
     */
    @Override
    public int layoutID() {
        return R.layout.blank_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new BlankItemHolder(itemView);
        }
        return null;
    }
}
