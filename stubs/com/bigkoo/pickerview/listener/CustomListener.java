// Stand-in for Android-PickerView (com.bigkoo.pickerview): the hook that wires a custom picker layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Handed the inflated custom layout so the caller can wire its own buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
