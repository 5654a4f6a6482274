/*
 * Binds a list of channels to a RecyclerView of name buttons and keeps one selected index, set at
 * construction and changed only by taps. A tap on any row other than the selected one moves the
 * index and rebinds every row, so the old mark clears and the new one shows. It then passes the
 * tapped channel to the delegate. An item decoration that puts a fixed gap to the left of each
 * button is built here and exposed for the page to attach.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;

import java.util.ArrayList;

/**
 * Horizontal row of the device's channels on the settings page. The selected channel is marked;
 * tapping another one selects it and tells the delegate, which reloads the page for it.
 */
public class RemoteSettingChannelAdapter extends RecyclerView.Adapter<RemoteSettingChannelAdapter.ChannelHolder> {

    public interface ChannelListDelegate {
        void selectChannel(Channel channel);
    }

    /** Space between the channel buttons, added by the page to its recycler view. */
    public final RecyclerView.ItemDecoration mSpaceItemDecoration;

    private final ArrayList<Channel> mChannelList;
    private final ChannelListDelegate mDelegate;
    private int mSelectedIndex;

    public RemoteSettingChannelAdapter(ArrayList<Channel> channelList, ChannelListDelegate delegate,
                                       int selectedIndex, Context context) {
        mChannelList = channelList;
        mDelegate = delegate;
        mSelectedIndex = selectedIndex;
        // The gap is 8 dp in pixels: at density 2.0 it is 16 px, and at density 1.5 the cast turns
        // 12.0 into 12.
        final int space = (int) (8 * context.getResources().getDisplayMetrics().density);
        mSpaceItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the gap on its left, the first one included, and no other side
                // gets any space.
                outRect.left = space;
            }
        };
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_setting_channel_item, parent, false);
        return new ChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChannelHolder holder, int position) {
        Channel channel = mChannelList.get(position);
        holder.mNameTv.setText(channel.getChannelName());
        // Only the row at mSelectedIndex is marked as selected; every rebind of any other row
        // clears the mark.
        holder.mNameTv.setSelected(position == mSelectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not taken from the bind, because the
                // bound position can be stale after the list changes. NO_POSITION, which comes
                // while a layout change is pending, is ignored.
                int index = holder.getAdapterPosition();
                // A tap on the channel already selected does nothing, so the delegate is not asked
                // to reload the same channel.
                if (index == RecyclerView.NO_POSITION || index == mSelectedIndex) {
                    return;
                }
                mSelectedIndex = index;
                // Every row is rebound because both the old and the new selected row must change
                // their look.
                notifyDataSetChanged();
                if (mDelegate != null) {
                    mDelegate.selectChannel(mChannelList.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so onBindViewHolder is never asked to read from it.
        return mChannelList == null ? 0 : mChannelList.size();
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView mNameTv;

        ChannelHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.remote_setting_channel_name);
        }
    }
}
