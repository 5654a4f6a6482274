/*
 * Settings row data: a tag, a title, three icon resources and a bottom-line fill flag. Only the
 * right icon and that flag can change after construction.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.IconItemHolder;

/**
 * Settings row with a title and up to three icons; an icon resource of 0 hides that icon.
 */
public class IconItem implements Viewable {
    private final String tag;
    private final String title;
    private final int leftIconRes;
    /**
     * The only mutable icon, so a row's right icon can be swapped in place, for example set to 0
     * to hide it, without rebuilding the item.
     */
    private int rightIconRes;
    private final int endIconRes;
    /**
     * Mutable through setBottomLineFill, so a list can change it after the items are built.
     */
    private boolean bottomLineFill;

    public IconItem(String tag, String title, int leftIconRes, int rightIconRes, int endIconRes,
                    boolean bottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
        this.endIconRes = endIconRes;
        this.bottomLineFill = bottomLineFill;
    }

    @Override
    public int layoutID() {
        return R.layout.icon_item;
    }

    /**
     * Every IconItem shares one layout, so any IconItem view can be rebound to another icon row.
     */
    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new IconItemHolder(itemView);
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getLeftIconRes() {
        return leftIconRes;
    }

    public int getRightIconRes() {
        return rightIconRes;
    }

    public void setRightIconRes(int rightIconRes) {
        this.rightIconRes = rightIconRes;
    }

    public int getEndIconRes() {
        return endIconRes;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }
}
