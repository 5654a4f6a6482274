/*
 * Checks the device reorder page. It adds three devices, opens reorder from settings, and drags by
 * calling the list touch helper's onMove directly. After saving, it checks the rows, the order
 * string stored in shared preferences, and the app's device list. A second drag, left with back
 * instead of save, must leave the stored order unchanged.
 */
package com.android.bc.sysconfig.settings;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.ReorderItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReorderDevicesTest {

    @Test
    public void theDraggedOrderIsSavedAndTheListFollows() throws Exception {
        List<Device> devices = new ArrayList<>();
        for (String name : new String[]{"Gate", "Garden", "Garage"}) {
            Device device = new Device();
            device.setDeviceName(name);
            // Each device gets its own UID, built from its name.
            device.setDeviceUid("IPC00REORDER" + name.toUpperCase());
            GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
            devices.add(device);
        }
        // The expected stored order is the device ids joined by '-' in the order Garage, Gate,
        // Garden. The ids are read only after the devices are added.
        String saved = devices.get(2).getDeviceId() + "-" + devices.get(0).getDeviceId() + "-" + devices.get(1).getDeviceId();
        SettingsActivity settings = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        tap(settings, R.id.reorder_item);
        // Before any drag, the rows follow the order the devices were added in.
        assertEquals("[Gate, Garden, Garage]", rows(settings).toString());

        // Garage dragged to the top, one place at a time, as the touch helper reports it.
        drag(settings, 2, 1);
        // The first drag swapped positions 2 and 1, giving [Gate, Garage, Garden]. This one swaps
        // 1 and 0, giving [Garage, Gate, Garden].
        drag(settings, 1, 0);
        assertEquals("[Garage, Gate, Garden]", rows(settings).toString());
        save(settings);
        top(settings, SettingsFragment.class);
        assertEquals(saved, savedOrder());
        List<String> listed = new ArrayList<>();
        for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
            listed.add(device.getDeviceName());
        }
        // The global list may hold other devices; retainAll keeps only these three, in the list's
        // own order.
        listed.retainAll(Arrays.asList("Gate", "Garden", "Garage"));
        assertEquals("[Garage, Gate, Garden]", listed.toString());

        // A drag that is cancelled leaves the order as it was.
        tap(settings, R.id.reorder_item);
        // This moves Garage down one place, but only on screen; back leaves without saving.
        drag(settings, 0, 1);
        back(settings);
        top(settings, SettingsFragment.class);
        assertEquals(saved, savedOrder());
    }

    private static RecyclerView recycler(SettingsActivity settings) {
        return (RecyclerView) top(settings, ReorderDevicesFragment.class).getView().findViewById(R.id.reorder_recycler);
    }

    private static List<String> rows(SettingsActivity settings) {
        List<String> names = new ArrayList<>();
        for (Viewable item : ((BCRecyclerAdapter) recycler(settings).getAdapter()).getData()) {
            names.add(((ReorderItem) item).getName());
        }
        return names;
    }

    private static Object savedOrder() {
        // Falls back to "" when no order has been stored.
        return Utility.getShareFileData(RuntimeEnvironment.getApplication(), GlobalApplication.SHARE_FILE_KEY_DEVICE_ORDER, "");
    }

    /**
     * What the touch helper of the list does when a held row passes its neighbour.
     */
    private static void drag(SettingsActivity settings, int from, int to) throws Exception {
        RecyclerView recyclerView = recycler(settings);
        // The ItemTouchHelper is expected to be the recycler's first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) recyclerView.getItemDecorationAt(0);
        // The callback sits in a private field of the support library's ItemTouchHelper, so it is
        // read by reflection.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        // Both view holders must be laid out; for a position without one,
        // findViewHolderForAdapterPosition returns null.
        callback.onMove(recyclerView, recyclerView.findViewHolderForAdapterPosition(from),
                recyclerView.findViewHolderForAdapterPosition(to));
        // Lets pending main-thread work finish before the next drag or read.
        idle();
    }
}
