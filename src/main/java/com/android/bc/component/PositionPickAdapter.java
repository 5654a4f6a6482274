/*
 * Binds a list of names to rows inflated from one layout. setModel swaps in the names, highlighted
 * index and loading indexes together, and each bind reads all three to set the row's text, its
 * selected and enabled states, its loading view and its click handler. A click reports the row's
 * current adapter position.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of saved PTZ positions (presets) under the direction pad. One item can be highlighted
 * as where the camera is; items still being saved show as loading and can't be picked.
 */
public class PositionPickAdapter extends RecyclerView.Adapter<PositionPickAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    private final LayoutInflater mInflater;
    /**
     * setModel replaces this with the caller's list, so later changes to that list show on the
     * next refresh. A null list counts as no rows.
     */
    private List<String> mPositionNames = new ArrayList<>();
    private List<Integer> mLoadingIndexes = new ArrayList<>();
    /**
     * -1 means no item is highlighted.
     */
    private int mSelectedIndex = -1;
    private OnItemClickListener mOnItemClickListener;

    public PositionPickAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Does not refresh the list; the caller notifies.
     */
    public void setModel(List<String> positionNames, int selectedIndex, List<Integer> loadingIndexes) {
        mPositionNames = positionNames;
        mSelectedIndex = selectedIndex;
        mLoadingIndexes = loadingIndexes;
    }

    public void setSelectedPosition(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * False for -1, and for an index left past the end after the list shrinks, e.g. index 5 with 3
     * names.
     */
    public boolean getIsHasSelectedPosition() {
        return mSelectedIndex >= 0 && mSelectedIndex < getItemCount();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.position_pick_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null loading list means no row is loading.
        boolean isLoading = mLoadingIndexes != null && mLoadingIndexes.contains(position);
        holder.name.setText(mPositionNames.get(position));
        holder.name.setSelected(position == mSelectedIndex);
        holder.name.setEnabled(!isLoading);
        holder.loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // A loading row gets a null listener, so a tap on it does nothing. Other rows read
        // mOnItemClickListener when tapped, so a listener set after binding still hears the click.
        holder.itemView.setOnClickListener(isLoading ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The adapter position, not the bound one, which can be stale after rows move.
                    // It can be -1 (NO_POSITION) while a change is pending.
                    mOnItemClickListener.onItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPositionNames == null ? 0 : mPositionNames.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        View loading;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.position_name);
            loading = itemView.findViewById(R.id.position_loading);
        }
    }
}
