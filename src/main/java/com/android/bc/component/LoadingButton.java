package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The account and upgrade screens' name for the loading button.
 */
public class LoadingButton extends BCLoadButton {
    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
