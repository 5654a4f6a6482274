/*
 * Hosts the account screens in one fragment container, starting with AccountDetailFragment.
 */
package com.android.bc.account.view;

import android.os.Bundle;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;

/**
 * The logged-in user's account: hosts AccountDetailFragment.
 */
public class AccountCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.activity_fragment_container, new AccountDetailFragment());
        }
    }
}
