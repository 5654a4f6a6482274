package com.android.bc.remoteConfig;

import com.android.bc.global.ICallbackDelegate;

/**
 * Answer to a set command of a settings screen. A screen keeps one instance per command and, on
 * each save, tells it whether the screen closes once the device has taken the change (a save on
 * leaving) or stays open (a save in place).
 */
public abstract class BaseSaveCallback implements ICallbackDelegate {

    private boolean mIsExitAfterSuccess;

    public void setIsExitAfterSuccess(boolean isExitAfterSuccess) {
        mIsExitAfterSuccess = isExitAfterSuccess;
    }

    public boolean isExitAfterSaveSuccess() {
        return mIsExitAfterSuccess;
    }
}
