package com.android.bc;

import android.os.Bundle;

import com.android.bc.component.BCFragment;
import com.android.bc.sysconfig.settings.SettingsFragment;

/**
 * The side menu's app settings: hosts SettingsFragment, whose sub-pages open in the same
 * container.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        if (savedInstanceState == null) {
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.activity_fragment_container, new SettingsFragment());
        }
    }
}
