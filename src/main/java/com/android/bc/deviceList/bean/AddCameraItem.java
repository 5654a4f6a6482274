/*
 * Holds the text and click listener for the add-camera row and builds an AddCameraHolder when the
 * adapter inflates add_camera_item; the holder can read both through the public field and
 * getListener().
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.AddCameraHolder;

/**
 * The "add camera" row under a base station's cameras.
 */
public class AddCameraItem implements Viewable {
    public String addCameraText;
    /**
     * Fixed at construction, unlike the text, which is a public field and can be changed after the
     * item is built.
     */
    private final View.OnClickListener listener;

    public AddCameraItem(View.OnClickListener listener, String addCameraText) {
        this.listener = listener;
        this.addCameraText = addCameraText;
    }

    @Override
    public int layoutID() {
        return R.layout.add_camera_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new AddCameraHolder(itemView);
        }
        return null;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
