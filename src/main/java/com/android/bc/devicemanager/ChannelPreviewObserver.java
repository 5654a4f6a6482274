package com.android.bc.devicemanager;

/**
 * Hears of a channel's live preview; called on the SDK's thread, so views are updated through
 * the main thread.
 */
public abstract class ChannelPreviewObserver {

    /**
     * A new frame: Channel.getPreviewFrameData.
     */
    public abstract void previewVideoDataChanged(Channel channel);

    public abstract void previewAudioDataChanged(Channel channel);

    /**
     * Channel.getPreviewStatus changed.
     */
    public abstract void previewStatusChanged(Channel channel);

    public abstract void previewRecordStateChanged(Channel channel);

    public abstract void previewStreamTypeChanged(Channel channel);

    public abstract void previewAlarmReportChanged(Channel channel);

    /**
     * A new playback frame: Channel.getPlaybackFrameData; only the player's observer uses it.
     */
    public void playbackVideoDataChanged(Channel channel) {
    }

    public void playbackStatusChanged(Channel channel) {
    }
}
