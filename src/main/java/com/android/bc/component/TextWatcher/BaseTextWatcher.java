/*
 * Serves as the shared base for text-input filters: it stores a maximum length and declares the
 * callback that subclasses use to report whether they removed input. The integer constants name
 * the filter kinds, and the annotation below restricts int parameters to those kinds.
 */
package com.android.bc.component.TextWatcher;

import android.support.annotation.IntDef;
import android.text.TextWatcher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseTextWatcher implements TextWatcher {
    public static final int NAME_FILTER = 1;
    public static final int NORMAL_CONTENT_FILTER = 2;
    public static final int NUMBER_FILTER = 3;
    public static final int PATH_FILTER = 4;
    public static final int PW_SINGLE_BYTE_FILTER = 5;
    public static final int NULL_FILTER = 6;

    /**
     * Always replaced by the constructor argument. The subclasses treat 0 or less as no length
     * limit.
     */
    protected int mMaxLength = 32;

    public BaseTextWatcher(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * Subclasses pass true with a message after cutting text, and false when the text passed their
     * filter.
     */
    public abstract void onShowIllegalContent(boolean needShow, String msg);

    /**
     * Source retention only: lint checks that values are among these constants, and nothing is
     * kept at runtime.
     */
    @IntDef({NAME_FILTER, NORMAL_CONTENT_FILTER, NUMBER_FILTER, PATH_FILTER, PW_SINGLE_BYTE_FILTER, NULL_FILTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextWatcherType {
    }
}
