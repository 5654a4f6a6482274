package com.android.bc.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * The one connectivity receiver of the app. GlobalApplication registers it while in the
 * foreground; it works out the network type on each broadcast and tells its observers when the
 * type changed. The first broadcast after registering (the sticky one) always reaches them.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";

    private static volatile NetworkChangeReceiver sInstance;

    private final ArrayList<NetworkObserver> mObservers = new ArrayList<>();
    private BC_NET_TYPE mLastType;

    public interface NetworkObserver {
        void onNetworkChanged(BC_NET_TYPE type);
    }

    public static NetworkChangeReceiver getInstance() {
        if (sInstance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (sInstance == null) {
                    sInstance = new NetworkChangeReceiver();
                }
            }
        }
        return sInstance;
    }

    public void addNetworkObserver(NetworkObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * Clearing the last type when nobody listens makes the next registration report again.
     */
    public void removeNetworkObserver(NetworkObserver observer) {
        mObservers.remove(observer);
        if (mObservers.isEmpty()) {
            mLastType = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BC_NET_TYPE type = Utility.getNetworkType(context);
        if (type == mLastType) {
            return;
        }
        Log.d(TAG, "(onReceive) --- network type " + mLastType + " -> " + type);
        mLastType = type;
        // A copy, so an observer may remove itself while being told.
        for (NetworkObserver observer : new ArrayList<>(mObservers)) {
            observer.onNetworkChanged(type);
        }
    }
}
