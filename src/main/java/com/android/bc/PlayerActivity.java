package com.android.bc;

import android.content.Intent;
import android.os.Bundle;

import com.android.bc.component.BCFragment;
import com.android.bc.player.BCPlayerFragment;

/**
 * Hosts the player page. The intent's extras (which channels, whether to open playback) become
 * the page's arguments. Rotation is handled by the page itself, so the streams survive it.
 */
public class PlayerActivity extends BaseActivity {
    private BCPlayerFragment mPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        mPlayerFragment = (BCPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_activity_container);
        if (mPlayerFragment == null) {
            mPlayerFragment = new BCPlayerFragment();
            mPlayerFragment.setArguments(getPlayerArguments());
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.player_activity_container, mPlayerFragment);
        }
    }

    protected Bundle getPlayerArguments() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? new Bundle(extras) : new Bundle();
    }

    /**
     * Back on the player page itself: full screen and console pages are left first.
     */
    @Override
    protected boolean onBottomPageBackPressed() {
        if (!mPlayerFragment.onBackPressed()) {
            backToDeviceList();
        }
        return true;
    }

    /**
     * Leaves the player for the device list, starting the list when the player was opened
     * first (as at launch).
     */
    public void backToDeviceList() {
        for (OnBackToDeviceListPageListener listener : mOnBackToDeviceListPageListenerList) {
            listener.onBackToDeviceListPage();
        }
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * An alarm opened from here gets its own player; this one is left.
     */
    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }
}
