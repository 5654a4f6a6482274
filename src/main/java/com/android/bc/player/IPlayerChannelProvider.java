package com.android.bc.player;

import com.android.bc.devicemanager.Channel;

import java.util.List;

/**
 * The player's channels: the whole list it was opened with and the selected one.
 */
public interface IPlayerChannelProvider {
    Channel getCurrentChannel();

    List<Channel> getChannels();

    Channel getChannelAtIndex(int index);
}
