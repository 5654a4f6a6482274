/*
 * Binds a row with add and buy buttons that share the item's single listener, so any difference in
 * handling has to come from the clicked view passed to it; the payload bind does nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.ButtonItem;

public class ButtonHolder extends AbsViewHolder<ButtonItem> {
    public ButtonHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(ButtonItem data) {
        getView(R.id.btn_add).setOnClickListener(data.mListener);
        getView(R.id.btn_buy).setOnClickListener(data.mListener);
    }

    @Override
    public void bindViewData(ButtonItem data, Payload payload) {

    }
}
