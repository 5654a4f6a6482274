/*
 * Custom list row that shows one disk: its name, a used/total text or a not-formatted warning, a
 * usage bar and a need-format icon. setData stores an HddItemData and redraws from it, so it needs
 * non-null data. The format button forwards its click to the listener given to onSelClickListener.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class HddInfoConfigItem extends FrameLayout {
    private View mTopPanel;
    private ImageView mImgNeedFormat;
    private TextView mTvName;
    private TextView mFormatBtn;
    private TextView mTvCapacity;
    private ProgressBar mPg;

    private HddItemData mData;

    private OnClickListener mListener;

    public HddInfoConfigItem(Context context) {
        super(context);
        init(context);
    }

    public HddInfoConfigItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HddInfoConfigItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated straight into this FrameLayout, so the child views are looked up
        // on the result.
        View rootView = View.inflate(context, R.layout.hdd_item_layout, this);

        mImgNeedFormat = (ImageView) rootView.findViewById(R.id.hdd_info_icon_need_format);
        mTvName = (TextView) rootView.findViewById(R.id.hdd_info_name);
        mTvCapacity = (TextView) rootView.findViewById(R.id.hdd_info_txt_capacity);
        mPg = (ProgressBar) rootView.findViewById(R.id.hdd_info_pg);
        mTopPanel = rootView.findViewById(R.id.hdd_info_rl_top);
        mFormatBtn = (TextView) rootView.findViewById(R.id.format_btn);
    }

    /**
     * The listener is read when the button is clicked, so it can be set before or after setData.
     */
    public void onSelClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public static class HddItemData {
        public boolean shouldFormat;
        public long capacity;
        public long free;
        public String name;
        public boolean showTopPanel;
    }

    public void setData(HddItemData data) {
        mData = data;
        refreshView();
    }

    public HddItemData getData() {
        return mData;
    }

    private void refreshView() {
        mTopPanel.setVisibility(mData.showTopPanel ? VISIBLE : GONE);
        mImgNeedFormat.setVisibility(mData.shouldFormat ? VISIBLE : GONE);

        String txt;
        // A disk that needs formatting shows a warning with its name instead of the used/total
        // text.
        if (mData.shouldFormat){
            txt = String.format(Utility.getResString(R.string.hdd_config_page_not_formatted_warning), mData.name);
        } else {
            txt= String.format(Utility.getResString(R.string.common_space),
                    Utility.convertCapacity((mData.capacity - mData.free) * 1024), Utility.convertCapacity(mData.capacity * 1024));
        }
        mTvCapacity.setText(txt);
        mTvName.setText(mData.name);

        // Used space as a percent of capacity, in float. Example: capacity 1000 and free 250 give
        // 75. Capacity 1000 and free 995 give 0.5, which is raised to 1 so a small non-zero use
        // still shows on the bar.
        float percent = (mData.capacity - mData.free) / (1.0f * mData.capacity) * 100;
        if (percent > 0 && percent < 1) {
            percent = 1;
        }
        mPg.setMax(100);
        mPg.setProgress((int)percent);

        if (mData.showTopPanel) {
            mTvName.setText(mData.name);
        }
        // A new click listener is set on each redraw; it forwards the button's view to mListener.
        mFormatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }
}
