package com.android.bc.remoteConfig;

import android.view.View;
import android.view.ViewGroup;
import com.android.bc.MainActivity;
import com.android.bc.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        MainActivity main = RemoteTestSupport.openSettings("IPC0DBG00003");
        RemoteTestSupport.tap(main, R.id.display_item_layout);
        RemoteTestSupport.shown(main, RemoteDisplayFragment.class);
        View v = RemoteTestSupport.top(main).getView();
        dump(v, "");
    }
    static void dump(View v, String ind) {
        System.out.println("DBG " + ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup && v.getVisibility() == 0) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
