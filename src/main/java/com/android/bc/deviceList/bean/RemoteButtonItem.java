/*
 * Represents a button row with fixed text, drawn through the red_button layout and a
 * RedButtonHolder. Its text gravity and colour can be adjusted after construction.
 */
package com.android.bc.deviceList.bean;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RedButtonHolder;

public class RemoteButtonItem implements Viewable {
    private final String mText;
    /**
     * The defaults are centred gravity and the opaque colour built by Color.rgb(255, 94, 98).
     * setGravity and setColor replace them.
     */
    private int gravity = Gravity.CENTER;
    private int color = Color.rgb(255, 94, 98);

    public RemoteButtonItem(String text) {
        mText = text;
    }

    @Override
    public int layoutID() {
        return R.layout.red_button;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new RedButtonHolder(itemView);
        }
        return null;
    }

    public String getText() {
        return mText;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getGravity() {
        return gravity;
    }

    public int getColor() {
        return color;
    }
}
