/*
 * Builds an input row for an email recipient: an optional label, an edit field with a clear
 * button, a bottom line, a sender button and an error tip, all inflated from one layout into this
 * frame. init wires the clear button to empty the field, adds a base watcher that toggles the
 * clear button and hides the error on every edit, and adds a focus listener that forwards to the
 * delegate. setData then fills the row and may attach one content filter watcher. That watcher's
 * illegal-content callbacks show or hide the error tip, and its edits are reported to the
 * content-changed listener. setData and the base watcher share the isDisableEdit flag, which keeps
 * the clear button hidden while editing is disabled.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;

public class RemoteEmailRecipientInputLayout extends FrameLayout {

    private TextView mLeftTv;
    private EditText mRightEt;
    private ImageView mClearBtn;
    private View mLine;
    private LinearLayout mSenderButton;
    private View mErrorLl;
    private TextView mErrorTv;

    /**
     * Bottom area of the row, recolored by setBottomLayoutBackground.
     */
    private RelativeLayout mRelativelayout;

    //是否禁止编辑
    private boolean isDisableEdit = false;
    /**
     * Receives the field text after each edit handled by a filter watcher from setData; with no
     * filter attached or a null listener, nothing is reported.
     */
    private RemoteEditLayout.OnContentChanged mOnContentChanged;

    /**
     * Read on every focus change of the edit field, so it can be set or replaced at any time.
     */
    private OnFocusChangeDelegate onFocusDelegate;

    public RemoteEmailRecipientInputLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteEmailRecipientInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteEmailRecipientInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // With attachToRoot true, inflate returns this layout itself, so the child lookups below
        // search the inflated children under it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.remote_email_recipient_input_layout, this, true);

        mLeftTv = contentView.findViewById(R.id.tv_remote_edit);
        mRightEt = contentView.findViewById(R.id.edt_remote_common);
        mClearBtn = contentView.findViewById(R.id.im_remote_edit_delete);
        mLine = contentView.findViewById(R.id.v_remote_edt_line);
        mSenderButton = contentView.findViewById(R.id.sender_button);
        mClearBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text runs every watcher, so the base watcher hides the clear
                // button and the error tip.
                mRightEt.setText("");
            }
        });
        mErrorLl = contentView.findViewById(R.id.error_tip);
        mErrorTv = contentView.findViewById(R.id.tv_tip);
        mRelativelayout = contentView.findViewById(R.id.rl_bottom);

        mRightEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While editing is disabled, the clear button keeps the state setData gave it.
                if (!isDisableEdit) {
                    if (getContent().length() > 0) {
                        mClearBtn.setVisibility(View.VISIBLE);
                    } else {
                        mClearBtn.setVisibility(View.GONE);
                    }
                }
                // This base watcher is registered before any filter watcher, and watchers run in
                // registration order, so this hide happens before a filter can show its tip for
                // the same edit.
                hideError();
            }
        });

        mRightEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gain calls onFocus and loss calls onNotFocus; without a delegate the event
                // is dropped.
                if (hasFocus) {
                    if (onFocusDelegate != null){
                        onFocusDelegate.onFocus();
                    }
                }else {
                    if (onFocusDelegate != null){
                        onFocusDelegate.onNotFocus();
                    }
                }
            }
        });
    }

    /**
     * Acts on whichever view mSenderButton currently references, including one set through
     * setmSenderButton.
     */
    private void setSenderButtonVisibility(boolean isVisible) {
        if (isVisible) {
            mSenderButton.setVisibility(VISIBLE);
        } else {
            mSenderButton.setVisibility(GONE);
        }
    }

    /**
     * editStr must not be null, because its length is read directly. An empty leftStr hides the
     * label. A non-empty one sets the text and shows the label.
     */
    public void setData(String leftStr, String editStr, String hint, boolean isMargin,
                        boolean bDisableEdit, int maxLength, int filterType) {

        if (TextUtils.isEmpty(leftStr)) {
            mLeftTv.setVisibility(GONE);
        } else {
            mLeftTv.setText(leftStr);
            mLeftTv.setVisibility(VISIBLE);
        }

        // The text is set before the filter watcher below is added, so the initial text is neither
        // filtered nor reported to mOnContentChanged. It does run the base watcher, which still
        // sees the previous isDisableEdit.
        mRightEt.setText(editStr);
        if (editStr.length() > 0) {
            mClearBtn.setVisibility(View.VISIBLE);
        } else {
            mClearBtn.setVisibility(View.GONE);
        }
        mRightEt.setHint(hint);

        // disableHorizonMargin replaces this drawable with the long line; calling setData
        // afterwards puts one of these two back.
        mLine.setBackgroundResource(isMargin ? R.drawable.shadow_shape : R.drawable.shape_line_remote);

        mRightEt.setEnabled(!bDisableEdit);

        // Only filterType 1 to 5 attach a filter, each built with maxLength; any other value
        // attaches none, so edits are not filtered and mOnContentChanged is never called.
        switch (filterType) {
            case 1: // name filter
                mRightEt.addTextChangedListener(new NameFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShow, String msg) {
                        setIllegalTipVisibility(isShow, msg);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        // The filter's own handling runs first, so the listener receives the text
                        // as it stands after filtering; the same order holds in every case below.
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 2: // normal content filter
                mRightEt.addTextChangedListener(new NormalContentFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShow, String msg) {
                        setIllegalTipVisibility(isShow, msg);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 3: // number filter
                mRightEt.addTextChangedListener(new NumberFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShow, String msg) {
                        setIllegalTipVisibility(isShow, msg);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 4: // path filter
                mRightEt.addTextChangedListener(new PathFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShow, String msg) {
                        setIllegalTipVisibility(isShow, msg);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 5: // single-byte password filter
                mRightEt.addTextChangedListener(new PwSingleByteFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShow, String msg) {
                        setIllegalTipVisibility(isShow, msg);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            default:
                break;
        }

        isDisableEdit = bDisableEdit;
        if (!isDisableEdit) {
            if (editStr.length() > 0) {
                mClearBtn.setVisibility(View.VISIBLE);
            } else {
                mClearBtn.setVisibility(View.GONE);
            }
        } else {
            mClearBtn.setVisibility(View.GONE);
        }
    }

    public void disableHorizonMargin(){
        // Zeroes only the left and right padding of the main content row and keeps its top and
        // bottom padding.
        View mainContentRl = findViewById(R.id.main_content_rl);
        mainContentRl.setPadding(0, mainContentRl.getPaddingTop(),
                0, mainContentRl.getPaddingBottom());

        mLine.setBackgroundResource(R.drawable.shape_line_remote_long);
    }

    /**
     * Does nothing while no listener is set.
     */
    private void notifyDataChange(String contend ) {
        if (mOnContentChanged != null) {
            mOnContentChanged.onContentChanged(contend);
        }
    }

    /**
     * True shows the tip and false hides it, so a filter reporting legal content also clears an
     * error set earlier through showError.
     */
    private void setIllegalTipVisibility(boolean isShowExceedLength, String tip) {

        if (isShowExceedLength) {
            showError(tip);
        } else {
            hideError();
        }
    }

    public EditText getRightEt() {
        return mRightEt;
    }

    /**
     * 设置文字居左对齐
     *
     */
    public void setIsGravityLeft(boolean isLeft) {

        // LEFT and RIGHT are absolute gravities, so the alignment does not flip in right-to-left
        // layouts.
        if (isLeft) {
            getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }


    /**
     * 获取输入内容
     */
    public String getContent() {
        // An empty field gives an empty string, which afterTextChanged relies on for its length
        // check.
        return mRightEt.getText().toString();
    }

    /**
     * Returns the same text as getContent.
     */
    public String getEditContent() {
        return mRightEt.getText().toString();
    }

    public void showError(String error) {
        mErrorLl.setVisibility(View.VISIBLE);

        mErrorTv.setText(error);
    }

    /**
     * res is a string resource id, resolved by TextView.setText.
     */
    public void showError(int res) {
        mErrorLl.setVisibility(View.VISIBLE);

        mErrorTv.setText(res);
    }

    public void hideError() {
        mErrorLl.setVisibility(View.GONE);
        // Clearing the text as well means a later visibility change cannot reveal an outdated
        // message.
        mErrorTv.setText("");
    }

    public View getmLine() {
        return mLine;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnContentChanged(RemoteEditLayout.OnContentChanged l) {
        mOnContentChanged = l;
    }

    /**
     * 设置底部背景色
     */
    public void setBottomLayoutBackground(int color) {
        // Takes a color value, not a color resource id.
        mRelativelayout.setBackgroundColor(color);
    }

    public LinearLayout getmSenderButton() {
        return mSenderButton;
    }

    public void setmSenderButton(LinearLayout mSenderButton) {
        // Only the reference changes; the view in the inflated layout is not replaced or detached.
        this.mSenderButton = mSenderButton;
    }

    public OnFocusChangeDelegate getOnFocusDelegate() {
        return onFocusDelegate;
    }

    public void setOnFocusDelegate(OnFocusChangeDelegate onFocusDelegate) {
        this.onFocusDelegate = onFocusDelegate;
    }

    public interface OnContentChanged {
        void onContentChanged(String content);
    }

	/**
	 * onFocus fires when the edit field gains focus and onNotFocus fires when it loses focus.
	 */
	public interface OnFocusChangeDelegate {
        void onFocus();
        void onNotFocus();
    }
}
