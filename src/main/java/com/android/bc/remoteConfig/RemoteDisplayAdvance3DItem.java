/*
 * Row of the two 3D noise reduction choices; a tap is turned into a device value by the list in
 * getOptionValues and passed to the delegate.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

/**
 * 3D noise reduction: off (device value 0) or auto (3).
 */
public class RemoteDisplayAdvance3DItem extends RemoteDisplayAdvanceBaseItem {

    public interface RemoteDisplayAdvance3DItemDelegate {
        void set3dData(int index);
    }

    public RemoteDisplayAdvance3DItemDelegate delegate;

    public RemoteDisplayAdvance3DItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvance3DItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOptionsRes() {
        return R.array.settings_display_3d_options;
    }

    @Override
    protected int[] getOptionValues() {
        // List position 0 maps to 0 and position 1 to 3, so tapping the second choice sends 3.
        return new int[]{0, 3};
    }

    @Override
    protected void onOptionClick(View option, int value) {
        if (delegate == null) {
            return;
        }
        delegate.set3dData(value);
    }
}
