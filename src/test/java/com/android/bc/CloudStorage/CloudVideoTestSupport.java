package com.android.bc.CloudStorage;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.account.view.CloudGuideFragment;
import com.android.bc.cloudserver.CloudServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A user with a paid plan (set by the test, as only tests may), two cameras bound to the account
 * and videos they uploaded, and the cloud video screen opened on them.
 */
class CloudVideoTestSupport {
    static final String EMAIL = "gil@example.com";
    static final String FRONT_DOOR = "AAAA0001";
    static final String GARDEN = "BBBB0002";

    static CloudServer startWithVideos() throws Exception {
        CloudServer server = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(server, EMAIL, "password1", true);
        server.setPaidPlan(EMAIL, "Basic", 2, 1L << 30, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        CloudTestHelper.bindDeviceOnCloud(server, FRONT_DOOR, "Front door");
        CloudTestHelper.bindDeviceOnCloud(server, GARDEN, "Garden");
        server.addVideo(EMAIL, FRONT_DOOR, 0, at(0, 10, 0), 20000, "front door video 1".getBytes());
        server.addVideo(EMAIL, FRONT_DOOR, 0, at(0, 10, 30), 20000, "front door video 2".getBytes());
        server.addVideo(EMAIL, GARDEN, 0, at(-1, 15, 0), 20000, "garden video".getBytes());
        CloudGuideFragment.clearCloudVideoData();
        return server;
    }

    /**
     * A time today (dayOffset 0) or days before.
     */
    static long at(int dayOffset, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, dayOffset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    static FragmentActivity openCloudVideos() throws Exception {
        final FragmentActivity activity = CloudTestHelper.openScreen(new CloudGuideFragment());
        CloudTestHelper.waitUntil(() -> shownDevices(activity).size() == 3);
        return activity;
    }

    static RecyclerView videoList(FragmentActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.video_list);
    }

    /**
     * The device name of each video cell on screen, top to bottom.
     */
    static List<String> shownDevices(FragmentActivity activity) {
        View root = activity.findViewById(android.R.id.content);
        CloudTestHelper.layout(root);
        RecyclerView list = videoList(activity);
        List<String> names = new ArrayList<>();
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.video_device_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
