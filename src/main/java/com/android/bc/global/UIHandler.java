package com.android.bc.global;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread handler through which every SDK answer and app-wide notice reaches the screens. A
 * delegate is registered for one BC_CMD_E and one handle (a Device or Channel, matched by equals so
 * that an edited copy stands for its device; null means any handle); postMessage from any thread
 * delivers the answer to the matching delegates on the main thread. One-shot registrations are
 * dropped after their first answer or their timeout.
 */
public class UIHandler extends Handler {
    private static final String TAG = "UIHandler";
    /**
     * Seconds a one-shot registration waits for its answer when the caller gives no time.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 15;
    private static UIHandler sInstance;

    private final List<Registration> mRegistrations = new ArrayList<>();

    private UIHandler(Looper looper) {
        super(looper);
    }

    public static synchronized UIHandler getInstance() {
        if (sInstance == null) {
            sInstance = new UIHandler(Looper.getMainLooper());
        }
        return sInstance;
    }

    private class Registration implements Runnable {
        final BC_CMD_E mCmd;
        final Object mHandle;
        final ICallbackDelegate mDelegate;
        final boolean mIsRemoveAfterCallback;

        Registration(BC_CMD_E cmd, Object handle, ICallbackDelegate delegate, boolean isRemoveAfterCallback) {
            mCmd = cmd;
            mHandle = handle;
            mDelegate = delegate;
            mIsRemoveAfterCallback = isRemoveAfterCallback;
        }

        boolean matches(BC_CMD_E cmd, Object handle) {
            return mCmd == cmd && (mHandle == null || mHandle.equals(handle));
        }

        /**
         * The timeout: nothing came back in time.
         */
        @Override
        public void run() {
            if (unregister(this)) {
                Log.d(TAG, "(timeout) --- " + mCmd);
                mDelegate.timeoutCallback(mHandle, -1);
            }
        }
    }

    public void addCallback(BC_CMD_E cmd, Object handle, ICallbackDelegate delegate) {
        addCallback(cmd, handle, delegate, true, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * @param isRemoveAfterCallback true for a one-shot answer, false to keep getting answers
     *                              (progress, notices) until removed
     * @param timeoutSeconds        time before timeoutCallback; 0 or less waits forever
     */
    public void addCallback(BC_CMD_E cmd, Object handle, ICallbackDelegate delegate, boolean isRemoveAfterCallback, int timeoutSeconds) {
        if (cmd == null || delegate == null) {
            return;
        }
        Registration registration = new Registration(cmd, handle, delegate, isRemoveAfterCallback);
        synchronized (mRegistrations) {
            // Registering the same delegate again for the same command and handle restarts it.
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                Registration old = mRegistrations.get(i);
                if (old.mCmd == cmd && java.util.Objects.equals(old.mHandle, handle) && old.mDelegate == delegate) {
                    removeCallbacks(old);
                    mRegistrations.remove(i);
                }
            }
            mRegistrations.add(registration);
        }
        if (timeoutSeconds > 0) {
            postDelayed(registration, timeoutSeconds * 1000L);
        }
    }

    /**
     * Registers for the command's answers about any handle, until removed.
     */
    public void addCallbackToAll(BC_CMD_E cmd, ICallbackDelegate delegate) {
        addCallback(cmd, null, delegate, false, -1);
    }

    public void addStateChangeCallback(BC_CMD_E cmd, BaseStateChangeCallback callback) {
        addCallbackToAll(cmd, callback);
    }

    /**
     * Removes the delegate's registrations for this handle, whatever their command.
     */
    /**
     * A null delegate (one a screen never created) matches nothing, so others' callbacks stay.
     */
    public void removeCallback(Object handle, ICallbackDelegate delegate) {
        if (delegate != null) {
            removeWhere(null, handle, delegate, false);
        }
    }

    /**
     * Removes the delegate's registrations for this command, whatever their handle.
     */
    public void removeCallback(BC_CMD_E cmd, ICallbackDelegate delegate) {
        removeCallbackToAll(cmd, delegate);
    }

    public void removeCallbackToAll(BC_CMD_E cmd) {
        removeWhere(cmd, null, null, true);
    }

    public void removeCallbackToAll(BC_CMD_E cmd, ICallbackDelegate delegate) {
        if (delegate != null) {
            removeWhere(cmd, null, delegate, true);
        }
    }

    public void removeCallbackToAll(ICallbackDelegate delegate) {
        if (delegate != null) {
            removeWhere(null, null, delegate, true);
        }
    }

    /**
     * A null command or delegate matches any; the handle is matched only when isAnyHandle is false.
     */
    private void removeWhere(BC_CMD_E cmd, Object handle, ICallbackDelegate delegate, boolean isAnyHandle) {
        synchronized (mRegistrations) {
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                Registration r = mRegistrations.get(i);
                if ((cmd == null || r.mCmd == cmd) && (delegate == null || r.mDelegate == delegate)
                        && (isAnyHandle || java.util.Objects.equals(r.mHandle, handle))) {
                    removeCallbacks(r);
                    mRegistrations.remove(i);
                }
            }
        }
    }

    private boolean unregister(Registration registration) {
        synchronized (mRegistrations) {
            removeCallbacks(registration);
            return mRegistrations.remove(registration);
        }
    }

    /**
     * Delivers the answer of command cmdValue about handle on the main thread: ret 0 is a success,
     * anything else a failure.
     */
    public void postMessage(Object handle, int cmdValue, int ret) {
        sendMessage(obtainMessage(cmdValue, ret, 0, handle));
    }

    /**
     * A state change is a success without a handle.
     */
    public void postStateChangeMessage(int cmdValue) {
        postMessage(null, cmdValue, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        BC_CMD_E cmd = BC_CMD_E.getEnumByValue(msg.what);
        if (cmd == null) {
            Log.e(TAG, "(handleMessage) --- unknown command " + msg.what);
            return;
        }
        List<Registration> targets = new ArrayList<>();
        synchronized (mRegistrations) {
            for (Registration r : mRegistrations) {
                if (r.matches(cmd, msg.obj)) {
                    targets.add(r);
                }
            }
        }
        for (Registration r : targets) {
            // A delegate removed by an earlier one in this loop is not called any more.
            synchronized (mRegistrations) {
                if (!mRegistrations.contains(r)) {
                    continue;
                }
            }
            if (r.mIsRemoveAfterCallback) {
                unregister(r);
            }
            if (r.mDelegate instanceof BaseCallbackDelegateBundle) {
                BaseCallbackDelegateBundle bundleDelegate = (BaseCallbackDelegateBundle) r.mDelegate;
                if (msg.arg1 == 0) {
                    bundleDelegate.successCallback(msg.obj, msg.arg1, msg.getData());
                } else {
                    bundleDelegate.failCallback(msg.obj, msg.arg1, msg.getData());
                }
            } else if (msg.arg1 == 0) {
                r.mDelegate.successCallback(msg.obj, msg.arg1);
            } else {
                r.mDelegate.failCallback(msg.obj, msg.arg1);
            }
        }
    }
}
