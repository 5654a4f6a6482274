package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Content of a display page bubble: rows of sliders, each kept within the bounds the device gives,
 * and an OK button that hands the chosen values on (onConfirm) and closes the bubble.
 */
public abstract class RemoteDisplayBubbleBaseView extends LinearLayout {

    private Runnable mDismissAction;

    /** One slider showing a device value between min and max. */
    protected static class ValueRow {
        private final SeekBar mSeekBar;
        private final int mMin;

        ValueRow(SeekBar seekBar, int min) {
            mSeekBar = seekBar;
            mMin = min;
        }

        public int getValue() {
            return mMin + mSeekBar.getProgress();
        }
    }

    public RemoteDisplayBubbleBaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    /** A slider row labelled labelRes; cur is clamped into min..max. */
    protected ValueRow addValueRow(int labelRes, int min, int max, int cur) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.remote_display_bubble_row, this, false);
        ((TextView) row.findViewById(R.id.bubble_row_label)).setText(labelRes);
        final TextView valueTv = (TextView) row.findViewById(R.id.bubble_row_value);
        SeekBar seekBar = (SeekBar) row.findViewById(R.id.bubble_row_seek_bar);
        final int lower = Math.min(min, max);
        seekBar.setMax(Math.abs(max - min));
        seekBar.setProgress(Math.max(lower, Math.min(cur, Math.max(min, max))) - lower);
        valueTv.setText(String.valueOf(lower + seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueTv.setText(String.valueOf(lower + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(row);
        return new ValueRow(seekBar, lower);
    }

    /** Ends the rows with the OK button. */
    protected void addConfirmButton() {
        View button = LayoutInflater.from(getContext()).inflate(R.layout.remote_display_bubble_button, this, false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                if (mDismissAction != null) {
                    mDismissAction.run();
                }
            }
        });
        addView(button);
    }

    /** The values were accepted. */
    protected abstract void onConfirm();

    /** Set by the popup that shows this view. */
    void setDismissAction(Runnable dismissAction) {
        mDismissAction = dismissAction;
    }
}
