/*
 * Shows one read-only settings row from the remote_sub_item layout: a left title from a string
 * resource, a right-hand text value, and a bottom divider whose drawable setData picks.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteSubItemView extends FrameLayout {

    private TextView mTvRemoteSub;

    private TextView mTvSubRight;

    private View mVRemoteSubLine;

    public RemoteSubItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public RemoteSubItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RemoteSubItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates with attachToRoot true, so the three views are looked up among this layout's own
     * children.
     */
    private void initViews(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.remote_sub_item, this, true);
        mTvRemoteSub = (TextView)view.findViewById(R.id.tv_remote_sub);
        mTvSubRight = (TextView)view.findViewById(R.id.tv_sub_right);
        mVRemoteSubLine = view.findViewById(R.id.v_remote_sub_line);
    }

    /**
     * leftTxtRes must be a string resource id, while rightTxt is literal text; isLongBottomLine
     * true uses the shadow drawable, otherwise the short remote line.
     */
    public void setData(@StringRes int leftTxtRes, String rightTxt, boolean isLongBottomLine){
        mTvRemoteSub.setText(leftTxtRes);
        mTvSubRight.setText(rightTxt);
        mVRemoteSubLine.setBackgroundResource(isLongBottomLine ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
    }
}
