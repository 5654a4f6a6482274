package com.android.bc.devicemanager;

/**
 * Hears that a channel's live snapshot file was renewed; called on the SDK's thread.
 */
public abstract class ChannelSnapObserver {

    public abstract void snapFileChanged(Channel channel);
}
