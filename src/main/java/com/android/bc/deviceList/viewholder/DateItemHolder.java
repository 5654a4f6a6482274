package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.DateItem;

/**
 * A day of the date strip. The selected day is marked; a disabled day is greyed and not clickable.
 */
public class DateItemHolder extends AbsViewHolder<DateItem> {
    private final TextView mTvDate;

    public DateItemHolder(View itemView) {
        super(itemView);
        mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
    }

    @Override
    public void bindViewData(DateItem data) {
        mTvDate.setText(data.getText());
        mTvDate.setSelected(data.isSelected());
        mTvDate.setEnabled(!data.isDisable());
        mTvDate.setOnClickListener(data.isDisable() ? null : data.getListener());
        mTvDate.setClickable(!data.isDisable());
    }

    @Override
    public void bindViewData(DateItem data, Payload payload) {
        bindViewData(data);
    }
}
