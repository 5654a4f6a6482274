// Stand-in for Android-PickerView (com.bigkoo.pickerview): the listener told of the chosen options.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Told which option of each column was chosen, by index into the lists given to setPicker.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
