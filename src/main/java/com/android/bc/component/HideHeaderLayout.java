/*
 * Turns vertical nested scrolls of a child into scrolling of this whole layout, between 0 and
 * mScrollHeight. onNestedPreScroll takes the part of each scroll needed to hide or show the
 * header, and scrolls up or down only through the clamping scrollTo. onScrollChanged turns each
 * change into ScrollDelegate callbacks about the header's state.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose scrolling child first scrolls the whole layout up by the header's
 * height (hiding the header), and, once the child is back at its top, down again. It is laid out
 * that much taller than its parent so the content fills the screen when the header is gone.
 */
public class HideHeaderLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * The header's height in pixels, which is also the largest allowed scrollY.
     */
    private int mScrollHeight;
    private ScrollDelegate mScrollDelegate;

    public interface ScrollDelegate {
        void onScroll(int scrollY);

        void onHeaderStartAppear();

        void onHeaderDisappear();

        void onCompleteHeaderVisible();

        void onHeaderStartHide();
    }

    public HideHeaderLayout(Context context) {
        this(context, null);
    }

    public HideHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setScrollHeight(int scrollHeight) {
        mScrollHeight = scrollHeight;
        requestLayout();
    }

    public int getScrollHeight() {
        return mScrollHeight;
    }

    public void setScrollDelegate(ScrollDelegate scrollDelegate) {
        mScrollDelegate = scrollDelegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With a parent height of 1000 and a header of 200, the children are measured against
        // exactly 1200 while the layout itself reports 1000.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mScrollHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int scrollY = getScrollY();
        // Scrolling the content up is taken first until the header is hidden. At scrollY 150 with
        // a header of 200 and dy 80, the layout takes 50 and the child receives the remaining 30.
        if (dy > 0 && scrollY < mScrollHeight) {
            consumed[1] = Math.min(dy, mScrollHeight - scrollY);
        } else if (dy < 0 && scrollY > 0 && !target.canScrollVertically(-1)) {
            consumed[1] = Math.max(dy, -scrollY);
        }
        if (consumed[1] != 0) {
            scrollBy(0, consumed[1]);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy also passes through here, so every scroll stays within 0..mScrollHeight.
        super.scrollTo(x, Math.max(0, Math.min(mScrollHeight, y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollDelegate == null) {
            return;
        }
        mScrollDelegate.onScroll(t);
        // A single change can trigger one callback from each pair: a jump from 0 to the full
        // height reports onHeaderStartHide and then onHeaderDisappear.
        if (oldt == 0 && t > 0) {
            mScrollDelegate.onHeaderStartHide();
        } else if (oldt == mScrollHeight && t < mScrollHeight) {
            mScrollDelegate.onHeaderStartAppear();
        }
        if (t == mScrollHeight && oldt < mScrollHeight) {
            mScrollDelegate.onHeaderDisappear();
        } else if (t == 0 && oldt > 0) {
            mScrollDelegate.onCompleteHeaderVisible();
        }
    }
}
