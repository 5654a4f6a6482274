/*
 * Describes one row in a device selection list: a name, a click listener, a selection type, a text
 * style, divide and selectable flags, and a bottom line managed through BottomLineItem. It is
 * drawn through sel_item_device and a SelDeviceHolder. The selection type and divide flag are
 * final, and selectable and text style have no setters. Name, listener and the bottom line can
 * change after construction.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.SelDeviceHolder;

public class SelDeviceItem implements Viewable, BottomLineItem {
    public static final int SELECT_TYPE_UNSELECTED = 0;
    public static final int SELECT_TYPE_SELECTED = 1;
    public static final int SELECT_TYPE_HIDE = 2;
    public static final int SELECT_TYPE_DISABLE = -1;
    public static final int TEXTSTYLE_BOLD = 0;
    public static final int TEXTSTYLE_LIGHT_BLACK = 1;
    public static final int TEXTSTYLE_GRAY = 2;
    public String name;

    /**
     * Not final, so setListener can swap it after construction.
     */
    private View.OnClickListener listener;
    private final int selectType;
    /**
     * Defaults to true. The constructor has no parameter for it, so only setHasBottomLine changes
     * it.
     */
    private boolean hasBottomLine = true;
    private final boolean hasDivide;
    private boolean selectable;
    private int textStyle;

    public SelDeviceItem(View.OnClickListener listener, String name, int selectType, boolean hasDivide, boolean selectable, int textStyle) {
        this.listener = listener;
        this.name = name;
        this.selectType = selectType;
        this.hasDivide = hasDivide;
        this.selectable = selectable;
        this.textStyle = textStyle;
    }

    @Override
    public int layoutID() {
        return R.layout.sel_item_device;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID() == layoutID) {
            return new SelDeviceHolder(itemView);
        }
        return null;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean isHasDivide() {
        return hasDivide;
    }

    @Override
    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    @Override
    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getSelectType() {
        return selectType;
    }

    public int getTextStyle() {
        return textStyle;
    }
}
