/*
 * Keeps an input field to ASCII digits 0 to 9, then to a maximum length. afterTextChanged deletes
 * the last non-digit it finds and reports through onShowIllegalContent, which a concrete subclass
 * supplies. Exceptions are swallowed.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.util.Utility;

public abstract class NumberFilterWatcher extends BaseTextWatcher {

    public NumberFilterWatcher(int maxLength) {
        super(maxLength);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable edt) {
        try {
            String temp = edt.toString();
            char[] allChars = temp.toCharArray();
            int allCharLength = allChars.length;
            boolean isHasIllegalChar = false;
            int iIllegalCharIndex = -1;

            // For "12a3b" the backward scan stops at 'b' first; deleting it calls the watcher
            // again, which then removes 'a'.
            for (int j = allCharLength - 1; j >= 0; j--) {
                // 数字
                if (allChars[j] >= 48 && allChars[j] <= 57) {
                    continue;
                } else {
                    isHasIllegalChar = true;
                    iIllegalCharIndex = j;
                    break;
                }
            }

            if (isHasIllegalChar == true) { // 非法
                edt.delete(iIllegalCharIndex, iIllegalCharIndex + 1);
                onShowIllegalContent(true, Utility.getResString(R.string.common_view_string_enter_error));
            } else { // 合法
                onShowIllegalContent(false, Utility.getResString(R.string.common_view_string_enter_error));
            }

            // For example, with a limit of 4, "123456" becomes "1234" and the limit message is
            // sent.
            if (edt.length() > mMaxLength && mMaxLength > 0) { // 最大长度, 最大长度为0时不限制长度
                edt.delete(mMaxLength, edt.length());
                onShowIllegalContent(true, String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), mMaxLength));
            }
        } catch (Exception e) {

        }
    }
}
