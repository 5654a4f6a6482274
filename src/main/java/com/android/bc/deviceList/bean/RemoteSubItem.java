/*
 * Holds a row with a tag, a title and right-side text, drawn through remote_sub_item and a
 * RemoteSubHolder. Tag, title and right text are final, so only the bottom-line flag can change
 * after construction.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteSubHolder;

public class RemoteSubItem implements Viewable {
    private final String tag;
    private final String title;
    private final String rightText;
    /**
     * The only mutable field, so a row's separator can change without rebuilding the item.
     */
    private boolean bottomLineFill;

    public RemoteSubItem(boolean bottomLineFill, String tag, String title, String rightText) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_sub_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new RemoteSubHolder(itemView);
        }
        return null;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getRightText() {
        return rightText;
    }
}
