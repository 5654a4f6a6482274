/*
 * Binds a RemoteSubItem as a row with a title, right-hand text and a divider whose drawable
 * follows the item's fill flag. When the inherited mListener is set, a row click reports the
 * item's tag with false as the second argument.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteSubItem;

public class RemoteSubHolder extends RemoteViewHolder<RemoteSubItem> {

    private final TextView mTvRemoteSub;
    private final TextView mTvSubRight;
    private final View mVRemoteSubLine;

    public RemoteSubHolder(final View itemView) {
        super(itemView);
        mTvRemoteSub = (TextView) itemView.findViewById(R.id.tv_remote_sub);
        mTvSubRight = (TextView) itemView.findViewById(R.id.tv_sub_right);
        mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
    }


    @Override
    public void bindViewData(final RemoteSubItem data) {
        mVRemoteSubLine.setBackgroundResource(
                data.isBottomLineFill() ? R.drawable.shadow_shape
                        : R.drawable.shape_line_remote);
        mTvRemoteSub.setText(data.getTitle());
        mTvSubRight.setText(data.getRightText());
        if (mListener != null) {
            // A new anonymous listener is created on each bind and captures that bind's item,
            // replacing the one set for the previous item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mListener.onItemEvent(data.getTag(), false, null);
                }
            });
        }
    }
}
