package com.android.bc.deviceList.viewholder;

/**
 * A holder that may run an animation, which its list ends when it is hidden.
 */
public interface AnimateHolder {
    void endAnimation();
}
