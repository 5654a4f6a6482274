/*
 * Shows a list with one extra header row at position 0 that the user can pull open. setAdapter
 * wraps the caller's adapter in AdapterWrapper, which puts the header view first, shifts every
 * inner position by one and passes the inner adapter's change notices through shifted the same
 * way. onTouchEvent follows vertical drags while the list is at the top and moves the header by a
 * damped amount. On release it opens the header, snaps it back or closes it. The header object,
 * the last touch Y and the two permission flags are the state shared between the touch code and
 * the adapter.
 */
package com.android.bc.component.HeaderRecycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class HeaderRecyclerView extends RecyclerView {

    private Context mContext;

    /**
     * Never null once constructed, because init() installs a default; onTouchEvent and setRefresh
     * use it without a null check.
     */
    private IRecyclerHeader mNormalHeader;

    /**
     * A layout resource id reused as the header's view type, so the inner adapter must not return
     * this same value from getItemViewType.
     */
    private static final int NORMAL_HEADER_TYPE = R.layout.item_normal_header;

    // 要求手指滑动的ScrollY的距离时就显示一下Header
    public static final float SHOW_A_LITTLE_HEADER_WHEN_FLING_TOP = Utility.dip2px(20f);

    private int headPosition = 1;

    /**
     * Raw screen Y of the last touch event used for drag deltas; -1 means no reference point is
     * held yet.
     */
    private int mLastY = -1;

    //是否允许垂直滑动
    private boolean mIsCanScrollVertically = true;

    /**
     * Asked to reloadData() each time the holder at adapter position 0 is attached to the window.
     */
    private HeaderBindDelegate headerBindDelegate;

    /**
     * Notified only when a release opens a header that was closed, not when an open header snaps
     * back.
     */
    private OnHeaderOpenListener l;

    //是否有支持该能力的设备
    private boolean isHaveDeviceWithAbility;

    public HeaderRecyclerView(Context context) {
        this(context, null);
    }

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Runs from the constructor, so a header exists before any adapter or touch event arrives.
     */
    private void init() {
        setHeaderView(null);
        Log.d(getClass().getName(), "fortest NORMAL_HEADER_TYPE(init) --- " + NORMAL_HEADER_TYPE);
    }

    /**
     * Null selects a default NormalHeader. The header holder wraps getContainer() when the holder
     * is created, so call this before setting the adapter. Touch handling switches to the new
     * header at once.
     */
    public void setHeaderView(IRecyclerHeader refreshHeader) {
        if (refreshHeader == null) {
            mNormalHeader = new NormalHeader(mContext);
        } else {
            mNormalHeader = refreshHeader;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Every adapter is wrapped, so getAdapter() returns the wrapper, or null once cleared;
        // onTouchEvent casts to AdapterWrapper and depends on this.
        AdapterWrapper adapterWrapper = adapter == null ? null : new AdapterWrapper(adapter);
        super.setAdapter(adapterWrapper);
    }

    /**
     * Maps wrapper position 0 to the header and positions 1..n to inner positions 0..n-1. For
     * example, with 3 inner items getItemCount() is 4 and wrapper position 2 binds inner item 1.
     */
    private class AdapterWrapper extends Adapter {

        Adapter adapter;

        /**
         * Hands the inner adapter's change notices on to this view, each shifted past the header.
         */
        private final AdapterDataObserver mInnerObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            // Only the start and end positions are forwarded, each moved up by one to skip the
            // header.
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        };

        public AdapterWrapper(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The header type gets a SimpleViewHolder around the header's container, and that marker
         * class is how the later callbacks tell the header apart; every other type is created by
         * the inner adapter.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == NORMAL_HEADER_TYPE ?
                    new SimpleViewHolder(mNormalHeader.getContainer()) :
                    adapter.onCreateViewHolder(parent, viewType);
        }

        /**
         * The header row is not bound. Other rows are bound only if the shifted index is still
         * inside the inner adapter's count.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position == 0) { // do nothing
            } else {
                int adjPosition = position - 1;
                if (adjPosition < adapter.getItemCount()) {
                    adapter.onBindViewHolder(holder, adjPosition);
                }
            }
        }

        /**
         * With no inner adapter the count is 0, so the header row is not shown either; an empty
         * inner adapter gives 1, the header alone.
         */
        @Override
        public int getItemCount() {
            return adapter == null ? 0 : adapter.getItemCount() + 1;
        }

        /**
         * Used by onTouchEvent to treat a list that holds only the header as empty.
         */
        public int getItemCountExcludeHeader() {
            return adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // 头部
            if (isRefreshHeader(position)) {
                type = NORMAL_HEADER_TYPE;
            } else {
                // Undoes the header shift before asking the inner adapter, so inner position 0 is
                // wrapper position 1.
                type = adapter.getItemViewType(position - 1);
            }
            return type;
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            // Header holders are filtered out here and in the recycle callbacks below, because the
            // inner adapter did not create them.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            // Reports false for the header holder without consulting the inner adapter.
            return !(holder instanceof SimpleViewHolder) && adapter.onFailedToRecycleView(holder);
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // Mirrors registerAdapterDataObserver so the inner adapter stops feeding
            // mInnerObserver once the view lets go of the wrapper.
            super.unregisterAdapterDataObserver(observer);
            adapter.unregisterAdapterDataObserver(mInnerObserver);
        }

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // The inner adapter's change notifications reach this view through mInnerObserver,
            // shifted past the header.
            super.registerAdapterDataObserver(observer);
            adapter.registerAdapterDataObserver(mInnerObserver);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
            // The layout manager is read when the adapter attaches, so it must be set before
            // setAdapter for the span lookup to be installed.
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridManager = ((GridLayoutManager) manager);
                // Replaces any span lookup already on the grid: header rows take the full span
                // count and all other rows take one span.
                gridManager
                        .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return (isRefreshHeader(position)
                                        || isOtherHeader(position)) ? gridManager
                                        .getSpanCount()
                                        : 1;
                            }
                        });
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            // The header's holder is this wrapper's own, so the inner adapter never sees it.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }

            if (holder.getAdapterPosition() == 0) {
                //只有当holder的position等于0的时候，我们才去通知headerbinddelegate让它刷新一下状态
                if (null != headerBindDelegate) {
                    headerBindDelegate.reloadData();
                }
            }
        }

        class SimpleViewHolder extends ViewHolder {
            public SimpleViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Always false, so in a grid only position 0 fills a whole row.
         */
        public boolean isOtherHeader(int position) {
            return false;
        }

        public boolean isRefreshHeader(int position) {
            return position == 0;
        }
    }

    public void setRefresh(boolean b) {
        mNormalHeader.setRefreshing(b);
    }

    /**
     * Null-safe, unlike setRefresh, which calls straight into the header.
     */
    public boolean isRefreshing() {
        return null != mNormalHeader && mNormalHeader.getIsRefreshing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Seeds the reference point when a gesture's first event here is not ACTION_DOWN, for
        // example after a reset.
        if (mLastY == -1) {
            mLastY = (int) e.getRawY();
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // 列表没有内容就不需要执行开关动画
                if (getAdapter() == null || ((AdapterWrapper) getAdapter()).getItemCountExcludeHeader() == 0) {
                    return false;
                }

                // 如果说子View不能滑动，那么就别handle了
                if (!mIsCanScrollVertically) {
                    return false;
                }

                mLastY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                boolean isTop = isScrollToTop();

                // Dragging is tracked at the top of the list, or while less than the 20dp
                // threshold of header is showing.
                if (isTop || mNormalHeader.getVisibleHeight() < SHOW_A_LITTLE_HEADER_WHEN_FLING_TOP) {
                    int deltaY = (int) (e.getRawY() - mLastY);

                    // Only downward moves are halved, with integer division: a 5px pull moves the
                    // header 2px, and a 1px pull gives 0, so mLastY is kept and small moves add up
                    // until they count.
                    if (deltaY > 0)
                        deltaY = (int)((float)deltaY)/2;// 阻尼效果

                    // 只有现在的移动距离大于0 才可以继续移动 防抖
                    if (Math.abs(deltaY) > 0) {
                        mLastY = (int) e.getRawY();//记录上次移动的位置

                        //有支持该能力的设备时才移动头部
                        if(isHaveDeviceWithAbility)
                            mNormalHeader.onMove(deltaY);//列表移动
                    }
                } else {
                    // Away from the top the reference just follows the finger, so a later pull
                    // starts from zero instead of jumping.
                    mLastY = (int) e.getRawY();
                }

                break;
            // UP, CANCEL and any other action end the drag here. Past the release point a closed
            // header opens and the listener is told, while an open one goes back to its original
            // location. Otherwise the header closes unless it is refreshing.
            default:
                mLastY = -1; // reset
                if (mNormalHeader.isCanReleaseToOpenHeader()) {
                    if (!mNormalHeader.getIsHeaderOpen()) {
                        mNormalHeader.onHeaderOpen();

                        if (null != l) {
                            l.onHeaderOpen();
                        }
                    } else {
                        mNormalHeader.moveToOriginalLocation();
                    }
                } else {
                    if (!mNormalHeader.getIsRefreshing())
                        mNormalHeader.closeWithAnim();
                }
                break;
        }
        // Every event not turned down at ACTION_DOWN still reaches RecyclerView, so normal
        // scrolling carries on beside the header drag.
        return super.onTouchEvent(e);
    }

    /**
     * Any layout manager other than LinearLayoutManager or a subclass such as GridLayoutManager
     * counts as at the top. A first visible position of 0 (the header) or -1 (nothing laid out)
     * also counts as the top.
     */
    private boolean isScrollToTop() {
        boolean isTop = true;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;

            int firstItemPosition = linearManager.findFirstVisibleItemPosition();
            // 判断是否滚动到顶部
            if (firstItemPosition > 0) {
                isTop = false;
            }
        }

        return isTop;
    }

    public void closeHeaderWithAnim() {
        mNormalHeader.closeWithAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The delegate is only read when the header holder attaches, so setting it later takes effect
     * the next time the header appears.
     */
    public void setHeaderBindDelegate(HeaderBindDelegate headerBindDelegate) {
        this.headerBindDelegate = headerBindDelegate;
    }

    public interface HeaderBindDelegate {
        void reloadData();
    }

    public interface OnHeaderOpenListener {
        void onHeaderOpen();
    }

    public void setOnHeaderOpenListener(OnHeaderOpenListener l) {
        this.l = l;
    }

    public IRecyclerHeader getNormalHeader() {
        return mNormalHeader;
    }

    public boolean isHaveDeviceWithAbility() {
        return isHaveDeviceWithAbility;
    }

    /**
     * Only gates header movement during a drag; the release logic in onTouchEvent still runs when
     * this is false.
     */
    public void setHaveDeviceWithAbility(boolean haveDeviceWithAbility) {
        isHaveDeviceWithAbility = haveDeviceWithAbility;
    }

    /**
     * When false, onTouchEvent turns down each new gesture at ACTION_DOWN.
     */
    public void setIsCanScrollVertically(boolean isCanScrollVertically) {
        this.mIsCanScrollVertically = isCanScrollVertically;
    }
}
