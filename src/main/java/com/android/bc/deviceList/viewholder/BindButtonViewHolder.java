/*
 * Sets the bind button's enabled state and label from the item's style code. Code 0 gives the
 * enabled verify-bind label, 1 the enabled finish label, 2 and 3 the verify-bind label disabled,
 * and other codes leave the button unchanged.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BindItem;

public class BindButtonViewHolder extends AbsViewHolder<BindItem> {
    private View itemView;

    public BindButtonViewHolder(View itemView) {
        super(itemView);
        this.itemView=itemView;
    }

    @Override
    public void bindViewData(BindItem data) {
        // The button is looked up again on each bind rather than kept in a field.
        BCLoadButton bcLoadButton= (BCLoadButton)itemView.findViewById(R.id.btn);
        switch (data.getStyle()){
            case 0:
                bcLoadButton.setEnabled(true);
                bcLoadButton.setText(R.string.cloud_store_settings_page_verify_bind_button);
                break;
            case 1:
                bcLoadButton.setEnabled(true);
                bcLoadButton.setText(R.string.common_view_finish);
                break;
            case 2:
            case 3:
                bcLoadButton.setEnabled(false);
                bcLoadButton.setText(R.string.cloud_store_settings_page_verify_bind_button);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViewData(BindItem data, Payload payload) {

    }
}
