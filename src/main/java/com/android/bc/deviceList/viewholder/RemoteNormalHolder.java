/*
 * Binds a RemoteNormalItem's text, colour, check mark and divider. A tap on the row may check the
 * item and is then reported to the listener the adapter set.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteNormalItem;

/**
 * A text row with a check mark. A tap on a pickable row checks it; every tap reports the item's
 * index as tag with its checked state.
 */
public class RemoteNormalHolder extends RemoteViewHolder<RemoteNormalItem> {
    private final TextView mTvText;
    private final View mImCheck;
    private final View mVLine;

    public RemoteNormalHolder(View itemView) {
        super(itemView);
        mTvText = (TextView) itemView.findViewById(R.id.tv_remote_normal);
        mImCheck = itemView.findViewById(R.id.im_remote_normal_check);
        mVLine = itemView.findViewById(R.id.v_remote_normal_line);
    }

    @Override
    public void bindViewData(final RemoteNormalItem data) {
        mTvText.setText(data.getText());
        mTvText.setTextColor(data.getTextColor());
        // INVISIBLE keeps the mark's space, so the text does not shift when it is checked.
        mImCheck.setVisibility(data.isChecked() ? View.VISIBLE : View.INVISIBLE);
        mVLine.setBackgroundResource(data.isBottomLineFill() ? R.drawable.shadow_shape
                : R.drawable.shape_line_remote);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap here only ever checks an item; nothing in this holder unchecks one. A row
                // that is not pickable reports its checked state unchanged.
                if (data.isSupportPick()) {
                    data.setChecked(true);
                    mImCheck.setVisibility(View.VISIBLE);
                }
                if (mListener != null) {
                    // The index goes as a string, for example index 3 becomes "3".
                    mListener.onItemEvent(data.getIndex() + "", data.isChecked(), null);
                }
            }
        });
    }
}
