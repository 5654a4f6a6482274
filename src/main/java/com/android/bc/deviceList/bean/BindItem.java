/*
 * Carries one style code for the bind button row and builds a BindButtonViewHolder when the
 * adapter inflates bind_item; nothing else in the item can change.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.BindButtonViewHolder;

/**
 * The bind button under a bind list. Style 0 verify-bind, 1 finish, 2 and 3 verify-bind disabled.
 */
public class BindItem implements Viewable {
    /**
     * Final, so a change of button state needs a new BindItem in the list.
     */
    private final int style;

    public BindItem(int style) {
        this.style = style;
    }

    @Override
    public int layoutID() {
        return R.layout.bind_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new BindButtonViewHolder(itemView);
        }
        return null;
    }

    public int getStyle() {
        return style;
    }
}
