/*
 * Maps channel indexes onto a fixed set of 16 GL cells. The channel a cell shows is computed as
 * page index times cells per page plus the cell's position, so the same cell serves different
 * channels as pages turn. mChannelCount, mScreenMode, mSelectedIndex and mPageIndex are shared
 * state: each setter first derives the page from the selection, then calls layoutCells to place,
 * hide and highlight the cells. Taps, reconnect taps and flings update this state before the
 * Delegate is called.
 */
package com.android.bc.bcplayer;

import android.view.View;

import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.YUVFrameData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the player's cells out on the GL player: one page shows 1, 4, 9 or 16 channels in a square
 * grid by screen mode, a fling turns the page, and one channel is the selected one. Channels are
 * known here by their index in the player's channel list only.
 */
public class BCPlayerController {
    /**
     * Each callback runs after the controller has already updated its selection or page, so
     * getSelectedIndex and getPageIndex are current inside it.
     */
    public interface Delegate {
        /**
         * isNewSelected is false when the already selected cell was tapped again.
         */
        void onCellClick(int index, boolean isNewSelected);

        void onCellDoubleClick(int index);

        void onReconnectClick(int index);

        /**
         * The page or the screen mode changed, so other channels are on screen.
         */
        void onVisibleChannelsChanged();
    }

    private final BCGLPlayer mPlayer;
    private final Delegate mDelegate;
    /**
     * Sixteen cells cover the largest mode; smaller modes use only the first perPage cells and
     * hide the rest.
     */
    private final List<BCPlayerCell> mCells = new ArrayList<>();
    private PLAYER_DEF.SCREEN_MODE mScreenMode = PLAYER_DEF.SCREEN_MODE.ONE;
    private int mChannelCount;
    /**
     * Normally derived from mSelectedIndex by movePageToSelected; only a fling sets it directly.
     */
    private int mPageIndex;
    private int mSelectedIndex;

