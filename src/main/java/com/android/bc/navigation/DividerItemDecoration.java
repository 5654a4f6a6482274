package com.android.bc.navigation;

import android.content.Context;

/**
 * Divider line between the side menu's items: the support library's decoration, drawn with the
 * theme's list divider in the given orientation (1 = vertical list).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
