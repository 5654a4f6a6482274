/*
 * Builds a password field from an inflated layout holding an edit text, a show/hide eye button, an
 * optional leading icon and an error tip row. The eye button toggles masking through
 * setPasswordExplicit, which also keeps the cursor at the end. init attaches a length-limited
 * single-byte filter watcher. The watcher shows or hides the error tip unless that is disabled,
 * and forwards each change to the registered listener. The watcher reads the disable flag and the
 * listener when each callback fires, so setting them before or after init both take effect.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;

public class CommonEditPasswordItem extends RelativeLayout {
    private BCClearEditView mEditText;
    private ImageView mEyeButton;
    private ViewGroup mErrorTipLayout;
    private TextView mErrorTipTv;
    private ImageView mPwIcon;
    private boolean mIsPwIconVisible;
    private int mMaxLength;
    private OnTextChangedListener mOnTextChangedListener;
    private boolean mIsDisableLengthErrorTip;

    public CommonEditPasswordItem(Context context) {
        super(context);
        findViews(context);
        setListener();
    }

    public CommonEditPasswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews(context);
        setListener();
    }

    public CommonEditPasswordItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews(context);
        setListener();
    }

    private void setListener() {
        mEyeButton.setOnClickListener(new PasswordEyeClickClass());
    }

    private void findViews(Context context) {
        // Inflated without a parent, then added with match-parent width and wrap-content height.
        LinearLayout child = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.common_edit_password_item, null, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(child, params);
        mEyeButton = child.findViewById(R.id.pw_eye);
        mPwIcon = child.findViewById(R.id.pw_icon);
        mEditText = child.findViewById(R.id.center_edit);
        mErrorTipLayout = child.findViewById(R.id.error_tip);
        mErrorTipTv = child.findViewById(R.id.tv_tip);
        // The field starts masked.
        setPasswordExplicit(false);
        if (mIsPwIconVisible) {
            mPwIcon.setVisibility(View.VISIBLE);
        }
    }

    public class PasswordEyeClickClass implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The eye button's selected state mirrors whether the text is shown in plain form.
            if (mEyeButton.isSelected()) {
                setPasswordExplicit(false);
            } else {
                setPasswordExplicit(true);
            }
        }
    }

    public void disableLengthErrorTip() {
        mIsDisableLengthErrorTip = true;
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        mOnTextChangedListener = onTextChangedListener;
    }

    public interface OnTextChangedListener {
        void onTextChanged(Editable s);
    }

    /**
     * Each call adds another watcher, so it is meant to run once per item.
     */
    public void init(int length, String hint) {
        mMaxLength = length;
        mEditText.setHint(hint);
        mEditText.addTextChangedListener(new PwSingleByteFilterWatcher(length) {
            @Override
            public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes) {
                // When disabled, the tip is neither shown nor hidden by the watcher.
                if (!mIsDisableLengthErrorTip) {
                    if (isShowErrorTip) {
                        showErrorTip(errorTipRes);
                    } else {
                        hideErrorTip();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter in the superclass runs before the listener sees the text.
                super.afterTextChanged(s);
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.onTextChanged(s);
                }
            }
        });
    }

    private void setPasswordExplicit(boolean isSee) {
        if (isSee) {
            // A null transformation shows the characters as typed.
            mEditText.setTransformationMethod(null);
            mEyeButton.setSelected(true);
        } else {
            mEyeButton.setSelected(false);
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Keeps the cursor after the last character when masking changes.
        mEditText.setSelection(mEditText.getText().length());
    }

    public void showErrorTip(String content) {
        mErrorTipLayout.setVisibility(View.VISIBLE);
        mErrorTipTv.setText(content);
    }

    public void hideErrorTip() {
        // INVISIBLE keeps the tip's space, so the layout does not shift when it toggles.
        mErrorTipLayout.setVisibility(INVISIBLE);
    }

    public void editTextRequestFocus() {
        mEditText.setSelection(mEditText.getText().length());
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    public ImageView getRightButton() {
        return mEyeButton;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getContent() {
        // Leading and trailing spaces are dropped from the returned value.
        return String.valueOf(mEditText.getText()).trim();
    }

    public void showPwIcon() {
        // The flag is set as well as the view, and the null check guards the view.
        mIsPwIconVisible = true;
        if (mPwIcon != null) {
            mPwIcon.setVisibility(View.VISIBLE);
        }
    }
}
