/*
 * Builds a top navigation bar from the base_navigationbar layout: a title that can be swapped for
 * a spinning progress view, a subtitle, left and right icon buttons with text alternatives, a
 * channel selector image and a divider. The constructor reads the styled flags first. Then
 * findViews inflates the layout and caches each child, and initViews applies the transparent and
 * close flags, so those flags must be set before findViews runs. The other methods change
 * visibility, text and listeners on the cached children. The text-button modes hide the icon
 * button on the same side, so each side shows one control.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCNavigationBar extends BaseLayout {
    private final static String TAG = "BCNavigationBar";

    private TextView mTitleTextView;
    private Button mLeftButton;
    private Button mRightButton;
    private ImageView mChannelSelImage;
    private TextView mSubTitleText;
    private LinearLayout mContainer;
    private View mDevider;
    private TextView mLeftTv;
    private TextView mRightTv;
    private View mImProgress;
    private RelativeLayout mActualContainer;

    private boolean mTransparent;
    private boolean mIsClose;
    private boolean mWithStatus;

    public BCNavigationBar(Context context) {
        this(context, null);
    }

    public BCNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Indexes 0 and 1 are positions in the BCNavigationBar styleable array, read as the
     * transparent and close flags. When attrs is null, all three flags keep their false default,
     * so no status-bar spacer is added and initViews changes nothing.
     */
    public BCNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.BCNavigationBar);
            mTransparent = attribute.getBoolean(0, false);
            mIsClose = attribute.getBoolean(1, false);
            // This flag comes from ImmersiveEffectUtil rather than from XML, but it is only read
            // when attrs is non-null.
            mWithStatus = ImmersiveEffectUtil.navigationAddHolder();
            attribute.recycle();
        }
        findViews();
        initViews();
    }

    public void findViews() {
        // The layout is inflated into this view itself, so its root becomes a child of the bar.
        // mInflateLayout and mLayoutInflater are inherited from BaseLayout.
        mInflateLayout = (ViewGroup) mLayoutInflater.inflate(
                R.layout.base_navigationbar, this);
        mContainer = (LinearLayout) mInflateLayout.findViewById(R.id.base_navigationbar);
        // A spacer 1 pixel wide and as tall as the status bar goes in at index 0, which pushes the
        // rest of the bar's content down by the status bar height.
        if (mWithStatus) {
            View statusHolder = new FrameLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1,
                    ImmersiveEffectUtil.getStatusBarHeight(getContext()));
            mContainer.addView(statusHolder, 0, params);
        }

        mTitleTextView = (TextView) mInflateLayout.findViewById(R.id.base_navigationbar_title);
        mLeftButton = (Button) mInflateLayout.findViewById(R.id.base_left_button);
        mRightButton = (Button) mInflateLayout.findViewById(R.id.base_right_button);
        mChannelSelImage = (ImageView) mInflateLayout.findViewById(R.id.channel_sel_image);
        mSubTitleText = (TextView) mInflateLayout.findViewById(R.id.sub_title_text);
        mDevider = mInflateLayout.findViewById(R.id.divider_line);
        mLeftTv = (TextView) mInflateLayout.findViewById(R.id.left_text_btn);
        mRightTv = (TextView) mInflateLayout.findViewById(R.id.confirm_text_button);
        mImProgress = mInflateLayout.findViewById(R.id.im_nav_progress);
        mActualContainer = (RelativeLayout) mInflateLayout.findViewById(R.id.actual_container);
    }

    /**
     * Hides the title with GONE and starts Utility's rotate animation on the progress view.
     * stopProgress undoes both steps and clears the animation before hiding the view.
     */
    public void showProgress() {
        mTitleTextView.setVisibility(GONE);
        mImProgress.setVisibility(VISIBLE);
        mImProgress.startAnimation(Utility.getRotateProgressAnimation());
    }

    public void stopProgress() {
        mTitleTextView.setVisibility(VISIBLE);
        mImProgress.clearAnimation();
        mImProgress.setVisibility(GONE);
    }

    /**
     * This must run after findViews because it uses mContainer, mDevider and mLeftButton. A
     * transparent bar also loses its divider, and the close flag swaps the left button's drawable.
     */
    private void initViews() {
        if (mTransparent) {
            mContainer.setBackgroundColor(Color.TRANSPARENT);
            mDevider.setVisibility(GONE);
        }

        if (mIsClose) {
            mLeftButton.setBackgroundResource(R.drawable.nav_close_button_selector);
        }
    }

    /**
     * Besides fading the whole view, this repaints the container white with the same alpha. For
     * example, alpha 0.5 gives Color.argb(127, 255, 255, 255), because the cast truncates 127.5.
     * It also replaces the transparent background that initViews set.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mContainer.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
    }

    /**
     * Sets the background color of the bar container; ignored when the bar is transparent.
     * @param color the color value in the form 0xAARRGGBB
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Colors the inner rl_bar_container, not this view. The superclass is never called, so the
        // bar's own background is left unchanged.
        if (!mTransparent) {
            View barContainer = mInflateLayout.findViewById(R.id.rl_bar_container);
            barContainer.setBackgroundColor(color);
        }
    }

    public void setTitle(String titleString) {
        mTitleTextView.setText(titleString);
    }

    public void setTitle(int titleRes) {
        mTitleTextView.setText(titleRes);
    }

    public void setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space, so hiding it does not shift the
     * layout.
     */
    public void setDividerVisible(boolean visible) {
        mDevider.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showSubTitle(String subTitleText) {
        mSubTitleText.setVisibility(VISIBLE);
        mSubTitleText.setText(subTitleText);
    }

    public void hideSubTitle() {
        mSubTitleText.setVisibility(GONE);
    }

    public void setLeftButtonBackground(int res) {
        mLeftButton.setBackgroundResource(res);
    }

    public void setRightButtonBackground(int res) {
        mRightButton.setBackgroundResource(res);
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Only the field is repointed and the new view is not added to the layout. Later setTitle,
     * setTitleColor and progress calls act on the new view instead of the inflated title.
     */
    public void setTitleTextView(TextView titleTextView) {
        mTitleTextView = titleTextView;
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    /**
     * Swaps the right icon button (made GONE) for the text button and binds this listener to the
     * text button only.
     */
    public void showConfirmTv(String content, OnClickListener onClickListener) {
        mRightButton.setVisibility(GONE);
        mRightTv.setVisibility(VISIBLE);
        mRightTv.setText(content);
        mRightTv.setOnClickListener(onClickListener);
    }

    /**
     * Makes the same swap without touching the listener. A listener set earlier by
     * setOnDoneClickListener or setRightTvListener stays in effect.
     */
    public void showConfirmTv(String content) {
        mRightButton.setVisibility(GONE);
        mRightTv.setVisibility(VISIBLE);
        mRightTv.setText(content);

    }

    public void hideRightTv() {
        mRightTv.setVisibility(GONE);
    }

    public void setRightTvListener(OnClickListener onClickListener) {
        mRightTv.setOnClickListener(onClickListener);
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    public void showChannelSelView() {
        mChannelSelImage.setVisibility(VISIBLE);
    }

    public void hideChannelSelView() {
        mChannelSelImage.setVisibility(GONE);
    }

    public void setChannelSelectClickListener(OnClickListener onClickListener) {
        mChannelSelImage.setOnClickListener(onClickListener);
    }

    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    public void hideSaveButton() {
        mRightButton.setVisibility(View.INVISIBLE);
    }

    public void setRightConfirmTvInvisible() {
        mRightTv.setVisibility(View.INVISIBLE);
    }

    /**
     * A null listener is logged and ignored, so any earlier back listener stays. Otherwise one
     * listener serves both the icon and text forms of the left control, whichever is visible.
     */
    public void setOnBackClickListener(OnClickListener onBackClickListener) {
        if (onBackClickListener == null) {
            Log.e(TAG, "(setOnBackClickListener) --- onBackClickListener is null");
            return;
        }

        mLeftButton.setOnClickListener(onBackClickListener);
        mLeftTv.setOnClickListener(onBackClickListener);
    }

    /**
     * Follows the same null rule as the back listener. Both right controls are bound, so the done
     * action works in icon or text mode.
     */
    public void setOnDoneClickListener(OnClickListener onDoneClickListener) {
        if (onDoneClickListener == null) {
            Log.e(getClass().getName(), "(setOnDoneClickListener) --- onDoneClickListener is null");
            return;
        }
        mRightButton.setOnClickListener(onDoneClickListener);
        mRightTv.setOnClickListener(onDoneClickListener);
    }

    /**
     * Only visibility and text change here. Clicks still reach the listeners from
     * setOnBackClickListener and setOnDoneClickListener, because those were bound to both forms of
     * each control.
     */
    public void showEditPageBarMode() {
        mLeftButton.setVisibility(GONE);
        mRightButton.setVisibility(INVISIBLE);
        mLeftTv.setVisibility(VISIBLE);
        mLeftTv.setText(R.string.common_dialog_cancel_button);
        mRightTv.setVisibility(VISIBLE);
        mRightTv.setText(R.string.common_dialog_save_button);
    }

    public void showLeftTv(String content) {
        mLeftTv.setVisibility(VISIBLE);
        mLeftTv.setText(content);
        mLeftButton.setVisibility(GONE);
    }

    public void showLeftTv(String content, OnClickListener onClickListener) {
        mLeftTv.setVisibility(VISIBLE);
        mLeftTv.setText(content);
        mLeftTv.setOnClickListener(onClickListener);
        mLeftButton.setVisibility(GONE);
    }

    /**
     * Combines showLeftTv and showConfirmTv with the shared cancel and save strings, binding each
     * listener directly to its text button.
     */
    public void showEditMode(OnClickListener onCancelClickListener, OnClickListener onSaveClickListener) {
        showLeftTv(Utility.getResString(R.string.common_dialog_cancel_button), onCancelClickListener);
        showConfirmTv(Utility.getResString(R.string.common_dialog_save_button), onSaveClickListener);
    }

    public TextView getLeftTv() {
        return mLeftTv;
    }

    public RelativeLayout getActualContainer() {
        return mActualContainer;
    }

    /**
     * Applies to all four side controls, visible or not. Selected is set to the opposite of
     * enabled, so disabling gives enabled=false and selected=true on each.
     */
    public void setTitleBtnsEnable(boolean isEnable) {
        getLeftButton().setEnabled(isEnable);
        getLeftButton().setSelected(!isEnable);
        getLeftTv().setEnabled(isEnable);
        getLeftTv().setSelected(!isEnable);
        getRightButton().setEnabled(isEnable);
        getRightButton().setSelected(!isEnable);
        getRightTv().setEnabled(isEnable);
        getRightTv().setSelected(!isEnable);
    }
}