    public BCPlayerController(BCGLPlayer player, Delegate delegate) {
        mPlayer = player;
        mDelegate = delegate;
        // cellPosition is fixed per cell, and the channel is worked out at tap time: in FOUR mode
        // on page 2, cell 3 maps to channel 2*4+3 = 11.
        for (int i = 0; i < 16; i++) {
            final int cellPosition = i;
            BCPlayerCell cell = new BCPlayerCell();
            cell.setOnClickListener(new GLImageSurfaceMeta.OnClickListener() {
                @Override
                public void onSingleTap() {
                    int index = getFirstVisibleIndex() + cellPosition;
                    // Compared before setSelectedIndex overwrites mSelectedIndex; otherwise isNew
                    // would always be false.
                    boolean isNew = index != mSelectedIndex;
                    setSelectedIndex(index);
                    mDelegate.onCellClick(index, isNew);
                }

                @Override
                public void onDoubleTap() {
                    mDelegate.onCellDoubleClick(getFirstVisibleIndex() + cellPosition);
                }
            });
            cell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
                @Override
                public void onSingleTap() {
                    int index = getFirstVisibleIndex() + cellPosition;
                    // A reconnect tap also selects the channel, so the reconnected channel becomes
                    // the current one.
                    setSelectedIndex(index);
                    mDelegate.onReconnectClick(index);
                }

                @Override
                public void onDoubleTap() {
                }
            });
            mCells.add(cell);
            mPlayer.addSubMeta(cell);
        }
        mPlayer.setPageScrollListener(new BCGLPlayer.PageScrollListener() {
            @Override
            public void onPageScroll(boolean isToNextPage) {
                // Flings stop at either end: with 10 channels in FOUR mode there are 3 pages, so a
                // next-page fling on page 2 gives 3 and is ignored.
                int page = mPageIndex + (isToNextPage ? 1 : -1);
                if (page >= 0 && page < getPageCount()) {
                    mPageIndex = page;
                    // Moves the selection onto the new page; otherwise a later movePageToSelected
                    // would jump back to the old page.
                    mSelectedIndex = getFirstVisibleIndex();
                    layoutCells();
                    mDelegate.onVisibleChannelsChanged();
                }
            }
        });
        mPlayer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Cell frames are fractions of the player size, so only a size change needs a new
                // layout, not a move.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    layoutCells();
                }
            }
        });
    }

    public static int getCellCountOfMode(PLAYER_DEF.SCREEN_MODE screenMode) {
        switch (screenMode) {
            case FOUR:
                return 4;
            case NINE:
                return 9;
            case SIXTEEN:
                return 16;
            // Covers ONE.
            default:
                return 1;
        }
    }

    public void setChannelCount(int channelCount) {
        mChannelCount = channelCount;
        // A shrinking channel list that drops the selected channel falls back to channel 0; with
        // zero channels the index stays 0.
        if (mSelectedIndex >= channelCount) {
            mSelectedIndex = 0;
        }
        movePageToSelected();
        layoutCells();
    }

    public void setScreenMode(PLAYER_DEF.SCREEN_MODE screenMode) {
        mScreenMode = screenMode;
        // Keeps the selected channel on screen: selected 10 lands on page 2 in FOUR mode and on
        // page 1 (channels 9 to 17) in NINE mode.
        movePageToSelected();
        layoutCells();
    }

    public PLAYER_DEF.SCREEN_MODE getScreenMode() {
        return mScreenMode;
    }

    /**
     * Also turns to the page that holds the channel.
     */
    public void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored, so a tap can never select a channel that does not
        // exist.
        if (index < 0 || index >= mChannelCount) {
            return;
        }
        mSelectedIndex = index;
        movePageToSelected();
        layoutCells();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public int getPageCount() {
        int perPage = getCellCountOfMode(mScreenMode);
        // Ceiling division: 10 channels in NINE mode give (10+8)/9 = 2 pages; zero channels still
        // report one page.
        return Math.max(1, (mChannelCount + perPage - 1) / perPage);
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getFirstVisibleIndex() {
        return mPageIndex * getCellCountOfMode(mScreenMode);
    }

    public boolean isIndexVisible(int index) {
        int first = getFirstVisibleIndex();
        // The end is clipped to the channel count, so empty cells on a last, partial page count as
        // not visible.
        return index >= first && index < Math.min(mChannelCount, first + getCellCountOfMode(mScreenMode));
    }

    public void setImageData(int index, YUVFrameData frameData) {
        BCPlayerCell cell = getCell(index);
        if (cell != null) {
            cell.setImageData(frameData);
        }
    }

    public void setCellStatus(int index, PLAYER_DEF.CELL_STATUS status) {
        BCPlayerCell cell = getCell(index);
        if (cell != null) {
            cell.updateShowViewByStatus(status);
        }
    }

    /**
     * The cell showing this channel, or null when it is not on the current page.
     */
    public BCPlayerCell getCell(int index) {
        return isIndexVisible(index) ? mCells.get(index - getFirstVisibleIndex()) : null;
    }

    /**
     * rect gets left, top, width and height of the selected cell in window coordinates.
     */
    public void getPlayerSelectedCellRectInWindow(int[] rect) {
        // If the selected channel is not on the current page, the whole player's rectangle is
        // reported instead.
        int[] location = new int[2];
        mPlayer.getLocationInWindow(location);
        BCPlayerCell cell = getCell(mSelectedIndex);
        if (cell == null) {
            rect[0] = location[0];
            rect[1] = location[1];
            rect[2] = mPlayer.getWidth();
            rect[3] = mPlayer.getHeight();
        } else {
            rect[0] = location[0] + (int) cell.getX();
            rect[1] = location[1] + (int) cell.getY();
            rect[2] = (int) cell.getWidth();
            rect[3] = (int) cell.getHeight();
        }
    }

    private void movePageToSelected() {
        // Integer division: channel 10 in NINE mode gives page 1.
        mPageIndex = mSelectedIndex / getCellCountOfMode(mScreenMode);
    }

    /**
     * Cells of the page get a square grid over the player; cells without a channel are hidden.
     */
    private void layoutCells() {
        int perPage = getCellCountOfMode(mScreenMode);
        // Cells per page is always 1, 4, 9 or 16, so the square root is exact and gives 1 to 4
        // columns.
        int columns = (int) Math.sqrt(perPage);
        float cellWidth = mPlayer.getWidth() / (float) columns;
        float cellHeight = mPlayer.getHeight() / (float) columns;
        int first = getFirstVisibleIndex();
        for (int i = 0; i < mCells.size(); i++) {
            BCPlayerCell cell = mCells.get(i);
            // Hidden are cells past the mode's count and cells past the last channel; their frames
            // are also cleared, so a cell reused later shows no stale picture.
            boolean isShown = i < perPage && first + i < mChannelCount;
            cell.setHidden(!isShown);
            if (isShown) {
                // Row-major placement: cell 5 in NINE mode goes to column 2, row 1.
                cell.setFrame((i % columns) * cellWidth, (i / columns) * cellHeight, cellWidth, cellHeight);
                // Only multi-cell modes show a highlight; in ONE mode the single cell is never
                // marked selected.
                cell.setSelected(perPage > 1 && first + i == mSelectedIndex);
            } else {
                cell.setImageData(null);
            }
        }
    }
}
