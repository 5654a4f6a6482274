package com.android.bc.deviceList;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;

import java.util.List;

/**
 * Adapter of a settings page: its rows report taps and toggles by the item's tag to one listener.
 */
public class BCRemoteRecyclerAdapter extends BCRecyclerAdapter {
    private OnItemEventListener mOnItemEventListener;

    public BCRemoteRecyclerAdapter(List<? extends Viewable> data) {
        super(data);
    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        mOnItemEventListener = listener;
        notifyDataSetChanged();
    }

    /**
     * The listener is handed over before the bind, since rows wire their clicks only when one is
     * set.
     */
    @Override
    protected void bind(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RemoteViewHolder) {
            ((RemoteViewHolder<?>) holder).setOnItemEventListener(mOnItemEventListener);
        }
        super.bind(holder, position);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, int position, Payload payload) {
        if (holder instanceof RemoteViewHolder) {
            ((RemoteViewHolder<?>) holder).setOnItemEventListener(mOnItemEventListener);
        }
        super.bind(holder, position, payload);
    }

    public interface OnItemEventListener {
        /**
         * @param tag   the item's tag
         * @param value the new state of a toggle, or the row's flag for other rows
         * @param data  extra values of the row, may be null
         */
        void onItemEvent(String tag, boolean value, Bundle data);
    }
}
