/*
 * Shows a settings row with a title, an on/off toggle image, a divider and a loading indicator,
 * inflated from toggle_item. The toggle state lives only in the image view's selected flag:
 * setIsToggleOn writes it together with the matching picture, and getIsToggleOn and switchToggle
 * read it back. A click on the image flips that flag first and then reports the new state to the
 * registered listener. setIsLoading disables the image while the indicator animates.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteToggleView extends FrameLayout {

    private TextView mTvRemoteToggle;

    private ImageView mImRemoteToggle;

    private LoadingImage mLoadView;

    private View mVRemoteToggleLine;

    public RemoteToggleView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteToggleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteToggleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.toggle_item, this, true);
        mTvRemoteToggle = (TextView)view.findViewById(R.id.tv_remote_toggle);
        mImRemoteToggle = (ImageView)view.findViewById(R.id.im_remote_toggle);
        mVRemoteToggleLine = view.findViewById(R.id.v_remote_toggle_line);
        mLoadView = (LoadingImage) view.findViewById(R.id.load_view);
    }

    /**
     * Sets title, state and divider in one call; isFillBottomLine true uses the shadow drawable,
     * otherwise the short remote line.
     */
    public void setData(@StringRes int titleRes, boolean isToggleOn, boolean isFillBottomLine){
        mTvRemoteToggle.setText(titleRes);
        setIsToggleOn(isToggleOn);
        mVRemoteToggleLine.setBackgroundResource(isFillBottomLine ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
    }

    /**
     * Selected flag and picture are always changed together, so the image shown matches what
     * getIsToggleOn returns.
     */
    public void setIsToggleOn(boolean isToggleOn){
        mImRemoteToggle.setSelected(isToggleOn);
        mImRemoteToggle.setImageResource(isToggleOn ? R.drawable.list_toggle_open : R.drawable.list_toggle_close);
    }

    public boolean getIsToggleOn(){
        return mImRemoteToggle.isSelected();
    }

    /**
     * A null listener is logged and ignored, leaving any click handler set before in place.
     */
    public void setOnToggleItemClickListener(final OnToggleItemClickListener onToggleItemClickListener){
        if (null == onToggleItemClickListener){
            Log.e(RemoteToggleView.this.getClass().getName(), "(setOnToggleItemClickListener) --- onToggleItemClickListener is null");
            return;
        }

        mImRemoteToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onToggleItemClickListener){
                    // The toggle is flipped before the callback, so the listener receives the new
                    // state: a toggle that was off reports true.
                    boolean isOn = switchToggle();
                    onToggleItemClickListener.onItemClick(v, isOn);
                }
            }
        });
    }

    /**
     * Returns the state after flipping, read back from the image's selected flag.
     */
    public boolean switchToggle(){
        setIsToggleOn(!mImRemoteToggle.isSelected());
        return mImRemoteToggle.isSelected();
    }

    public interface OnToggleItemClickListener{
        void onItemClick(View v, boolean isToggleOn);
    }

    public void setIsLoading(boolean isLoading) {
        // A disabled image does not deliver clicks, so the toggle cannot be switched while
        // loading; false re-enables it and hides and stops the indicator.
        mImRemoteToggle.setEnabled(!isLoading);
        if (isLoading) {
            mLoadView.setVisibility(View.VISIBLE);
            mLoadView.startAnimation();
        } else {
            mLoadView.setVisibility(View.GONE);
            mLoadView.stopAnimation();
        }
    }
}
