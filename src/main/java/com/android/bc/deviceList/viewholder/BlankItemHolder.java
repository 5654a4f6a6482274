package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.deviceList.bean.BlankItem;

/**
 * Gap row; there is nothing to bind.
 */
public class BlankItemHolder extends RemoteViewHolder<BlankItem> {
    public BlankItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(BlankItem data) {

    }
}
