/*
 * Keeps a path field to letters, digits and the backslash, then to a maximum length.
 * afterTextChanged removes the last character outside that set, reports through
 * onShowIllegalContent and truncates overlong text. Exceptions are swallowed, leaving the text
 * unchanged.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.util.Utility;

public abstract class PathFilterWatcher extends BaseTextWatcher {

    public PathFilterWatcher(int mMaxLength) {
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

            // Characters other than those listed, such as '/' or ':', are illegal here. Only the
            // last one found is removed per call, and each delete calls the watcher again.
            for (int j = allCharLength - 1; j >= 0; j--) {
                // 数字, 大写字母, 小写字母, "\"
                if ((allChars[j] >= 48 && allChars[j] <= 57)// 数字
                        || (allChars[j] >= 65 && allChars[j] <= 90)// 大写字母
                        || (allChars[j] >= 97 && allChars[j] <= 122)// 小写字母
                        || allChars[j] == 92 // "\"
                        ) {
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

            // Truncation happens after the character removal, so a message about illegal input can
            // be followed at once by one about length.
            if (edt.length() > mMaxLength && mMaxLength > 0) { // 最大长度, 最大长度为0时不限制长度
                edt.delete(mMaxLength, edt.length());
                onShowIllegalContent(true, String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), mMaxLength));
            }
        } catch (Exception e) {

        }
    }
}
