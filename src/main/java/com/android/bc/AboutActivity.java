package com.android.bc;

import android.os.Bundle;

import com.android.bc.component.BCFragment;
import com.android.bc.sysconfig.about.AboutFragment;

/**
 * The side menu's about page: hosts AboutFragment, whose sub-pages open in the same container.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        if (savedInstanceState == null) {
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.activity_fragment_container, new AboutFragment());
        }
    }
}
