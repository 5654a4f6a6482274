package com.android.bc.deviceList;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.AbsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of Viewable items. Each item's layout is its view type, and the holder for
 * an inflated view comes from the first item that claims that layout.
 */
public class BCRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BCRecyclerAdapter";

    private final List<Viewable> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public BCRecyclerAdapter(List<? extends Viewable> data) {
        if (data != null) {
            mData.addAll(data);
        }
    }

    /**
     * Replaces every item; null empties the list.
     */
    public void loadData(List<? extends Viewable> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<Viewable> getData() {
        return mData;
    }

    /**
     * Replaces one item and rebinds its row. An index outside the list is ignored.
     */
    public void setItem(int index, Viewable item) {
        if (index < 0 || index >= mData.size()) {
            Log.e(TAG, "setItem: index out of range " + index);
            return;
        }
        mData.set(index, item);
        notifyItemChanged(index);
    }

    /**
     * Replaces one item and refreshes only the part of its row that the payload names.
     */
    public void setItem(int index, Viewable item, Payload payload) {
        if (index < 0 || index >= mData.size()) {
            Log.e(TAG, "setItem: index out of range " + index);
            payload.recycleUnchecked();
            return;
        }
        mData.set(index, item);
        notifyItemChanged(index, payload);
    }

    public void addItem(Viewable item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * Position of an item in the RecyclerView; a list that puts rows before the items shifts it.
     */
    protected int toAdapterPosition(int index) {
        return index;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).layoutID();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (Viewable item : mData) {
            RecyclerView.ViewHolder holder = item.ObtainViewHolderIfMatch(viewType, view);
            if (holder != null) {
                return holder;
            }
        }
        throw new IllegalStateException("No item makes a holder for layout " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        bind(holder, position);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        int index = position - toAdapterPosition(0);
                        if (index >= 0 && index < mData.size()) {
                            mOnItemClickListener.onItemClick(v, index);
                        }
                    }
                }
            });
        }
    }

    /**
     * Payloads set by setItem refresh part of the row; without one the whole row is bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        for (Object payload : payloads) {
            if (payload instanceof Payload) {
                bind(holder, position, (Payload) payload);
            } else {
                onBindViewHolder(holder, position);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void bind(RecyclerView.ViewHolder holder, int position) {
        ((AbsViewHolder<Viewable>) holder).bindViewData(mData.get(position));
    }

    @SuppressWarnings("unchecked")
    protected void bind(RecyclerView.ViewHolder holder, int position, Payload payload) {
        ((AbsViewHolder<Viewable>) holder).bindViewData(mData.get(position), payload);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int index);
    }
}
