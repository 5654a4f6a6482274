package com.android.bc.account.view;

import android.os.Bundle;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;

/**
 * Cloud account login (and, from there, sign-up and password reset): hosts LoginAccountFragment,
 * which sets the result 1008 on a successful login and finishes.
 */
public class LoginAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        if (savedInstanceState == null) {
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.activity_fragment_container, new LoginAccountFragment());
        }
    }
}
