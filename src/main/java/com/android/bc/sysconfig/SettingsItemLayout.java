/*
 * Custom settings row that reads one integer mode attribute when it is built, inflates one of
 * three row layouts into itself, and keeps the child views it finds under fixed ids. Every public
 * setter and show/hide method forwards to one of those children. It does nothing when that child
 * is null, which happens when no layout was inflated or the chosen layout lacks that id. The
 * selected state is mirrored onto the end image, so a row's right-hand image follows setSelected
 * and isSelected.
 */
package com.android.bc.sysconfig;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Settings row that inflates a different item layout depending on the view mode attribute.
 */
public class SettingsItemLayout extends RelativeLayout {
    
    /**
     * Mode values compared with the integer read from the styleable attribute: 0, 1 and 2 choose
     * the check, sub and custom layouts.
     */
    private static int VIEW_MODE_CHECK = 0;
    private static int VIEW_MODE_SUB = 1;
    private static int VIEW_MODE_NORMAL = 2;
    
    /**
     * Holds the attribute value, or -1 when the attribute is missing. When attrs is null the field
     * keeps its default 0, which equals VIEW_MODE_CHECK, so the check layout is still inflated.
     */
    private int mViewMode;
    private TextView mTextView;
    private TextView mEndTextView;
    private View mRedDotView;
    private ImageView mImageView;
    private ImageView mIconLeft;
    private View mBottomLine;
    
    public SettingsItemLayout(Context context) {
        this(context, null);
    }
    
    public SettingsItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SettingsItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (null != attrs) {
            TypedArray tta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemLayout);
            // Index 0 is the first entry of the styleable array; the -1 default marks the
            // attribute as absent.
            mViewMode = tta.getInt(0, -1);
            tta.recycle();
        }

        // With -1 nothing is inflated, every child field stays null, and all setters below do
        // nothing.
        if (-1 != mViewMode) {
            findViews();
        }
    }
    
    /**
     * Maps the mode to a layout, inflates it and looks up the optional children; any mode outside
     * 0..2 returns before inflating.
     */
    private void findViews() {
        int layoutId = 0;

        if (VIEW_MODE_CHECK == mViewMode) {
            layoutId = R.layout.app_settings_item_check;
        } else if (VIEW_MODE_SUB == mViewMode) {
            layoutId = R.layout.app_settings_item_sub;
        } else if (VIEW_MODE_NORMAL == mViewMode) {
            layoutId = R.layout.app_settings_item_custom;
        } else {
            return;
        }

        // Passing true attaches the inflated children to this layout, so the returned view is this
        // layout itself and the lookups search its new children.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        if (view != null) {
            mTextView = (TextView) view.findViewById(R.id.text_view);
            mEndTextView = (TextView) view.findViewById(R.id.end_text_view);
            mRedDotView = view.findViewById(R.id.red_dot_image);
            mImageView = (ImageView) view.findViewById(R.id.right_image_view);
            mIconLeft = (ImageView) view.findViewById(R.id.item_icon_left);
            mBottomLine = view.findViewById(R.id.v_bottom_line);
        }
    }
    
    public void hideBottomLine() {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(INVISIBLE);
        }
    }

    public void setText(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }
    
    public void setText(@StringRes int resid) {
        if (mTextView != null) {
            mTextView.setText(resid);
        }
    }
    
    public void setEndText(CharSequence text) {
        if (mEndTextView != null) {
            mEndTextView.setText(text);
        }
    }
    
    public void setEndText(@StringRes int resid) {
        if (mEndTextView != null) {
            mEndTextView.setText(resid);
        }
    }
    
    @Override
    public void setSelected(boolean selected) {
        // The row's own flag is set first, then copied to the end image so its drawable state
        // matches the row.
        super.setSelected(selected);
        if (mImageView != null) {
            mImageView.setSelected(selected);
        }
    }
    
    /**
     * Reads from the end image when it exists, which keeps the result consistent with setSelected;
     * rows without that image fall back to the view's own flag.
     */
    @Override
    public boolean isSelected() {
        if (mImageView != null) {
            return mImageView.isSelected();
        } else {
            return super.isSelected();
        }
    }
    
    public void showEndText() {
        if (mEndTextView != null) {
            mEndTextView.setVisibility(VISIBLE);
        }
    }
    
    public void hideEndText() {
        if (mEndTextView != null) {
            mEndTextView.setVisibility(GONE);
        }
    }
    
    public void showRedDot() {
        if (mRedDotView != null) {
            mRedDotView.setVisibility(VISIBLE);
        }
    }
    
    public void hideRedDot() {
        if (mRedDotView != null) {
            mRedDotView.setVisibility(GONE);
        }
    }

    public void setEndImage(int resId) {
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }
    
    public void showEndImage() {
        if (mImageView != null) {
            mImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only allowed in check mode; any other mode, including -1, throws IllegalArgumentException
     * before the image is touched.
     */
    public void hideEndImage() {
        if (mViewMode != VIEW_MODE_CHECK) {
            throw new IllegalArgumentException("you can hide the right image(that is toggle image)"
                    + "only when the view mode is VIEW_MODE_CHECK");
        }
        if (mImageView != null) {
            mImageView.setVisibility(GONE);
        }
    }

    /**
     * Also makes the left icon visible, so callers need no separate show call.
     */
    public void setLeftIconImgRes(int resID) {
        if (mIconLeft != null) {
            mIconLeft.setVisibility(VISIBLE);
            mIconLeft.setImageResource(resID);
        }
    }
}
