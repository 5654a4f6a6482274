package com.android.bc.deviceList;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.util.Utility;

/**
 * Even spacing for a linear list: every row gets the space before it, and the last row also gets
 * it after, so a list that grows must invalidate its decorations.
 */
public class BCItemDecor extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mOrientation;

    /**
     * @param spaceDp     the space in dp
     * @param orientation LinearLayoutManager.HORIZONTAL (0) or VERTICAL (1)
     */
    public BCItemDecor(int spaceDp, int orientation) {
        mSpace = (int) Utility.dip2px(spaceDp);
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean isLast = position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = mSpace;
            outRect.right = isLast ? mSpace : 0;
        } else {
            outRect.top = mSpace;
            outRect.bottom = isLast ? mSpace : 0;
        }
    }
}
