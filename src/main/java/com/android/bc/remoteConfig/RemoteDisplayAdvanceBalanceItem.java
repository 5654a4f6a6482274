/*
 * Row of the white balance choices; each tap reaches the delegate as its device value, and the
 * manual choice also opens the gain bubble on the tapped choice.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

/**
 * White balance: auto (device value 0) or manual (3), which opens the red and blue gain bubble.
 */
public class RemoteDisplayAdvanceBalanceItem extends RemoteDisplayAdvanceBaseItem {

    public interface DisplayAdvanceBalanceDelegate {
        void showBalanceManualView(View parent);

        void setBalanceData(int index);
    }

    public DisplayAdvanceBalanceDelegate delegate;

    public RemoteDisplayAdvanceBalanceItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvanceBalanceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOptionsRes() {
        return R.array.settings_display_balance_options;
    }

    @Override
    protected int[] getOptionValues() {
        // Position 0 sends 0 and position 1 sends 3; the bubble check in onOptionClick tests 3,
        // the manual value, not the position.
        return new int[]{0, 3};
    }

    @Override
    protected void onOptionClick(View option, int value) {
        if (delegate == null) {
            return;
        }
        delegate.setBalanceData(value);
        if (value == 3) {
            delegate.showBalanceManualView(option);
        }
    }
}
