package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.GroupTitleHolder;

/**
 * Title over a group of settings rows. The title is also the tag its refresh button reports.
 */
public class GroupTitleItem implements Viewable {
    private final String title;
    private boolean isShowRefresh;
    private int gravity = Gravity.BOTTOM | Gravity.START;

    public GroupTitleItem(String title) {
        this.title = title;
    }

    @Override
    public int layoutID() {
        return R.layout.group_title_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new GroupTitleHolder(itemView);
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void showRefresh() {
        isShowRefresh = true;
    }

    public boolean isShowRefresh() {
        return isShowRefresh;
    }

    /**
     * Where the text sits in its row; a description under a row sits at the top.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
