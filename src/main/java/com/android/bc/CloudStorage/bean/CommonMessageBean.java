package com.android.bc.CloudStorage.bean;

/**
 * The cloud's plain answer to a change: whether it was done.
 */
public class CommonMessageBean {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
