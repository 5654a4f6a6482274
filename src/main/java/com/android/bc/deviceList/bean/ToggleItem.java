/*
 * Holds one on/off switch row: a tag, a title, the toggled state, and bottom-line, disabled and
 * processing flags, drawn through toggle_item and a ToggleItemHolder. Items compare by tag.
 * Integer tags are ordered by numeric value and placed before any other tags, which are ordered as
 * text.
 */
package com.android.bc.deviceList.bean;

import android.support.annotation.NonNull;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;
import com.android.bc.deviceList.viewholder.ToggleItemHolder;

public class ToggleItem implements Viewable, Comparable<ToggleItem> {
    private String tag;
    private String title;
    private boolean isToggled;
    private boolean isBottomLineFill;
    private boolean disabled;
    private boolean isProcessing;

    public ToggleItem(String tag, String title, boolean isToggled, boolean isBottomLineFill, boolean isProcessing) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.isProcessing =isProcessing;
    }
    
    /**
     * Leaves isProcessing false. Neither constructor sets disabled, which stays false until
     * setDisabled is called.
     */
    public ToggleItem(String tag, String title, boolean isToggled, boolean isBottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
    }

    @Override
    public int layoutID() {
        return R.layout.toggle_item;
    }

    /**
     * The narrower return type gives callers a RemoteViewHolder typed for ToggleItem without a
     * cast.
     */
    @Override
    public RemoteViewHolder<ToggleItem> ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new ToggleItemHolder(itemView);
        }
        return null;
    }

    public boolean isBottomLineFill() {
        return isBottomLineFill;
    }
    
    public void setIsToggled(boolean droppingOff) {
        this.isToggled = droppingOff;
    }

    public boolean isToggled() {
        return isToggled;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        isBottomLineFill = bottomLineFill;
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    @Override
    public int compareTo(@NonNull ToggleItem another) {
        int result = -1;
        try {
            // Integer.valueOf throws for a null or non-numeric tag, which sends control to the
            // catch. Two integer tags compare by value: "10" against "2" gives 10 - 2 = 8, so "10"
            // sorts after "2", unlike text order.
            int myTag = Integer.valueOf(getTag());
            int anotherTag = Integer.valueOf(another.getTag());
            result = myTag - anotherTag;
        } catch (Exception e) {
            // tags that are not integers sort after integer tags, then by text
            result = compareNonIntegerTags(getTag(), another.getTag());
        }
        
        return result;
    }

    /**
     * Runs only after a tag failed to parse. For "3" against "abc" the flags differ, so the result
     * is -1 and "3" comes first. For two non-integer tags, a null tag comes first; otherwise
     * String.compareTo decides, so "b" against "a" is positive.
     */
    private static int compareNonIntegerTags(String a, String b) {
        boolean aIsInteger = isIntegerTag(a);
        boolean bIsInteger = isIntegerTag(b);
        if (aIsInteger != bIsInteger) {
            return aIsInteger ? -1 : 1;
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    /**
     * Returns whether Integer.valueOf accepts the tag; null and non-numeric strings both give
     * false.
     */
    private static boolean isIntegerTag(String tag) {
        try {
            Integer.valueOf(tag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
