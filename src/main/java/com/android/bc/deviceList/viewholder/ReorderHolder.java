/*
 * Shows a ReorderItem's name in a row. The name "BLANK_ITEM_HOLDER" marks a blank placeholder row,
 * which stays invisible but keeps its space. Payload binds do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.ReorderItem;

public class ReorderHolder extends AbsViewHolder<ReorderItem> {

    private final TextView mTv;

    public ReorderHolder(final View itemView) {
        super(itemView);
        mTv = (TextView) itemView.findViewById(R.id.tv_name);
    }


    @Override
    public void bindViewData(final ReorderItem data) {
        mTv.setText(data.getName());
        //Blank item
        if ("BLANK_ITEM_HOLDER".equals(data.getName())) {
            // INVISIBLE keeps the slot's size. The else branch restores visibility when a recycled
            // row gets a real item.
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindViewData(ReorderItem data, Payload payload) {

    }
}
