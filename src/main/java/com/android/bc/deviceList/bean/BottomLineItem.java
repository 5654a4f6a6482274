package com.android.bc.deviceList.bean;

/**
 * An item whose row may draw a divider under it, so a list can drop the one under its last row.
 */
public interface BottomLineItem {
    void setHasBottomLine(boolean hasBottomLine);

    boolean isHasBottomLine();
}
