/*
 * Removes leading spaces and every non-ASCII character from a password field, then cuts it to the
 * maximum length. afterTextChanged walks the text's encoded bytes and deletes from the Editable as
 * it goes, then reports through onShowIllegalContent. Unlike the other filters, it has no catch
 * around its work.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.util.Utility;

public abstract class PwSingleByteFilterWatcher extends BaseTextWatcher {

    public PwSingleByteFilterWatcher(int maxLength) {
        super(maxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String strTemp = s.toString();
        // Uses the platform default charset, which is UTF-8 on Android, so any character above
        // ASCII produces bytes with the high bit set.
        byte[] allBytes = strTemp.getBytes();
        boolean isHasIllegalChar = false;
        int nDeleteCount = 0;
        int nOriTextLength = allBytes.length;

        Log.d(getClass().getName(), "fortest (afterTextChanged) --- length = " + nOriTextLength);

        // Each deletion re-encodes the text and increments nDeleteCount, so the index steps back
        // to the position the next character moved into. For "a中b", '中' is deleted at index 1, and
        // the next pass reads 'b' at index 1.
        for (int i = 0; i < nOriTextLength; i++) {
            // 首个字节是空格(00100000)时需要单独判断并删除
            int nCurrCharIndex = i - nDeleteCount;

            if (nCurrCharIndex >= allBytes.length) {
                break;
            }

            byte byCurrChar = allBytes[nCurrCharIndex];

            // Only index 0 is checked for a space, but because the index steps back after each
            // deletion, a run of leading spaces is removed one by one.
            if (nCurrCharIndex == 0 && byCurrChar == 32) {
                s.delete(0, 1);
                allBytes = s.toString().getBytes();
                isHasIllegalChar = true;
                nDeleteCount++;
                continue;
            }

            // 判断当前字节(一个字节是8个"0"和"1"组成)是不是值为"1"的最高位
            // 如果值为'1', 表示是中文或者特殊字符
            if ((byCurrChar & 0x80) != 0) {
                Log.d(getClass().getName(), "fortest (afterTextChanged) --- realIndex = " + nCurrCharIndex + "; deletedLength = " + nDeleteCount);
                // Deletes a whole code point, so a surrogate pair is removed together and never
                // split into a lone half.
                s.delete(nCurrCharIndex, nCurrCharIndex + Character.charCount(Character.codePointAt(s, nCurrCharIndex)));
                allBytes = s.toString().getBytes();
                isHasIllegalChar = true;
                nDeleteCount++;
            }
        }

        if (isHasIllegalChar == true) { // 非法
            onShowIllegalContent(true, Utility.getResString(R.string.common_view_string_enter_error));
        } else { // 合法
            onShowIllegalContent(false, Utility.getResString(R.string.common_view_string_enter_error));
        }

        // The length check counts chars after the filtering, so with a limit of 8 a 10-char ASCII
        // password keeps its first 8.
        if (s.length() > mMaxLength && mMaxLength > 0) { // 最大长度, 最大长度为0时不限制长度
            s.delete(mMaxLength, s.length());
            onShowIllegalContent(true, String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), mMaxLength));
        }

    }

}
