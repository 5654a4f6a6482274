/*
 * Holds an empty spacer row; both bind methods do nothing, so the layout alone decides what it
 * shows.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BlankItem1;

public class BlankItemHolder1 extends AbsViewHolder<BlankItem1> {
    public BlankItemHolder1(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(BlankItem1 data) {

    }

    @Override
    public void bindViewData(BlankItem1 data, Payload payload) {

    }
}
