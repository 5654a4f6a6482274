/*
 * Row of the exposure choices; without getOptionValues the list position is the device value. Auto
 * sends 0 and opens nothing, while each of the other three also opens its own range bubble.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

/**
 * Exposure: auto, low noise (gain limited), anti-smearing (shutter limited) or manual (both).
 */
public class RemoteDisplayAdvanceExposureItem extends RemoteDisplayAdvanceBaseItem {

    /**
     * One bubble per limited mode; setExposureData hears every tap, auto included.
     */
    public interface DisplayAdvanceExposureDelegate {
        void showExposureManualView(View parent);

        void showExposureNoiseView(View parent);

        void shgowExposureSmearingView(View parent);

        void setExposureData(int index);
    }

    public DisplayAdvanceExposureDelegate delegate;

    public RemoteDisplayAdvanceExposureItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvanceExposureItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOptionsRes() {
        return R.array.settings_display_exposure_options;
    }

    @Override
    protected void onOptionClick(View option, int value) {
        if (delegate == null) {
            return;
        }
        delegate.setExposureData(value);
        // The limited modes open their range bubble over the tapped choice.
        if (value == 1) {
            delegate.showExposureNoiseView(option);
        } else if (value == 2) {
            delegate.shgowExposureSmearingView(option);
        } else if (value == 3) {
            delegate.showExposureManualView(option);
        }
    }
}
