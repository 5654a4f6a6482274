package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;

/**
 * Page of its own for the firmware upgrade of the edited device, opened from the cloud screens:
 * it hosts UpgradeFragment, which closes it when done.
 */
public class CloudUpdateDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        if (savedInstanceState == null) {
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.activity_fragment_container,
                    new UpgradeFragment());
        }
    }

    /** The back key goes to the page, which holds it while the upgrade runs. */
    @Override
    protected boolean onBottomPageBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        return page instanceof BCFragment && ((BCFragment) page).onBackPressed();
    }
}
