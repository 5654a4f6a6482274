/*
 * Limits a device name to letters, digits, space and a few symbols when the current device does
 * not support Chinese, and to a maximum length in every case. afterTextChanged removes offending
 * characters from the Editable and reports through onShowIllegalContent, which each concrete
 * subclass supplies.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public abstract class NameFilterWatcher extends BaseTextWatcher {

    public NameFilterWatcher(int maxLength) {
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
        // A null device or device info skips character filtering; any other exception is swallowed
        // and leaves the text as it is.
        try {
            String temp = edt.toString();
            char[] allChars = temp.toCharArray();
            int allCharLength = allChars.length;
            boolean isHasIllegalChar = false;
            int iIllegalCharIndex = -1;
            // The character check runs only when a current device with stored info reports no
            // Chinese support; otherwise only the length limit applies.
            Device glDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
            if (glDevice != null && glDevice.getDBDeviceInfo() != null
                    && !glDevice.getDBDeviceInfo().getIsSupportChinese()) {
                // Scanning from the end finds the last illegal character, and only that one is
                // removed per call. Editing the Editable calls this watcher again, so "ab#c$"
                // loses '$' on the first call and '#' on the next.
                for (int j = allCharLength - 1; j >= 0; j--) {
                    // 注意 '[' 的ASCII码是 91 ;’]’的ASCII码是 93
                    // 注意 '{' 的ASCII码是 123 ;’}’的ASCII码是 125
                    if ((allChars[j] >= 48 && allChars[j] <= 57)// 数字
                            || (allChars[j] >= 65 && allChars[j] <= 90)// 大写字母
                            || (allChars[j] >= 97 && allChars[j] <= 122)// 小写字母
                            || allChars[j] == 123 || allChars[j] == 125 || allChars[j] == 91 || allChars[j] == 93// "{","}","[","]"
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
            }

            if (isHasIllegalChar == true) { // 非法
                edt.delete(iIllegalCharIndex, iIllegalCharIndex + 1);
                onShowIllegalContent(true, Utility.getResString(R.string.common_view_string_enter_error));
            } else { // 合法
                onShowIllegalContent(false, Utility.getResString(R.string.common_view_string_enter_error));
            }

            // The overflow is cut from the end: with a limit of 32 and 35 characters, indexes 32
            // to 34 are deleted and the limit message is shown.
            if (edt.length() > mMaxLength && mMaxLength > 0) { // 最大长度, 最大长度为0时不限制长度
                edt.delete(mMaxLength, edt.length());
                onShowIllegalContent(true, String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), mMaxLength));
            }
        } catch (Exception e) {

        }
    }

}
