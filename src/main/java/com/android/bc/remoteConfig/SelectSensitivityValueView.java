/*
 * Builds a sheet for one Sensitivity period that shows its time range, a seek bar running from 0
 * to 50 and the value on screen. Values are mirrored through 51 minus the value in both
 * directions. mShownValue holds the pending choice between drags and the OK click. OK writes that
 * choice back into the period and asks the delegate to refresh its list before closing; any other
 * click only closes.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

/**
 * Bottom sheet that sets the sensitivity of one motion period. Values are shown as on the
 * sensitivity page, 1 to 50 where 50 is the most sensitive, and stored as 51 minus that. OK writes
 * into the given period, which the page later sends; close leaves it unchanged.
 */
public class SelectSensitivityValueView extends LinearLayout implements View.OnClickListener,
        BCSeekBar.OnSeekBarChangeListener {

    private static final int MAX_VALUE = 50;

    private final Sensitivity mSensitivity;
    private final BCSeekBar mSeekBar;
    private final TextView mValueTv;
    private final View mCloseBtn;
    private final View mOkBtn;
    /**
     * The value on screen, kept from 1 to 50 by onProgressChanged; the stored value is 51 minus
     * it.
     */
    private int mShownValue;
    private SelectSensitivityValueViewDelegate mDelegate;

    public SelectSensitivityValueView(Context context, Sensitivity sensitivity) {
        super(context);
        mSensitivity = sensitivity;
        View view = LayoutInflater.from(context).inflate(R.layout.select_sensitivity_value_view, this, true);
        mSeekBar = (BCSeekBar) view.findViewById(R.id.select_sensitivity_seek_bar);
        mValueTv = (TextView) view.findViewById(R.id.select_sensitivity_value_tv);
        TextView timeTv = (TextView) view.findViewById(R.id.select_sensitivity_time_tv);
        mCloseBtn = view.findViewById(R.id.select_sensitivity_close);
        mOkBtn = view.findViewById(R.id.select_sensitivity_ok);

        // Each part is padded to two digits; for example, 8:05 to 17:30 shows as "08:05 - 17:30".
        timeTv.setText(String.format("%02d:%02d - %02d:%02d", sensitivity.getStartHour(), sensitivity.getStartMin(),
                sensitivity.getEndHour(), sensitivity.getEndMin()));
        // For example, a stored 1 shows as 50 and a stored 50 shows as 1.
        mShownValue = 51 - sensitivity.getSensitivity();
        mValueTv.setText(String.valueOf(mShownValue));
        mSeekBar.setMax(MAX_VALUE);
        mSeekBar.setIsMagnifyWhenTouched(false);
        mSeekBar.setUnpressedRollerHeight((int) Utility.dip2px(30));
        mSeekBar.setRollerStyle(1);
        mSeekBar.setProgress(mShownValue);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCloseBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
    }

    public void setDelegate(SelectSensitivityValueViewDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (v == mOkBtn) {
            // For example, a shown 30 is stored as 21.
            mSensitivity.setSensitivity(51 - mShownValue);
            if (mDelegate != null) {
                mDelegate.reFreshRecyclerView();
            }
        }
        // Every click closes the sheet, and for OK this comes after the refresh, so the list
        // already shows the new value.
        if (mDelegate != null) {
            mDelegate.onClose();
        }
    }

    /**
     * Progress 0 counts as 1, as on the sensitivity page.
     */
    @Override
    public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
        // Mapping 0 to 1 keeps 51 minus the value within 1 to 50; without it, 0 would be stored as
        // 51.
        mShownValue = progress == 0 ? 1 : progress;
        mValueTv.setText(String.valueOf(mShownValue));
    }

    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar) {
    }

    public interface SelectSensitivityValueViewDelegate {
        void onClose();

        void reFreshRecyclerView();
    }
}
