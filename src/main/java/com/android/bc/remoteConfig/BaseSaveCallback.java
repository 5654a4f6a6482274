package com.android.bc.remoteConfig;

import com.android.bc.global.ICallbackDelegate;

/**
 * Answer to a set command of a settings screen. Each screen keeps one instance per command and
 * removes the old one before it registers the next, so the type marks the delegates that save.
 */
public abstract class BaseSaveCallback implements ICallbackDelegate {
}
