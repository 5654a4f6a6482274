/*
 * Provides a labelled single-line text field with a clear button, an error tip and an extra
 * right-side TextView; every constructor inflates these into the layout itself through init.
 * Callers configure the field through setData, read its text through getContent or getEditContent,
 * and can attach their own watchers alongside the built-in one. The built-in watcher hides any
 * error on each edit and, unless editing is disabled, shows the clear button only while the field
 * holds text.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteEditEmailSenderAddressLayout extends FrameLayout {

    private TextView mLeftTv;

    private EditText mRightEt;

    private ImageView mClearBtn;

    private TextView mErrorTv;

    private TextView mRightTv;

    private View mErrorLl;

    private View mLine;

    /**
     * The built-in watcher reads this flag, and setData is the only place that changes it.
     */
    private boolean isDisableEdit = false;

    public RemoteEditEmailSenderAddressLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteEditEmailSenderAddressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteEditEmailSenderAddressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Because attachToRoot is true, the layout is added as a child of this FrameLayout and the
        // returned view is this layout itself, so the lookups below search its children.
        View contentView = LayoutInflater.from(context).inflate(R.layout.remote_email_edit_sender_address, this, true);
        mLeftTv = (TextView) contentView.findViewById(R.id.tv_remote_edit);
        mRightEt = (EditText) contentView.findViewById(R.id.edt_remote_common);
        mClearBtn = (ImageView) contentView.findViewById(R.id.im_remote_edit_delete);
        mLine = contentView.findViewById(R.id.v_remote_edt_line);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the error and then hides
                // this button, since the content is now empty.
                mRightEt.setText("");
            }
        });
        mErrorLl = contentView.findViewById(R.id.error_tip);
        mErrorTv = (TextView) contentView.findViewById(R.id.tv_tip);
        mRightTv = (TextView) contentView.findViewById(R.id.right_tv);
        mRightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An error shown through showError disappears on the next text change, including
                // changes made programmatically with setText.
                hideError();
                if (!isDisableEdit){
                    if (getContent().length() > 0) {
                        mClearBtn.setVisibility(VISIBLE);
                    }else {
                        mClearBtn.setVisibility(GONE);
                    }
                }

            }
        });
    }


    /**
     * An empty or null leftStr hides the label. editStr must not be null when editing is enabled,
     * because its length is read. setText runs before isDisableEdit is updated, so the watcher it
     * triggers can use the previous flag; the block at the end recomputes the clear button's
     * visibility with the new flag. The LengthFilter replaces any filters set on the field
     * earlier.
     */
    public void setData(String leftStr, String editStr, String hint, boolean isLongBottomLine, boolean isDisableEdit,int maxLength) {
        if (TextUtils.isEmpty(leftStr)) {
            mLeftTv.setVisibility(GONE);
        } else {
            mLeftTv.setText(leftStr);
            mLeftTv.setVisibility(VISIBLE);
        }
        mRightEt.setText(editStr);
        mRightEt.setHint(hint);
        mLine.setBackgroundResource(isLongBottomLine ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
        mRightEt.setEnabled(!isDisableEdit);
        mRightEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mClearBtn.setVisibility(isDisableEdit?GONE:VISIBLE);
        this.isDisableEdit = isDisableEdit;
        if (!isDisableEdit){
            if (editStr.length() > 0){
                mClearBtn.setVisibility(VISIBLE);
            }else {
                mClearBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Caller watchers are added alongside the built-in one, which stays attached.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        mRightEt.addTextChangedListener(textWatcher);
    }

    public EditText getRightEt() {
        return mRightEt;
    }

    public String getContent() {
        return mRightEt.getText().toString();
    }

    public String getEditContent() {
        return mRightEt.getText().toString();
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    /**
     * The tip stays visible until hideError runs, which the built-in watcher does on any text
     * change.
     */
    public void showError(String errorStr) {
        mErrorLl.setVisibility(VISIBLE);
        mErrorTv.setText(errorStr);
    }

    public void showError(int res) {
        mErrorLl.setVisibility(VISIBLE);
        mErrorTv.setText(res);
    }

    public void hideError() {
        mErrorLl.setVisibility(GONE);
        mErrorTv.setText("");
    }
}
