package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Holder of one Viewable row. bindViewData(data) binds the whole row; the Payload overload
 * refreshes only the part the payload names.
 */
public abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder {
    /**
     * Snapshots are rewritten under the same path, so they are never cached; a missing file shows
     * the empty colour instead of a recycled row's old picture.
     */
    protected static final DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .showImageOnFail(R.color.devicelist_snapshot_empty)
            .showImageForEmptyUri(R.color.devicelist_snapshot_empty)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    protected final View mItemView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public AbsViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }

    /**
     * Finds a view of the row once and keeps it for later binds.
     */
    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public abstract void bindViewData(T data);

    public abstract void bindViewData(T data, Payload payload);
}
