package com.android.bc.global;

/**
 * Listener for app-wide state changes (device list, account, new version, battery...). A state
 * change carries no result, so only a success reaches onStateChange.
 */
public abstract class BaseStateChangeCallback implements ICallbackDelegate {

    public abstract void onStateChange(Object callbackObj);

    @Override
    public void successCallback(Object callbackObj, int ret) {
        onStateChange(callbackObj);
    }

    @Override
    public void failCallback(Object callbackObj, int ret) {
    }

    @Override
    public void timeoutCallback(Object callbackObj, int ret) {
    }
}
