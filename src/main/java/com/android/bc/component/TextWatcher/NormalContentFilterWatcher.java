/*
 * Keeps an input field to letters, digits, space and the symbols _ % @ . + - =, then applies the
 * length limit. afterTextChanged edits the Editable in place and reports the result through
 * onShowIllegalContent, which a concrete subclass supplies. Any exception during filtering is
 * swallowed, leaving the text unchanged.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.util.Utility;

public abstract class NormalContentFilterWatcher extends BaseTextWatcher {

    public NormalContentFilterWatcher(int mMaxLength) {
        super(mMaxLength);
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

            // Only the last illegal character is found and removed; the delete calls the watcher
            // again, which clears the next one, until a scan passes.
            for (int j = allCharLength - 1; j >= 0; j--) {
                // 数字, 大写字母, 小写字母, "_", "%", "@", "."
                if ((allChars[j] >= 48 && allChars[j] <= 57)// 数字
                        || (allChars[j] >= 65 && allChars[j] <= 90)// 大写字母
                        || (allChars[j] >= 97 && allChars[j] <= 122)// 小写字母
                        || allChars[j] == 95// "_"
                        || allChars[j] == 37// "%"
                        || allChars[j] == 64// "@"
                        || allChars[j] == 46// "."
                        || allChars[j] == 43// "+"
                        || allChars[j] == 45// "-"
                        || allChars[j] == 61// "="
                        || allChars[j] == 32// " "
                        ) {
                    continue;
                } else {
                    isHasIllegalChar = true;
                    iIllegalCharIndex = j;
                    break;
                }
            }

            if (isHasIllegalChar == true) { // 非法
                // Removes exactly one character at the found index, so the text gets shorter by
                // one before the length check below.
                edt.delete(iIllegalCharIndex, iIllegalCharIndex + 1);
                onShowIllegalContent(true, Utility.getResString(R.string.common_view_string_enter_error));
            } else { // 合法
                onShowIllegalContent(false, Utility.getResString(R.string.common_view_string_enter_error));
            }

            // Runs after the character filter, so the limit is checked against text already
            // cleaned of the found character. A limit of 0 leaves the length open.
            if (edt.length() > mMaxLength && mMaxLength > 0) { // 最大长度, 最大长度为0时不限制长度
                edt.delete(mMaxLength, edt.length());
                onShowIllegalContent(true, String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), mMaxLength));
            }
        } catch (Exception e) {

        }
    }

}
