package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.Payload;

/**
 * Holder of a settings row. Its taps go to the list's item event listener, which the adapter sets
 * before each bind; settings rows have no partial refresh, so a payload rebinds the row.
 */
public abstract class RemoteViewHolder<T> extends AbsViewHolder<T> {
    protected BCRemoteRecyclerAdapter.OnItemEventListener mListener;

    public RemoteViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemEventListener(BCRemoteRecyclerAdapter.OnItemEventListener listener) {
        mListener = listener;
    }

    @Override
    public void bindViewData(T data, Payload payload) {
        bindViewData(data);
    }
}
