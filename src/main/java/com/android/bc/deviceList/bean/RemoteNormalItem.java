/*
 * Holds one selectable text row: its text, an index, a checked flag, a bottom-line flag, a text
 * colour and whether picking is supported, drawn through remote_normal_item and a
 * RemoteNormalHolder. The four constructors each fill a different subset of these values, and
 * whatever a constructor omits keeps its field default.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteNormalHolder;
import com.android.bc.util.Utility;

public class RemoteNormalItem implements Viewable {
    private int index;
    private String text;
    private boolean checked;
    private boolean bottomLineFill;
    /**
     * Resolved from the colour resource once per instance, during creation and before the
     * constructor body runs. setTextColor overrides it.
     */
    private int textColor = Utility.getResColor(R.color.black_level_one_333333);
    /**
     * Starts true. Only the constructor that takes index first replaces it at creation, and
     * setSupportPick changes it later.
     */
    private boolean isSupportPick = true;

    public RemoteNormalItem(int index, String text, boolean bottomLineFill, boolean isSupportPick) {
        this.index = index;
        this.text = text;
        this.bottomLineFill = bottomLineFill;
        this.isSupportPick = isSupportPick;
    }

    /**
     * Leaves index at 0 and checked false.
     */
    public RemoteNormalItem(String text, boolean bottomLineFill) {
        this.text = text;
        this.bottomLineFill = bottomLineFill;
    }

    /**
     * Index stays 0 here; only the first and last constructors set it.
     */
    public RemoteNormalItem(String text, boolean bottomLineFill, boolean check) {
        this.text = text;
        this.bottomLineFill = bottomLineFill;
        checked = check;
    }

    public RemoteNormalItem(String text, boolean bottomLineFill, boolean check, int index) {
        this.index = index;
        this.text = text;
        this.bottomLineFill = bottomLineFill;
        checked = check;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_normal_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new RemoteNormalHolder(itemView);
        }
        return null;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isSupportPick() {
        return isSupportPick;
    }

    public void setSupportPick(boolean supportPick) {
        isSupportPick = supportPick;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }
}
