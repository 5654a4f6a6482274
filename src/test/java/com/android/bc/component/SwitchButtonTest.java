/*
 * Checks that tapping the switch's image flips its state, and that the listener is called while
 * the old state still holds: onOpen sees false, onClose sees true.
 */
package com.android.bc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void tapTogglesAndTellsTheListenerBeforeTheStateFlips() {
        // The button is built from the application context alone; no layout is inflated around it.
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        final StringBuilder calls = new StringBuilder();
        button.setSwitchButtonListener(new SwitchButton.SwitchButtonListener() {
            @Override
            public void onOpen() {
                // Reads the state inside the callback, so the recorded value shows whether the
                // flip happened before or after the listener ran.
                calls.append("open:").append(button.getState()).append(' ');
            }

            @Override
            public void onClose() {
                calls.append("close:").append(button.getState()).append(' ');
            }
        });
        View image = button.findViewById(R.id.switch_button);
        image.performClick();
        assertTrue(button.getState());
        image.performClick();
        // First tap: onOpen ran while the state was still false, then it became true. Second tap:
        // onClose ran while it was still true.
        assertEquals("open:false close:true ", calls.toString());
    }
}
