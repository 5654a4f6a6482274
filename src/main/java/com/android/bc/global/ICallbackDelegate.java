package com.android.bc.global;

/**
 * Answer to one command registered on UIHandler by BC_CMD_E. Each method runs on the main thread;
 * callbackObj is the Device or Channel the answer is about, ret the SDK's response code.
 */
public interface ICallbackDelegate {

    void successCallback(Object callbackObj, int ret);

    void failCallback(Object callbackObj, int ret);

    /**
     * No answer came within the time given to UIHandler.addCallback.
     */
    void timeoutCallback(Object callbackObj, int ret);
}
