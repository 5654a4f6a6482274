package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.bc.R;

/**
 * A blocking spinner with a line of text and a cancel button. hideAfterMinimumTime keeps it up
 * long enough to be read when the work ends at once.
 */
public class ProgressDialog extends Dialog {
    private static final long MINIMUM_SHOW_MS = 800;

    private TextView mTextView;
    private View mCancelButton;
    private long mShowTime;
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.component_progress_dialog);
        setCanceledOnTouchOutside(false);
        mTextView = (TextView) findViewById(R.id.progress_dialog_text);
        mCancelButton = findViewById(R.id.progress_dialog_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void show(int textRes) {
        show(getContext().getString(textRes));
    }

    public void show(String text) {
        setText(text);
        show();
    }

    @Override
    public void show() {
        mTextView.removeCallbacks(mDismissRunnable);
        mShowTime = SystemClock.uptimeMillis();
        super.show();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /** Done with the work: the dialog goes away (a plain hide would leave it counted as showing). */
    @Override
    public void hide() {
        dismiss();
    }

    public void hideCancelButton() {
        mCancelButton.setVisibility(View.GONE);
    }

    public void hideAfterMinimumTime() {
        long left = MINIMUM_SHOW_MS - (SystemClock.uptimeMillis() - mShowTime);
        if (left <= 0) {
            dismiss();
            return;
        }
        mTextView.postDelayed(mDismissRunnable, left);
    }
}
