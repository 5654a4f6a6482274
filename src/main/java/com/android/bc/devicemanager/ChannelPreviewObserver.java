package com.android.bc.devicemanager;

public interface ChannelPreviewObserver {
}
