package com.android.bc.component.HeaderRecycler;

import android.view.View;
import android.view.ViewGroup;

/**
 * The pull-down header of a HeaderRecyclerView: a row whose visible height follows the finger and
 * that opens or closes when released.
 */
public interface IRecyclerHeader {
    /** The row view placed at position 0 of the list. */
    View getContainer();

    /** The header's content inside the row. */
    ViewGroup getContentLayout();

    /** Height of the content as last measured. */
    int getMeasuredHeight();

    int getVisibleHeight();

    void onMove(int delta);

    boolean isCanReleaseToOpenHeader();

    boolean getIsHeaderOpen();

    void onHeaderOpen();

    /** Back to the fully open height after a drag of an open header. */
    void moveToOriginalLocation();

    void closeWithAnim();

    void showHeaderView();

    /** While refreshing the header stays open when released. */
    void setRefreshing(boolean refreshing);

    boolean getIsRefreshing();
}
