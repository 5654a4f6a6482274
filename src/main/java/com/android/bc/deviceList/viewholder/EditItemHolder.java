/*
 * Binds an EditItem to a title, a text field, a clear button and a divider line. The TextWatcher
 * is added once in the constructor and copies every edit into whichever item mData holds at that
 * moment, so mData is the only link between the field and the item. bindViewData fills the views
 * from the item and only then sets mData.
 */
package com.android.bc.deviceList.viewholder;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.EditItem;

/**
 * A labelled input row. What is typed goes straight into the item's inputText, which the page
 * reads when it saves.
 */
public class EditItemHolder extends RemoteViewHolder<EditItem> {
    private final TextView mTvTitle;
    private final EditText mEtInput;
    private final View mClearBtn;
    private final View mVLine;
    private EditItem mData;

    public EditItemHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_remote_edit);
        mEtInput = (EditText) itemView.findViewById(R.id.edt_remote_common);
        mClearBtn = itemView.findViewById(R.id.im_remote_edit_delete);
        mVLine = itemView.findViewById(R.id.v_remote_edt_line);
        // The error tip is hidden once here and never shown again by this holder.
        itemView.findViewById(R.id.error_tip).setVisibility(View.GONE);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the TextWatcher, which stores "" in the item and hides the
                // button again.
                mEtInput.setText("");
            }
        });
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While mData is null, during a bind, edits are neither stored nor used to update
                // the clear button.
                if (mData != null) {
                    mData.inputText = s.toString();
                    mClearBtn.setVisibility(!mData.isForbidEdit() && s.length() > 0
                            ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void bindViewData(EditItem data) {
        // Cleared first, so setting the bound text below does not write into the previous item.
        mData = null;
        mTvTitle.setVisibility(TextUtils.isEmpty(data.getTitle()) ? View.GONE : View.VISIBLE);
        mTvTitle.setText(data.getTitle());
        mEtInput.setHint(data.getHint());
        // The password variation is combined with the text class; without the class the variation
        // has no effect.
        mEtInput.setInputType(data.isPassword
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        // A null inputText is shown as empty, but the item keeps null, because the watcher is off
        // at this point.
        mEtInput.setText(data.inputText == null ? "" : data.inputText);
        mEtInput.setEnabled(!data.isForbidEdit());
        // Shown only when the field is editable and already holds text, matching the rule the
        // watcher applies after each edit.
        mClearBtn.setVisibility(!data.isForbidEdit() && !TextUtils.isEmpty(data.inputText)
                ? View.VISIBLE : View.GONE);
        mVLine.setBackgroundResource(data.isBottomLineFill() ? R.drawable.shadow_shape
                : R.drawable.shape_line_remote);
        itemView.setBackgroundResource(data.isBgOpaque() ? R.color.white : R.color.transparent);
        mData = data;
    }
}
