/*
 * Maps ICallbackDelegate's two-argument callbacks onto three-argument ones: each plain call
 * forwards to its Bundle-taking counterpart with a new empty Bundle, so subclasses implement only
 * the three abstract methods and get a non-null Bundle on this path.
 */
package com.android.bc.global;

import android.os.Bundle;

/**
 * Delegate that also gets the data Bundle the answer was posted with (empty when none).
 */
public abstract class BaseCallbackDelegateBundle implements ICallbackDelegate {

    public abstract void successCallback(Object callbackObj, int ret, Bundle bundleData);

    public abstract void failCallback(Object callbackObj, int ret, Bundle bundleData);

    public abstract void timeoutCallback(Object callbackObj, int ret, Bundle bundleData);

    @Override
    public void successCallback(Object callbackObj, int ret) {
        successCallback(callbackObj, ret, new Bundle());
    }

    @Override
    public void failCallback(Object callbackObj, int ret) {
        failCallback(callbackObj, ret, new Bundle());
    }

    @Override
    public void timeoutCallback(Object callbackObj, int ret) {
        timeoutCallback(callbackObj, ret, new Bundle());
    }
}
