/*
 * Binds a ToggleItem to a title, a switch image, a loading spinner and a divider. Each bind
 * rebuilds the click listener around the current item. A tap flips the item's state, redraws the
 * switch and reports the new state with the item's tag. setToggle keeps the switch's selected flag
 * and its image in step.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.deviceList.bean.ToggleItem;

/**
 * A title with a switch. A tap stores the new state in the item first, then reports it, so a
 * failed request can revert the item by inverting it. The switch is locked while processing.
 */
public class ToggleItemHolder extends RemoteViewHolder<ToggleItem> {
    private final TextView mTvTitle;
    private final ImageView mImToggle;
    private final LoadingImage mLoadView;
    private final View mVLine;

    public ToggleItemHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_remote_toggle);
        mImToggle = (ImageView) itemView.findViewById(R.id.im_remote_toggle);
        mLoadView = (LoadingImage) itemView.findViewById(R.id.load_view);
        mVLine = itemView.findViewById(R.id.v_remote_toggle_line);
    }

    @Override
    public void bindViewData(final ToggleItem data) {
        mTvTitle.setText(data.getTitle());
        // setToggle updates both the selected flag and the image, so they cannot disagree.
        setToggle(data.isToggled());
        mVLine.setBackgroundResource(data.isBottomLineFill() ? R.drawable.shadow_shape
                : R.drawable.shape_line_remote);
        // Taps are blocked while the item is disabled or processing, but only a disabled item is
        // dimmed. A processing item stays at full opacity with the spinner showing.
        mImToggle.setEnabled(!data.isDisabled() && !data.isProcessing());
        mImToggle.setAlpha(data.isDisabled() ? 0.4f : 1f);
        if (data.isProcessing()) {
            mLoadView.setVisibility(View.VISIBLE);
            mLoadView.startAnimation();
        } else {
            // The animation is stopped explicitly, so a recycled row does not keep spinning.
            mLoadView.setVisibility(View.GONE);
            mLoadView.stopAnimation();
        }
        mImToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: a switch that is off gives isOn true. The item and the image are updated
                // before the listener hears of the change.
                boolean isOn = !data.isToggled();
                data.setIsToggled(isOn);
                setToggle(isOn);
                if (mListener != null) {
                    // The item's tag names the setting, and isOn is the state it was just switched
                    // to.
                    mListener.onItemEvent(data.getTag(), isOn, null);
                }
            }
        });
    }

    private void setToggle(boolean isOn) {
        mImToggle.setSelected(isOn);
        mImToggle.setImageResource(isOn ? R.drawable.list_toggle_open : R.drawable.list_toggle_close);
    }
}
