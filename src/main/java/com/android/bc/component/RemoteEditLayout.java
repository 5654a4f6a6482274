/*
 * Builds a labelled single-line input row from the remote_edit layout: a left label, an editable
 * field, a clear button, a bottom line and an error tip area. init wires the clear button to empty
 * the field and adds a base text listener that shows the clear button only for non-empty editable
 * content and hides the error tip on every change. setData fills the row and, by its
 * textWatcherType code, adds one filter watcher. That watcher's illegal-content callback drives
 * the error tip, and its afterTextChanged passes the new text to the OnContentChanged listener.
 * The isDisableEdit field, written by setData, is read by the base listener on every change.
 */
package com.android.bc.component;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;

public class RemoteEditLayout extends FrameLayout {

    private TextView mLeftTv;

    private EditText mRightEt;

    private ImageView mClearBtn;

    private View mLine;

    /**
     * Read by the base text listener: while true, text changes leave the clear button's visibility
     * alone. Updated only by setData.
     */
    private boolean isDisableEdit = false;

    private TextView mErrorTv;

    /**
     * Container of the error tip; showError makes it visible and hideError hides it and clears
     * mErrorTv.
     */
    private View mErrorLl;

    /**
     * Called only from the filter watchers that setData adds, so with no setData call, or an
     * unmatched textWatcherType, it never fires.
     */
    private OnContentChanged mOnContentChanged;

    private RelativeLayout mRelativelayout;

    public RemoteEditLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteEditLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteEditLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so contentView is this layout and every findViewById below
     * searches the inflated children.
     */
    private void init(Context context){
        View contentView = LayoutInflater.from(context).inflate(R.layout.remote_edit, this, true);

        mLeftTv = (TextView)contentView.findViewById(R.id.tv_remote_edit);
        mRightEt = (EditText)contentView.findViewById(R.id.edt_remote_common);
        mClearBtn = (ImageView)contentView.findViewById(R.id.im_remote_edit_delete);
        mLine = contentView.findViewById(R.id.v_remote_edt_line);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field goes through the base listener below, which then hides the
                // clear button and the error tip.
                mRightEt.setText("");
            }
        });
        mErrorLl = contentView.findViewById(R.id.error_tip);
        mErrorTv = (TextView) contentView.findViewById(R.id.tv_tip);
        mRelativelayout = (RelativeLayout) contentView.findViewById(R.id.rl_bottom);
        mRightEt.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When editing is disabled the clear button keeps the visibility setData gave it.
                // Otherwise it follows the text: "ab" shows it, "" hides it.
                if (!isDisableEdit) {
                    if (getContent().length() > 0) {
                        mClearBtn.setVisibility(VISIBLE);
                    } else {
                        mClearBtn.setVisibility(GONE);
                    }
                }
                // Runs on every change, so an old error tip is cleared as soon as the user types;
                // a filter watcher can show it again through setIllegalTipVisibility.
                hideError();
            }
        });
    }

    /**
     * An empty or null leftStr hides the label instead of showing a blank one. isLongBottomLine
     * picks between two line drawables, and maxLength is passed on to the chosen filter watcher.
     */
    public void setData(String leftStr, String editStr, String hint, boolean isLongBottomLine, boolean isDisableEdit, int maxLength,
                        int textWatcherType){
        if (TextUtils.isEmpty(leftStr)){
            mLeftTv.setVisibility(GONE);
        }else {
            mLeftTv.setVisibility(VISIBLE);
            mLeftTv.setText(leftStr);
        }
        // setText already triggers the base listener, which still sees the previous isDisableEdit
        // value; the clear-button visibility is therefore set again at the end, after the field is
        // updated.
        mRightEt.setText(editStr);
        mRightEt.setHint(hint);
        mLine.setBackgroundResource(isLongBottomLine ? R.drawable.shadow_shape : R.drawable.shape_line_remote);

        mRightEt.setEnabled(!isDisableEdit);

        // Codes map to filters: 1 name, 2 normal content, 3 number, 4 path, 5 single-byte
        // password. Any other value adds no filter, so no error tip from filtering and no
        // OnContentChanged calls.
        switch (textWatcherType) {
            case 2:
                // Each filter watcher passes its error state to setIllegalTipVisibility and, after
                // its own afterTextChanged work, reports the text as it stands then to the
                // listener.
                mRightEt.addTextChangedListener(new NormalContentFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 1:
                mRightEt.addTextChangedListener(new NameFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 3:
                mRightEt.addTextChangedListener(new NumberFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 5:
                mRightEt.addTextChangedListener(new PwSingleByteFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 4:
                mRightEt.addTextChangedListener(new PathFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
        }

        // Only the disabled case is final here; for an editable row the block below replaces it by
        // text length, e.g. editStr "" gives GONE.
        mClearBtn.setVisibility(isDisableEdit ? GONE : VISIBLE);
        this.isDisableEdit = isDisableEdit;
        if (!isDisableEdit) {
            // editStr is dereferenced here, so an editable row needs a non-null string.
            if (editStr.length() > 0) {
                mClearBtn.setVisibility(VISIBLE);
            } else {
                mClearBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Drops the row's left and right padding while keeping top and bottom, and switches to the
     * long line drawable. A later setData call sets the line drawable again.
     */
    public void disableHorizonMargin() {
        View mainContentRl = findViewById(R.id.main_content_rl);
        mainContentRl.setPadding(0, mainContentRl.getPaddingTop(), 0, mainContentRl.getPaddingBottom());
        mLine.setBackgroundResource(R.drawable.shape_line_remote_long);
    }

    private void notifyDataChange(String content) {
        if (mOnContentChanged != null) {
            mOnContentChanged.onContentChanged(content);
        }
    }

    /**
     * true shows errorTip in the tip area; false hides the area and clears its text.
     */
    private void setIllegalTipVisibility(boolean isShowExceedLength, String errorTip) {
        if (isShowExceedLength) {
            showError(errorTip);
        } else {
            hideError();
        }
    }

    public EditText getRightEt() {
        return mRightEt;
    }

    /**
     * Keeps vertical centring in both cases and only moves the text to the left or right edge.
     */
    public void setIsGravityLeft(boolean isLeft) {
        if (isLeft) {
            getRightEt().setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        } else {
            getRightEt().setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        }
    }

    public String getContent() {
        return mRightEt.getText().toString();
    }

    public String getEditContent() {
        return mRightEt.getText().toString();
    }

    public void showError(String errorStr) {
        mErrorLl.setVisibility(VISIBLE);
        mErrorTv.setText(errorStr);
    }

    /**
     * Takes a string resource id rather than literal text.
     */
    public void showError(int res) {
        mErrorLl.setVisibility(VISIBLE);
        mErrorTv.setText(res);
    }

    public void hideError() {
        mErrorLl.setVisibility(GONE);
        mErrorTv.setText("");
    }

    /**
     * Exposes the bottom line view so callers can restyle it beyond the drawables setData picks.
     */
    public View getmLine() {
        return mLine;
    }

    public void setOnContentChanged(OnContentChanged onContentChanged) {
        this.mOnContentChanged = onContentChanged;
    }

    public interface OnContentChanged {
        void onContentChanged(String content);
    }
    /**
     * Takes a colour value, not a resource id.
     */
    public void setBottomLayoutBackground(int color) {
        mRelativelayout.setBackgroundColor(color);
    }
}
