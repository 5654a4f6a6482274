package com.android.bc.bcplayer;

import com.android.bc.bcsurface.GLImageSurfaceMeta;

/**
 * One player cell: shows its channel's frames and, over them, what the channel's state is
 * (opening, closed, video lost...). While the stream is not open a tap on the cell asks to
 * reconnect instead of selecting it.
 */
public class BCPlayerCell extends GLImageSurfaceMeta {
    private PLAYER_DEF.CELL_STATUS mStatus = PLAYER_DEF.CELL_STATUS.NONE;
    private OnClickListener mCellClickListener;
    private OnClickListener mReconnectClickListener;
    private boolean mIsSelected;

    public BCPlayerCell() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onSingleTap() {
                OnClickListener listener = isReconnectable() && mReconnectClickListener != null
                        ? mReconnectClickListener : mCellClickListener;
                if (listener != null) {
                    listener.onSingleTap();
                }
            }

            @Override
            public void onDoubleTap() {
                if (mCellClickListener != null) {
                    mCellClickListener.onDoubleTap();
                }
            }
        });
    }

    private boolean isReconnectable() {
        return PLAYER_DEF.CELL_STATUS.CLOSED == mStatus;
    }

    /**
     * Taps while the stream is open (or opening) go here.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mCellClickListener = onClickListener;
    }

    public void setReconnectClickListener(OnClickListener reconnectClickListener) {
        mReconnectClickListener = reconnectClickListener;
    }

    /**
     * Anything but an open stream clears the last picture, so a closed cell shows no stale frame.
     */
    public void updateShowViewByStatus(PLAYER_DEF.CELL_STATUS status) {
        mStatus = status;
        if (PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED != status && PLAYER_DEF.CELL_STATUS.OPENING != status) {
            setImageData(null);
        }
        requestRender();
    }

    public PLAYER_DEF.CELL_STATUS getStatus() {
        return mStatus;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
        requestRender();
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }
}
