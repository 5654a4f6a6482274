/*
 * Binds an IconItem into a list row. Each of the three optional icons is shown only when its
 * resource id is nonzero. The divider drawable follows the item's fill flag. The bound item is
 * kept so that a row click reports the tag of the most recent bind to the inherited mListener.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.IconItem;

public class IconItemHolder extends RemoteViewHolder<IconItem>
        implements View.OnClickListener {

    private final TextView mTvTitle;
    private final ImageView mImLeft;
    private final ImageView mImRight;
    private final ImageView mImEnd;
    private final View mVRemoteSubLine;
    private IconItem data;

    public IconItemHolder(View view) {
        super(view);
        mImLeft = (ImageView) view.findViewById(R.id.im_left);
        mTvTitle = (TextView) view.findViewById(R.id.im_title);
        mImRight = (ImageView) view.findViewById(R.id.im_right);
        mImEnd = (ImageView) view.findViewById(R.id.im_end);
        mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
    }

    @Override
    public void bindViewData(final IconItem data) {
        this.data = data;
        // A resource id of 0 means no icon, and GONE frees the icon's space. VISIBLE is set
        // explicitly because a recycled row may have hidden this view on an earlier bind.
        if(data.getLeftIconRes() != 0){
            mImLeft.setVisibility(View.VISIBLE);
            mImLeft.setImageResource(data.getLeftIconRes());
        }else{
            mImLeft.setVisibility(View.GONE);
        }

        if(data.getEndIconRes() != 0){
            mImEnd.setVisibility(View.VISIBLE);
            mImEnd.setImageResource(data.getEndIconRes());
        }else{
            mImEnd.setVisibility(View.GONE);
        }

        if(data.getRightIconRes() != 0){
            mImRight.setVisibility(View.VISIBLE);
            mImRight.setImageResource(data.getRightIconRes());
        }else{
            mImRight.setVisibility(View.GONE);
        }

        mVRemoteSubLine.setBackgroundResource(
                data.isBottomLineFill() ? R.drawable.shadow_shape
                        : R.drawable.shape_line_remote);

        mTvTitle.setText(data.getTitle());
        // onClick calls mListener with no null check, so the row is only made clickable while a
        // listener is present.
        if (mListener != null) {
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View v) {
        // The second argument is true exactly when the item has no end icon; for example,
        // getEndIconRes() of 0 gives true.
        mListener.onItemEvent(data.getTag(), data.getEndIconRes() == 0, null);
    }
}
