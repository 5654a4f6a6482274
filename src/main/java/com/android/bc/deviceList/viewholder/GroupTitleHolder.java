/*
 * Binds a GroupTitleItem's title, gravity and optional refresh button. A refresh tap is reported
 * to the listener the adapter set.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.GroupTitleItem;

/**
 * Group title; its refresh button reports the title as tag with the value true.
 */
public class GroupTitleHolder extends RemoteViewHolder<GroupTitleItem> {
    private final TextView mTvTitle;
    private final View mImRefresh;

    public GroupTitleHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_group_title);
        mImRefresh = itemView.findViewById(R.id.im_group_refresh);
    }

    @Override
    public void bindViewData(final GroupTitleItem data) {
        mTvTitle.setText(data.getTitle());
        mTvTitle.setGravity(data.getGravity());
        mImRefresh.setVisibility(data.isShowRefresh() ? View.VISIBLE : View.GONE);
        // A new listener is made on each bind so that it reports the title of the current item.
        // mListener is read at click time, so a listener set after the bind still gets the event.
        mImRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The title is the only tag, so two groups with the same title cannot be told
                    // apart.
                    mListener.onItemEvent(data.getTitle(), true, null);
                }
            }
        });
    }
}
