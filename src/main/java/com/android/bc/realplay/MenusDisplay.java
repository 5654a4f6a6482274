package com.android.bc.realplay;

/**
 * A player menu whose entries depend on the selected channel's abilities; the player asks it to
 * rebuild them when the channel changes.
 */
public interface MenusDisplay {
    void reloadMenus();
}
