package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the channel of the current device that the settings pages work on. The choice becomes
 * the app-wide edit channel and the page closes; nothing is sent to the device.
 */
public class RemoteChannelSelFragment extends RemotePositionSelBaseFragment {

    private static final String TAG = "RemoteChannelSelFragment";

    /**
     * Index i of mStringList names mChannels.get(i).
     */
    private List<Channel> mChannels = new ArrayList<>();

    @Override
    public void iniData() {
        Device device = getGlobalSelDevice();
        if (null == mStringList || null == device) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }
        mPage.getNavigationBar().setTitle(R.string.remote_channel_sel_page_title);
        mStringList.clear();
        mChannels.clear();
        Channel current = getGlobalSelChannel();
        for (Channel channel : device.getChannelListSorted()) {
            if (channel == current) {
                mSelIndex = mChannels.size();
            }
            mChannels.add(channel);
            mStringList.add(channel.getChannelName());
        }
        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void listItemClick(View view, int position) {
        mPage.refreshSel(position);
        GlobalAppManager.getInstance().setEditChannel(mChannels.get(position));
        backToLastFragment();
    }
}
