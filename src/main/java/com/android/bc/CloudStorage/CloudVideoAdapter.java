/*
 * Feeds a grid of cloud video cells, followed by an optional full-width footer that pages in more
 * videos. The owner passes the list through setModel and drives the footer with setFooterLoadState
 * and stopLoading. While the list scrolls, bindFooter asks the LoadMoreListener for the next page
 * whenever a footer offering more is bound. Edit mode and mSelectedList are shared state: a tap
 * toggles a position, and each change is reported through notifySelectionChanged. Footer spanning
 * and first-visible reports only work when the RecyclerView uses a GridLayoutManager, and cover
 * height assumes two columns.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud video grid: a cell per video (cover, name, device, size, download button) and a
 * footer that loads the next page when it comes into sight. In edit mode a tap selects a cell
 * instead of playing it.
 */
public class CloudVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType gives TYPE_FOOTER to any position at or past the end of mList, and
     * TYPE_VIDEO to the rest.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * A cover shows a flat colour while it loads, when its URL is empty, and when loading fails;
     * loaded covers are cached in memory and on disk.
     */
    private static final DisplayImageOptions COVER_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.black_level_5_e1e1e1)
            .showImageForEmptyUri(R.color.black_level_5_e1e1e1)
            .showImageOnFail(R.color.black_level_5_e1e1e1)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * MORE lets the footer fetch another page, LOADING is reported by getIsLoadingMore, and
     * NO_MORE shows the no-more-data text; the footer starts as NO_MORE.
     */
    public enum FOOTER_STATE {
        MORE, LOADING, NO_MORE
    }

    /**
     * Room the list leaves at its sides, so each cell's width (and its 16:9 cover) can be known
     * before layout.
     */
    public int listHorizonMargin;

    private final Context mContext;
    /**
     * A list shorter than this never starts a load-more by itself, so a first page that is not
     * full stays as it is.
     */
    private final int mPageSize;
    /**
     * Held as passed to setModel, so the positions in mSelectedList index straight into it.
     */
    private List<CloudVideoItemData> mList = new ArrayList<>();
    /**
     * Positions of the selected videos in the order they were picked, without duplicates;
     * getSelectedList hands out this same list.
     */
    private final List<Integer> mSelectedList = new ArrayList<>();
    private boolean mIsInEditMode;
    /**
     * Hidden until the owner says otherwise; isFooterShown also hides it while mList is empty.
     */
    private boolean mIsHideFooter = true;
    private FOOTER_STATE mFooterState = FOOTER_STATE.NO_MORE;
    private SpaceItemDecoration mSpaceItemDecoration;
    /**
     * Starts at -1, so the first scroll that finds a visible item reports it.
     */
    private int mFirstVisibleIndex = -1;
    /**
     * Set after a failed load so that rebinding the footer does not retry at once; a vertical
     * scroll or setFooterLoadState clears it.
     */
    private boolean mIsLoadMoreDeferred;

    private OnItemClickPlayListener mOnItemClickPlayListener;
    private OnDownloadClickListener mOnDownloadClickListener;
    private LoadMoreListener mLoadMoreListener;
    private FirstVisibleItemChangedListener mFirstVisibleItemChangedListener;
    private OnEditModeChangeListener mOnEditModeChangeListener;
    private OnSelectModeChangeListener mOnSelectModeChangeListener;
    private OnSelectedItemChangeListener mOnSelectedItemChangeListener;

    /**
     * position is the holder's adapter position at click time, an index into the current model.
     */
    public interface OnItemClickPlayListener {
        void onItemClickPlay(View view, int position);
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(int position);
    }

    /**
     * Returns whether a load was started; only then does the footer show loading.
     */
    public interface LoadMoreListener {
        boolean onLoadMore();
    }

    public interface FirstVisibleItemChangedListener {
        void onFirstVisibleItemChanged(int firstVisibleIndex);
    }

    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean isInEditMode);
    }

    /**
     * Told when selecting starts or ends, so the owner can show the actions on the selection.
     */
    public interface OnSelectModeChangeListener {
        void onSelectModeChange(boolean isInSelectMode);
    }

    /**
     * selectedList is the adapter's own list; isAllSelected is false whenever the model is empty.
     */
    public interface OnSelectedItemChangeListener {
        void onSelectedItemChange(List<Integer> selectedList, boolean isAllSelected);
    }

    public CloudVideoAdapter(Context context, int pageSize) {
        mContext = context;
        mPageSize = pageSize;
    }

    /**
     * Even gaps between the cells of a grid and at its outer sides.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;
        private final int mSpanCount;

        public SpaceItemDecoration(int space, int spanCount) {
            mSpace = space;
            mSpanCount = spanCount;
        }

        public int getSpace() {
            return mSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Views being removed can report a negative position; these views and the footer get
            // no offsets.
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (position < 0 || adapter == null || adapter.getItemViewType(position) == TYPE_FOOTER) {
                return;
            }
            // The column comes straight from the position, because every video spans one cell and
            // the footer comes last. With space 12 and 2 columns, column 0 gets left 12 and right
            // 6, and column 1 gets left 6 and right 12, so every gap is 12 wide.
            int column = position % mSpanCount;
            outRect.left = mSpace - column * mSpace / mSpanCount;
            outRect.right = (column + 1) * mSpace / mSpanCount;
            outRect.top = position < mSpanCount ? mSpace : 0;
            outRect.bottom = mSpace;
        }
    }

    public void setSpaceItemDecoration(SpaceItemDecoration spaceItemDecoration) {
        mSpaceItemDecoration = spaceItemDecoration;
    }

    /**
     * The views are not rebound here; they change on the next notify, for example from
     * setFooterLoadState. A null list becomes an empty one.
     */
    public void setModel(List<CloudVideoItemData> list) {
        mList = list == null ? new ArrayList<CloudVideoItemData>() : list;
        // A new model may be shorter, so selections past its end are dropped.
        for (int i = mSelectedList.size() - 1; i >= 0; i--) {
            if (mSelectedList.get(i) >= mList.size()) {
                mSelectedList.remove(i);
            }
        }
        notifySelectionChanged();
    }

    public void setIsHideFooter(boolean isHideFooter) {
        mIsHideFooter = isHideFooter;
        notifyDataSetChanged();
    }

    /**
     * Clears the deferral, so a footer that offers MORE loads again the next time it is bound.
     */
    public void setFooterLoadState(FOOTER_STATE state) {
        mFooterState = state;
        mIsLoadMoreDeferred = false;
        notifyDataSetChanged();
    }

    public boolean getIsLoadingMore() {
        return mFooterState == FOOTER_STATE.LOADING;
    }

    /**
     * Ends a load-more without new data; after a failure the footer offers more again, so the
     * next time it shows it retries.
     */
    public void stopLoading(boolean isSucceed) {
        mFooterState = isSucceed ? FOOTER_STATE.NO_MORE : FOOTER_STATE.MORE;
        // Without this flag, the rebind caused by notifyDataSetChanged below would start the
        // failed load again right away.
        mIsLoadMoreDeferred = !isSucceed;
        notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    /**
     * Entering or leaving edit mode clears the selection.
     */
    public void setIsInEditMode(boolean isInEditMode) {
        // Listeners only hear about real changes; setting the same mode again does nothing.
        if (mIsInEditMode == isInEditMode) {
            return;
        }
        mIsInEditMode = isInEditMode;
        mSelectedList.clear();
        notifyDataSetChanged();
        if (mOnEditModeChangeListener != null) {
            mOnEditModeChangeListener.onEditModeChange(isInEditMode);
        }
        if (mOnSelectModeChangeListener != null) {
            // Select mode is tied to edit mode here: it starts and ends with it.
            mOnSelectModeChangeListener.onSelectModeChange(isInEditMode);
        }
        notifySelectionChanged();
    }

    public List<Integer> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Selects every video, or clears the selection when all are selected already.
     */
    public void selectOrCancelAll() {
        // Read before clearing, because clearing would make it false. With 3 videos all selected,
        // the result is an empty selection; with 2 of 3 selected, the result is [0, 1, 2].
        boolean isAllSelected = isAllSelected();
        mSelectedList.clear();
        if (!isAllSelected) {
            for (int i = 0; i < mList.size(); i++) {
                mSelectedList.add(i);
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    private boolean isAllSelected() {
        // Relies on mSelectedList having no duplicates, which toggleSelection ensures; an empty
        // model never counts as all selected.
        return !mList.isEmpty() && mSelectedList.size() == mList.size();
    }

    private void toggleSelection(int position) {
        if (mSelectedList.contains(position)) {
            // Removes by value. With [5, 2], toggling 2 leaves [5], while remove(2) as an int
            // would ask for index 2 and fail.
            mSelectedList.remove(Integer.valueOf(position));
        } else {
            mSelectedList.add(position);
        }
        // Only the toggled cell is rebound, so its select mark updates without redrawing the grid.
        notifyItemChanged(position);
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (mOnSelectedItemChangeListener != null) {
            mOnSelectedItemChangeListener.onSelectedItemChange(mSelectedList, isAllSelected());
        }
    }

    private boolean isFooterShown() {
        return !mIsHideFooter && !mList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mList.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mList.size() ? TYPE_FOOTER : TYPE_VIDEO;
    }

    /**
     * The footer spans the whole row, and the first visible video is reported as the list
     * scrolls.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Any other layout manager gets neither the full-width footer nor first-visible reports.
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer takes a whole row, so it sits alone under the last row of videos.
                return getItemViewType(position) == TYPE_FOOTER ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Any vertical movement counts as the user moving on, so the next footer bind may
                // retry a failed load.
                if (dy != 0) {
                    mIsLoadMoreDeferred = false;
                }
                // Reported only when the value changes, not on every scroll event.
                int first = gridLayoutManager.findFirstVisibleItemPosition();
                if (first != mFirstVisibleIndex) {
                    mFirstVisibleIndex = first;
                    if (mFirstVisibleItemChangedListener != null) {
                        mFirstVisibleItemChangedListener.onFirstVisibleItemChanged(first);
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.cloud_video_footer, parent, false));
        }
        return new VideoHolder(inflater.inflate(R.layout.cloud_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
            return;
        }
        final VideoHolder videoHolder = (VideoHolder) holder;
        CloudVideoItemData data = mList.get(position);
        videoHolder.name.setText(data.fileName);
        videoHolder.deviceName.setText(data.deviceName);
        videoHolder.size.setText(Formatter.formatFileSize(mContext, data.size));
        ViewGroup.LayoutParams coverParams = videoHolder.cover.getLayoutParams();
        // Covers are 16:9 of the computed cell width, so the cell height is known before the image
        // arrives.
        coverParams.height = getCellWidth() * 9 / 16;
        videoHolder.cover.setLayoutParams(coverParams);
        ImageLoader.getInstance().displayImage(data.coverUrl, videoHolder.cover, COVER_OPTION);

        // Edit mode swaps the download button for the select mark, which shows whether this
        // position is selected.
        videoHolder.download.setVisibility(mIsInEditMode ? View.GONE : View.VISIBLE);
        videoHolder.select.setVisibility(mIsInEditMode ? View.VISIBLE : View.GONE);
        videoHolder.select.setSelected(mSelectedList.contains(position));
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and not taken from the bind, because cells
                // can shift after binding; NO_POSITION means the holder is detached or waiting for
                // layout.
                int index = videoHolder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mIsInEditMode) {
                    // In edit mode a tap only toggles the selection and never starts playback.
                    toggleSelection(index);
                } else if (mOnItemClickPlayListener != null) {
                    mOnItemClickPlayListener.onItemClickPlay(v, index);
                }
            }
        });
        videoHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = videoHolder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && mOnDownloadClickListener != null) {
                    mOnDownloadClickListener.onDownloadClick(index);
                }
            }
        });
    }

    /**
     * A footer offering more starts the next page as soon as it is bound, that is, when the list
     * end comes into sight (after a failure, only once the list has scrolled); it is posted
     * because the adapter may not change while binding.
     */
    private void bindFooter(final FooterHolder holder) {
        holder.progress.setVisibility(mFooterState == FOOTER_STATE.LOADING ? View.VISIBLE : View.GONE);
        // MORE and LOADING both show the loading text; the spinner only shows while LOADING.
        holder.text.setText(mFooterState == FOOTER_STATE.NO_MORE ? R.string.common_refresh_no_more_data
                : R.string.common_loading_info);
        // Requires a full page, so with a page size of 20 a list of 15 never fetches by itself.
        // Edit mode and a deferred retry also block the load.
        if (mFooterState == FOOTER_STATE.MORE && mList.size() >= mPageSize && !mIsInEditMode && !mIsLoadMoreDeferred) {
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again when the post runs, since it may have changed
                    // meanwhile; if the listener returns false, the footer stays MORE.
                    if (mFooterState == FOOTER_STATE.MORE && mLoadMoreListener != null && mLoadMoreListener.onLoadMore()) {
                        setFooterLoadState(FOOTER_STATE.LOADING);
                    }
                }
            });
        }
    }

    /**
     * Subtracts the list margins and one decoration space from the screen width, halves the rest
     * for two columns, and clamps at 0. With a width of 1080, margin 24 and space 12: (1080 - 24 -
     * 12) / 2 = 522, so the cover is 522 * 9 / 16 = 293 high.
     */
    private int getCellWidth() {
        int space = mSpaceItemDecoration == null ? 0 : mSpaceItemDecoration.getSpace();
        int width = mContext.getResources().getDisplayMetrics().widthPixels - listHorizonMargin - space;
        return Math.max(width / 2, 0);
    }

    public void setOnItemClickPlayListener(OnItemClickPlayListener listener) {
        mOnItemClickPlayListener = listener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        mOnDownloadClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setFirstVisibleItemChangedListener(FirstVisibleItemChangedListener listener) {
        mFirstVisibleItemChangedListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        mOnEditModeChangeListener = listener;
    }

    public void setOnSelectModeChangeListener(OnSelectModeChangeListener listener) {
        mOnSelectModeChangeListener = listener;
    }

    public void setOnSelectedItemChangeListener(OnSelectedItemChangeListener listener) {
        mOnSelectedItemChangeListener = listener;
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView deviceName;
        final TextView size;
        final ImageView download;
        final ImageView select;

        VideoHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.video_cover);
            name = (TextView) itemView.findViewById(R.id.video_name);
            deviceName = (TextView) itemView.findViewById(R.id.video_device_name);
            size = (TextView) itemView.findViewById(R.id.video_size);
            download = (ImageView) itemView.findViewById(R.id.video_download);
            select = (ImageView) itemView.findViewById(R.id.video_select);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ProgressBar progress;

        FooterHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.footer_text);
            progress = (ProgressBar) itemView.findViewById(R.id.footer_progress);
        }
    }
}
