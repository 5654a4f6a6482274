/*
 * Binds the add-camera row by giving the item's click listener to the add_camera view and the
 * item's text to the label; a payload update simply rebinds everything, and endAnimation has
 * nothing to stop.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddCameraItem;

public class AddCameraHolder extends AbsViewHolder<AddCameraItem> implements AnimateHolder{
    public AddCameraHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(AddCameraItem data) {
        getView(R.id.add_camera).setOnClickListener(data.getListener());
        TextView addCameraText = (TextView)getView(R.id.add_camera_text);
        addCameraText.setText(data.addCameraText);
    }

    @Override
    public void bindViewData(AddCameraItem data, Payload payload) {
        bindViewData(data);
    }

    @Override
    public void endAnimation() {

    }
}
