/*
 * Represents a button row drawn with the button layout and its ButtonHolder, carrying the click
 * listener given at construction.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.ButtonHolder;

public class ButtonItem implements Viewable {
    /**
     * Public and not final, so any holder of the item can read or replace the listener directly.
     */
    public View.OnClickListener mListener;

    @Override
    public int layoutID() {
        return R.layout.button_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new ButtonHolder(itemView);
        }
        return null;
    }

    public ButtonItem(View.OnClickListener listener) {
        this.mListener = listener;
    }
}
