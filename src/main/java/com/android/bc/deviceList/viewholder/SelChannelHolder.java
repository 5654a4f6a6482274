/*
 * Binds a channel row for selection. The button's selected state and the name come from the item,
 * and a tap anywhere on the row is forwarded to the item's own listener.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SelChannelItem;

public class SelChannelHolder extends AbsViewHolder<SelChannelItem>
        implements View.OnClickListener {

    private View selBtn;
    private SelChannelItem data;

    public SelChannelHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(final SelChannelItem data) {
        this.data = data;
        // Views are looked up on every bind. The item is stored so that onClick forwards to the
        // most recently bound item's listener.
        selBtn = getView(R.id.sel_channel_btn);
        itemView.setOnClickListener(this);
        selBtn.setSelected(data.getIsSelected());

        TextView text = (TextView) getView(R.id.sel_channel_name);
        text.setText(data.name);
    }

    @Override
    public void bindViewData(SelChannelItem data, Payload payload) {

    }

    @Override
    public void onClick(View v) {
        // The listener receives the whole row view.
        data.getListener().onClick(v);
    }
}
