/*
 * Binds a RemoteButtonItem's text, gravity and colour, and reports a tap on the row to the
 * listener the adapter set.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteButtonItem;

/**
 * A text button row (restore, reboot, manual input); a tap reports the button's text as tag.
 */
public class RedButtonHolder extends RemoteViewHolder<RemoteButtonItem> {
    private final TextView mTvButton;

    public RedButtonHolder(View itemView) {
        super(itemView);
        mTvButton = (TextView) itemView.findViewById(R.id.tv_red_button);
    }

    @Override
    public void bindViewData(final RemoteButtonItem data) {
        mTvButton.setText(data.getText());
        mTvButton.setGravity(data.getGravity());
        mTvButton.setTextColor(data.getColor());
        // The whole row takes the tap, not just the text, and a new listener is set on each bind
        // for the current item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The tag is the displayed text, always with false, so the receiver must match
                    // on the exact text.
                    mListener.onItemEvent(data.getText(), false, null);
                }
            }
        });
    }
}
