/*
 * Binds a device row in a selection list: the divider, selection marker, text color and name all
 * come from the item. The row is always clickable. Taps reach the item's listener only when
 * isSelectable() is true and are otherwise dropped. Payload binds do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SelDeviceItem;

public class SelDeviceHolder extends AbsViewHolder<SelDeviceItem>
        implements View.OnClickListener {

    private View selBtn;
    private SelDeviceItem data;

    public SelDeviceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(final SelDeviceItem data) {
        this.data = data;
        selBtn = getView(R.id.sel_device_btn);
        // The divider is removed with GONE, so it takes no space on items without one.
        getView(R.id.item_divide).setVisibility(
                data.isHasDivide()?
                    View.VISIBLE : View.GONE);

        itemView.setOnClickListener(this);
        setSelBtnView(data);

        TextView text = (TextView) getView(R.id.sel_device_name);
        setTextViewStyle(data, text);
        text.setText(data.name);
    }

    private void setSelBtnView(SelDeviceItem data) {
        // A hidden marker uses INVISIBLE so the row keeps its width. A select type other than the
        // three listed cases leaves the background from a previous bind.
        if(data.getSelectType() == SelDeviceItem.SELECT_TYPE_HIDE){
            selBtn.setVisibility(View.INVISIBLE);
        }else {
            selBtn.setVisibility(View.VISIBLE);
            switch (data.getSelectType()) {
                case SelDeviceItem.SELECT_TYPE_DISABLE:
                    selBtn.setBackgroundResource(R.drawable.sel_device_disabled);
                    break;
                case SelDeviceItem.SELECT_TYPE_UNSELECTED:
                    selBtn.setBackgroundResource(R.drawable.hdd_disselected);
                    break;
                case SelDeviceItem.SELECT_TYPE_SELECTED:
                    selBtn.setBackgroundResource(R.drawable.hdd_selected);
                    break;
            }
        }
    }

    /**
     * An unmatched text style leaves whatever color a previous bind of this recycled row set.
     */
    private void setTextViewStyle(SelDeviceItem data, TextView text) {
        switch (data.getTextStyle()){
            case SelDeviceItem.TEXTSTYLE_BOLD:
                text.setTextColor(Color.BLACK);
                break;
            case SelDeviceItem.TEXTSTYLE_LIGHT_BLACK:
                // Fully opaque gray with each channel at 119. The next case uses 204, a lighter
                // gray.
                text.setTextColor(Color.argb(255, 119, 119, 119));
                break;
            case SelDeviceItem.TEXTSTYLE_GRAY:
                text.setTextColor(Color.argb(255, 204, 204, 204));
                break;
        }
    }

    @Override
    public void bindViewData(SelDeviceItem data, Payload payload) {

    }

    @Override
    public void onClick(View v) {
        // For items that are not selectable, the tap is consumed here and never reaches the
        // listener.
        if(data.isSelectable()){
            data.getListener().onClick(v);
        }
    }
}
